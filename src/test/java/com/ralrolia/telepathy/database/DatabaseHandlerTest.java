/*
 * Exercises the local SQLite store through the app's single DatabaseHandler. It covers the
 * beat-plan and custom client tables, the queues for orders, locations and offline transactions,
 * the daily log, the category list and the product table. The tests check that each value comes
 * back in the column it went into. They also check that a true flag on save replaces a table while
 * false appends without overwriting ids already there. Finally they check that queued rows get ids
 * from 1 upward and are deleted by those ids.
 */
package com.ralrolia.telepathy.database;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.CurrentLocationModel;
import com.ralrolia.telepathy.model.NewOrderModel;
import com.ralrolia.telepathy.model.OfflineTransactionModel;
import com.ralrolia.telepathy.model.ProductCategoryList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseHandlerTest extends AppTest {

    /**
     * Shared singleton; both tests write through it, so the asserted ids depend on each table
     * starting empty.
     */
    private final DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    private final Gson gson = new Gson();

    /**
     * Every field is derived from the id, so a column swapped on save shows up as a wrong value;
     * id "5" gives contact1 "984500005". Type is never set here.
     */
    private static BeatListItem shop(String id, String name) {
        BeatListItem shop = new BeatListItem();
        shop.setId(id);
        shop.setShopName(name);
        shop.setOwner("Owner " + id);
        shop.setAddress(id + " MG Road");
        shop.setEmail("shop" + id + "@example.com");
        shop.setContact1("98450000" + id);
        shop.setContact2("");
        shop.setLoc("12.97,77.59");
        shop.setIs_visited("0");
        return shop;
    }

    /**
     * The list follows the getter order, which puts the two contacts at indexes 5 and 6, the range
     * subList(5, 7) takes.
     */
    private static List<String> columns(BeatListItem s) {
        return Arrays.asList(s.getId(), s.getShopName(), s.getOwner(), s.getAddress(), s.getEmail(), s.getContact1(),
                s.getContact2(), s.getLoc(), s.getType(), s.getIs_visited());
    }

    @Test
    public void beatPlanAndClientCachesKeepColumnOrderReplaceOrAppendAndMarkVisits() {
        // true clears the beat plan first; type was never set, so it reads back null.
        db.saveBeatList(Arrays.asList(shop("1", "Sri Ganesh Mobiles"), shop("2", "Lakshmi Telecom")), true);
        assertEquals(Arrays.asList("1", "Sri Ganesh Mobiles", "Owner 1", "1 MG Road", "shop1@example.com", "984500001",
                "", "12.97,77.59", null, "0"), columns(db.getBeatPlanFromDB().get(0)));
        // false appends: shop 2 already present keeps "Lakshmi Telecom", only shop 3 is added, and
        // the table holds 3 rows.
        db.saveBeatList(Arrays.asList(shop("2", "Again"), shop("3", "City Mobile Point")), false);
        assertEquals(3, db.getBeatPlanFromDB().size());
        assertEquals("Lakshmi Telecom", db.getBeatPlanFromDB().get(1).getShopName());
        // true again replaces everything with shop 3 alone, so id 1 is no longer found.
        db.saveBeatList(Arrays.asList(shop("3", "City Mobile Point")), true);
        assertEquals(1, db.getBeatPlanFromDB().size());
        assertTrue(db.CheckIsDataAlreadyInDBorNot("3"));
        assertFalse(db.CheckIsDataAlreadyInDBorNot("1"));

        db.saveCustomBeatList(Arrays.asList(shop("1", "Sri Ganesh Mobiles"), shop("2", "Lakshmi Telecom")), true);
        // A shop with a null id gets id 3 from the custom table, the next after the two saved.
        // String concatenation had already turned null into "null" in the derived fields, and
        // is_visited reads back null.
        BeatListItem added = shop(null, "New Shop");
        added.setType("Offline");
        db.insertNewShopInDB(added);
        assertEquals(Arrays.asList("3", "New Shop", "Owner null", "null MG Road", "shopnull@example.com", "98450000null",
                "", "12.97,77.59", "Offline", null), columns(db.getCustomBeatPlanFromDB().get(2)));
        BeatListItem edited = shop("2", "Lakshmi Mobiles");
        edited.setType("Offline");
        // updateShopToDB rewrites name and type; updateTypeInDB then sets the type to "Online"
        // whatever the item holds.
        db.updateShopToDB(edited);
        assertEquals("Lakshmi Mobiles", db.getShop("2").getShopName());
        assertEquals("Offline", db.getShop("2").getType());
        db.updateTypeInDB(edited);
        assertEquals("Online", db.getShop("2").getType());
        // An unknown id gives an item with all ten fields null, not null itself.
        assertEquals(Arrays.asList(null, null, null, null, null, null, null, null, null, null), columns(db.getShop("9")));

        // Copying custom shop 2 into the beat plan marks it visited. The plan row carries the
        // edited name, no type, and is_visited "1".
        db.saveCustomShopToBeatPlan("2");
        assertEquals("1", db.getShop("2").getIs_visited());
        List<BeatListItem> plan = db.getShopForDescriptionFromDB("SELECT * FROM " + DatabaseHandler.TABLE_BEATPLAN);
        assertEquals(Arrays.asList("2", "Lakshmi Mobiles", "Owner 2", "2 MG Road", "shop2@example.com", "984500002",
                "", "12.97,77.59", null, "1"), columns(plan.get(0)));

        // A leading zero and a plus sign must survive in both tables, so contacts are stored and
        // read back as text.
        BeatListItem phones = shop("5", "Zero Mobiles");
        phones.setContact1("08025550123");
        phones.setContact2("+919845000005");
        db.saveBeatList(Arrays.asList(phones), true);
        db.saveCustomBeatList(Arrays.asList(phones), true);
        assertEquals(Arrays.asList("08025550123", "+919845000005"), columns(db.getBeatPlanFromDB().get(0)).subList(5, 7));
        assertEquals(Arrays.asList("08025550123", "+919845000005"), columns(db.getShop("5")).subList(5, 7));
    }

    @Test
    public void queuesCategoriesAndProductsKeepColumnOrderAndDeleteByTheirIds() throws Exception {
        // Two orders get ids 1 and 2; deleting id 1 leaves only the order for shop 5, with id 2.
        for (String shopId : new String[]{"4", "5"}) {
            NewOrderModel order = new NewOrderModel();
            order.setShopId(shopId);
            order.setUserId("FOS001");
            order.setFormDetails("{\"amount\":\"10\"}");
            order.setVisitType("order");
            db.saveNewOrderToDB(order);
        }
        db.deleteNewOrder("1");
        NewOrderModel order = db.getNewOrderFromDB().get(0);
        assertEquals(Arrays.asList("5", "FOS001", "{\"amount\":\"10\"}", "order", "2"), Arrays.asList(order.getShopId(),
                order.getUserId(), order.getFormDetails(), order.getVisitType(), order.getOrderId()));
        assertEquals(1, db.getNewOrderFromDB().size());

        CurrentLocationModel fix = new CurrentLocationModel();
        fix.setLatitude("12.9716");
        fix.setLongitude("77.5946");
        fix.setTime("2024-05-01 10:00:00");
        // The first location fix gets id 1, and deleting by that id empties the queue.
        db.saveLocationToDB(fix);
        fix = db.getLocationToSendToServer().get(0);
        assertEquals(Arrays.asList("1", "12.9716", "77.5946", "2024-05-01 10:00:00"),
                Arrays.asList(fix.getLocationID(), fix.getLatitude(), fix.getLongitude(), fix.getTime()));
        db.deleteLocationAfterSync("1");
        assertTrue(db.getLocationToSendToServer().isEmpty());

        JSONObject sale = new JSONObject("{\"type\":\"ORDER\",\"client_id\":\"2\"}");
        // The same JSON goes into the offline queue and the daily log. Deleting it from the queue
        // leaves the daily row, whose column 1 holds the JSON text.
        db.saveOfflineTransaction(sale);
        db.saveDailyTransactionList(sale);
        OfflineTransactionModel queued = db.getOfflineTransaction().get(0);
        assertEquals(Arrays.asList("1", sale.toString()), Arrays.asList(queued.getId(), queued.getTransaction()));
        db.deleteOfflineTransaction("1");
        assertTrue(db.getOfflineTransaction().isEmpty());
        Cursor daily = db.getReadableDatabase().rawQuery("SELECT * FROM " + DatabaseHandler.TABLE_DAILY_TRANSACTION, null);
        assertTrue(daily.moveToFirst());
        assertEquals(sale.toString(), daily.getString(1));
        daily.close();

        List<ProductCategoryList> categories = gson.fromJson("[{\"name\":\"Devices\",\"childs\":[{\"name\":\"JioFi\"}]},{\"name\":\"SIM\"}]",
                new TypeToken<List<ProductCategoryList>>() { }.getType());
        // Saving a shorter list replaces the categories rather than adding to them, so one
        // remains, still with its nested child.
        db.saveCategoryList(categories);
        db.saveCategoryList(categories.subList(0, 1));
        assertEquals(1, db.getCategories().size());
        assertEquals("JioFi", db.getCategories().get(0).getChilds().get(0).getName());

        // Inserts a product row raw, in column order. getProductPrice returns id, name, price and
        // models. getAllModel returns the same without the price, and getAllProducts returns id,
        // name and type.
        db.getWritableDatabase().execSQL("INSERT INTO " + DatabaseHandler.TABLE_PRODUCT + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"101", "JioFi M2S", "JF-M2S", "999", "active", "JioFi", "[{\"id\":\"7\",\"name\":\"Black\"}]", "DEVICE"});
        String model = "{\"id\":\"101\",\"name\":\"JioFi M2S\",\"price\":\"999\",\"models\":[{\"id\":\"7\",\"name\":\"Black\"}]}";
        assertEquals(model, gson.toJson(db.getProductPrice("101")));
        // An unknown product id gives an empty object rather than null.
        assertEquals("{}", gson.toJson(db.getProductPrice("102")));
        assertEquals("[" + model.replace(",\"price\":\"999\"", "") + "]", gson.toJson(db.getAllModel("101")));
        assertEquals("[{\"id\":\"101\",\"name\":\"JioFi M2S\",\"type\":\"DEVICE\"}]", gson.toJson(db.getAllProducts()));
        // deleteTable reports true and leaves the product table empty.
        assertTrue(db.deleteTable(DatabaseHandler.TABLE_PRODUCT));
        assertTrue(db.getAllProducts().isEmpty());
    }
}
