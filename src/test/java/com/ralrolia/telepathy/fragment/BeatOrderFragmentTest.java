/*
 * Tests the order tab of a shop's task screen. Each order block picks a category, then a product,
 * then a model through nested pickers. Quantity products send quantity times price as the amount,
 * while recharge products hide the quantity and take a typed amount. Submit checks every block,
 * needs at least one block and a network connection, and otherwise sends one ORDER transaction to
 * the stub server.
 */
package com.ralrolia.telepathy.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.ProductCategoryList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeatOrderFragmentTest extends ShopTaskBase {

    /**
     * The nested picker is the model picker of the first child under linearChild, one level below
     * the block's own model picker.
     */
    private static View nestedPicker(View block) {
        return ((ViewGroup) block.findViewById(R.id.linearChild)).getChildAt(0).findViewById(R.id.productModel);
    }

    @Test
    public void orderOfANestedProductByQuantityAndARechargeByAmountIsSent() throws Exception {
        signedInWithLocationService();
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        View order = tab(openShop("1"), 0);
        pick(order.findViewById(R.id.productList), 0);
        pick(order.findViewById(R.id.productModel), 0);
        // Category 0 Devices, product JioFi, then nested model 1, JioFi JMR541 with id 102.
        // Quantity 2 is sent with amount 3998, so the stored price is 1999.
        pick(nestedPicker(order), 1);
        assertEquals("[Devices, Remove, JioFi, JioFi JMR541]", Host.texts(order).subList(0, 4).toString());
        type(order, R.id.productQty, "2");
        type(order, R.id.comments, "urgent");
        // add_order appends a second block, which becomes child 1 of mainLinear.
        order.findViewById(R.id.add_order).performClick();
        View recharge = ((ViewGroup) order.findViewById(R.id.mainLinear)).getChildAt(1);
        // Picking category 0 and then category 1 checks that changing category leaves the block
        // with a single model row.
        pick(recharge.findViewById(R.id.productList), 0);
        pick(recharge.findViewById(R.id.productList), 1);
        assertEquals(1, ((ViewGroup) recharge.findViewById(R.id.modelLinear)).getChildCount());
        pick(recharge.findViewById(R.id.productModel), 0);
        // A recharge product hides the quantity row and shows the amount field; it is sent with
        // quantity "1" and the typed amount 150.
        assertEquals(View.GONE, recharge.findViewById(R.id.qtyParent).getVisibility());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.type_2).getVisibility());
        type(recharge, R.id.amount, "150");
        order.findViewById(R.id.submit).performClick();
        confirmSuccess();
        JsonObject sent = server.transactions().get(0);
        assertEquals("ORDER", sent.get("type").getAsString());
        assertEquals("1", sent.get("client_id").getAsString());
        assertEquals("[{\"product_id\":\"102\",\"quantity\":\"2\",\"amount\":\"3998\",\"comments\":\"urgent\"},"
                + "{\"product_id\":\"201\",\"quantity\":\"1\",\"amount\":\"150\",\"comments\":\"\"}]", sent.get("data").toString());
    }

    @Test
    public void orderOfAProductPricedInPaiseSendsQuantityTimesPrice() throws Exception {
        signedInWithLocationService();
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // The price "50" becomes "49.50" in the saved categories. Quantity 3 then gives 3 × 49.50
        // = 148.50, sent with two decimals.
        String categories = new Gson().toJson(db.getCategories()).replace("\"price\":\"50\"", "\"price\":\"49.50\"");
        db.saveCategoryList(new Gson().fromJson(categories, new TypeToken<List<ProductCategoryList>>() { }.getType()));
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        View order = tab(openShop("1"), 0);
        pick(order.findViewById(R.id.productList), 2);
        pick(order.findViewById(R.id.productModel), 0);
        type(order, R.id.productQty, "3");
        order.findViewById(R.id.submit).performClick();
        confirmSuccess();
        assertEquals("[{\"product_id\":\"301\",\"quantity\":\"3\",\"amount\":\"148.50\",\"comments\":\"\"}]",
                server.transactions().get(0).get("data").toString());
    }

    @Test
    public void orderWithABlockLeftUnpickedNoBlockOrNoConnectionIsRefused() throws Exception {
        signedInWithLocationService();
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        View order = tab(openShop("1"), 0);
        View submit = order.findViewById(R.id.submit);
        // An untouched block is refused with a toast and an error on the category picker.
        submit.performClick();
        assertTrue(ShadowToast.showedToast("Please enter all the required field"));
        assertNotNull(((TextView) order.findViewById(R.id.productList)).getError());
        ShadowToast.reset();

        // With a category and quantity but no model, the error moves to the model picker.
        pick(order.findViewById(R.id.productList), 0);
        type(order, R.id.productQty, "1");
        submit.performClick();
        assertTrue(ShadowToast.showedToast("Please enter all the required field"));
        assertNotNull(((TextView) order.findViewById(R.id.productModel)).getError());

        // Removing the only block leaves none, which gets its own message.
        order.findViewById(R.id.remove).performClick();
        submit.performClick();
        assertEquals("Please add atleast 1 item", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.add_order).performClick();
        pick(order.findViewById(R.id.productList), 2);
        pick(order.findViewById(R.id.productModel), 0);
        type(order, R.id.productQty, "1");
        // Clearing the active network makes submit show the connection message. After settling,
        // the server must have received no transaction.
        shadowOf((ConnectivityManager) order.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("Please Check Your Internet Connection To Submit This Transaction", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertTrue(server.received("transaction").isEmpty());
    }
}
