/*
 * Tests the stock tab of a shop's task screen, reached through ShopTaskBase helpers: sign in with
 * location, move to the shop, open it and switch tabs. A submitted STOCK transaction carries its
 * type, the client id, today's date and one data entry per product row shown. Each entry holds the
 * product's id, type and typed value, with "" for rows left blank. A stock submitted before any
 * rows are shown sends an empty data array.
 */
package com.ralrolia.telepathy.fragment;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatTaskActivity;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.ProductCategoryList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BeatInventoryFragmentTest extends ShopTaskBase {

    @Test
    public void stockSendsOneFieldPerProductEvenWhenACategoryIsListedTwice() throws Exception {
        signedInWithLocationService();
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        List<ProductCategoryList> categories = db.getCategories();
        // Re-saving the categories with the third one listed twice checks that duplicated
        // categories do not give duplicated rows.
        categories.add(categories.get(2));
        db.saveCategoryList(categories);
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        BeatTaskActivity task = openShop("1");
        // Visiting the stock tab, leaving it and coming back checks that building its rows a
        // second time does not add to them; six products must give six rows.
        tab(task, 2);
        tab(task, 0);
        View stock = tab(task, 2);
        ViewGroup rows = stock.findViewById(R.id.layout_base);
        assertEquals(6, rows.getChildCount());
        // Row labels combine name and code, first JioFi M2S and last Prepaid SIM.
        assertEquals("JioFi M2S (JF-M2S)", ((TextView) rows.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("Prepaid SIM (SIM-PRE)", ((TextView) rows.getChildAt(5).findViewById(R.id.label)).getText().toString());
        // Values are typed only into the first and last rows; the four between are sent with empty
        // values.
        type(rows.getChildAt(0), R.id.inputText, "5");
        type(rows.getChildAt(5), R.id.inputText, "10");
        stock.findViewById(R.id.submit).performClick();
        confirmSuccess();
        JsonObject sent = server.received("transaction").get(0);
        // The date is today's, formatted as yyyy-MM-dd, and is checked together with type and
        // client id in one joined string.
        assertEquals("STOCK/1/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sent.get("type").getAsString() + "/"
                + sent.get("client_id").getAsString() + "/" + sent.get("date").getAsString());
        // Each product appears once, in category order, with its type and the typed value or "".
        assertEquals("[{\"product_id\":\"101\",\"type\":\"DEVICE\",\"value\":\"5\"},{\"product_id\":\"102\",\"type\":\"DEVICE\","
                + "\"value\":\"\"},{\"product_id\":\"103\",\"type\":\"DEVICE\",\"value\":\"\"},{\"product_id\":\"201\",\"type\":"
                + "\"RECHARGE\",\"value\":\"\"},{\"product_id\":\"202\",\"type\":\"RECHARGE\",\"value\":\"\"},{\"product_id\":"
                + "\"301\",\"type\":\"SIM\",\"value\":\"10\"}]", sent.get("data").toString());
    }

    @Test
    public void stockSubmittedBeforeItsRowsAreShownSendsOnlyTheRowsShown() throws Exception {
        signedInWithLocationService();
        moveTo(Host.SHOP_1[0], Host.SHOP_1[1]);
        // Submits through the pager adapter's page 2 before its rows are shown, so no rows exist
        // and data goes out as "[]".
        ViewPager pager = openShop("1").findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        Thread.sleep(300);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.submit).performClick();
        confirmSuccess();
        assertEquals("[]", server.received("transaction").get(0).get("data").toString());
    }
}
