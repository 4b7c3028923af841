/*
 * Tests the submit path shared by the shop task tabs, where location checks run before a
 * transaction is sent. A submit within 100 m of shop 1 is sent with the current fix and raises the
 * beat plan's visited count. At 100 m or more, a distance log goes to user/logs with a toast and
 * no transaction. With no fix or no location service, the submit is refused by toast.
 */
package com.ralrolia.telepathy.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatPlanActivity;
import com.ralrolia.telepathy.activity.BeatTaskActivity;
import com.ralrolia.telepathy.fragment.ShopTaskBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SyncUtilsTest extends ShopTaskBase {

    @Test
    public void submitNearTheShopIsSentWithTheFixRefreshesTheBeatPlanAndOkEmptiesTheOrderTab() throws Exception {
        signedInWithLocationService();
        BeatPlanActivity plan = Robolectric.buildActivity(BeatPlanActivity.class).setup().get();
        TextView visited = plan.findViewById(R.id.totalBeats);
        // The visited counter reads "(0)" once the plan has loaded.
        Host.waitFor(() -> visited.getText().toString().equals("(0)"));
        // 0.0005 degrees of latitude is about 55 m, well inside the 100 m limit.
        moveTo(Host.SHOP_1[0] + 0.0005, Host.SHOP_1[1]);
        ((RecyclerView) plan.findViewById(R.id.recycler_shop_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Host.next returns the activity that the row click started.
        BeatTaskActivity task = Host.next(plan);
        View order = tab(task, 0);
        pick(order.findViewById(R.id.productList), 2);
        pick(order.findViewById(R.id.productModel), 0);
        type(order, R.id.productQty, "3");
        order.findViewById(R.id.submit).performClick();
        // The count becoming "(1)" after the order is sent shows that the beat plan refreshed.
        Host.waitFor(() -> visited.getText().toString().equals("(1)"));
        JsonObject sent = server.transactions().get(0);
        // The match is exact (delta 0), so the posted coordinates are the fix itself.
        assertEquals(Host.SHOP_1[0] + 0.0005, sent.get("latitude").getAsDouble(), 0);
        assertEquals(Host.SHOP_1[1], sent.get("longitude").getAsDouble(), 0);
        confirmSuccess();
        assertNull(Host.dialog());
        assertFalse(task.isFinishing());
        // After OK the activity stays open, and the order tab is back to its empty form with only
        // its labels and buttons.
        assertEquals("[Product, Remove, Add Item, Submit]", Host.texts(tab(task, 0)).toString());
    }

    @Test
    public void submitAtHundredMetresIsLoggedWithAToastAndNotSentJustUnderItIsSent() throws Exception {
        signedInWithLocationService();
        // Bisection on the latitude offset keeps near under 100 m and far at or above it. Sixty
        // halvings of 0.01 close the gap to double precision, and the next line asserts that far
        // lands exactly on 100.0 metres.
        double near = 0, far = 0.01;
        for (int i = 0; i < 60; i++) {
            double mid = (near + far) / 2;
            if (Utils.getDistanceInMeter(Host.SHOP_1[0] + mid, Host.SHOP_1[1], Host.SHOP_1[0], Host.SHOP_1[1]) < 100) {
                near = mid;
            } else {
                far = mid;
            }
        }
        assertEquals(100.0, Utils.getDistanceInMeter(Host.SHOP_1[0] + far, Host.SHOP_1[1], Host.SHOP_1[0], Host.SHOP_1[1]), 0);
        // With the fix placed exactly 100 m from the shop, the submit is refused.
        moveTo(Host.SHOP_1[0] + far, Host.SHOP_1[1]);
        View stock = tab(openShop("1"), 2);
        stock.findViewById(R.id.submit).performClick();
        // The refusal sends the distance log over the network, so the test waits for it to arrive.
        Host.waitFor(() -> !server.received("user/logs").isEmpty());
        assertEquals("You are not at correct location", ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialog());
        JsonObject log = server.received("user/logs").get(0);
        JsonObject data = log.getAsJsonObject("data");
        // The fields are joined with slashes so that one compare covers the top-level user, the
        // client, the data user, the shop location, the fix, the GPS mode and the transaction type
        // STOCK.
        assertEquals("FOS001/1/FOS001/12.9716,77.5946/" + (Host.SHOP_1[0] + far) + ",77.5946/LOCATION_MODE_HIGH_ACCURACY/STOCK",
                log.get("user_id").getAsString() + "/" + data.get("client_id").getAsString() + "/" + data.get("user_id").getAsString()
                        + "/" + data.get("shop_loc").getAsString() + "/" + data.get("loc").getAsString() + "/"
                        + data.get("gps").getAsString() + "/" + data.getAsJsonObject("json").get("type").getAsString());
        assertTrue(server.received("transaction").isEmpty());

        // The largest offset still under 100 m is accepted, and the transaction is sent.
        moveTo(Host.SHOP_1[0] + near, Host.SHOP_1[1]);
        stock.findViewById(R.id.submit).performClick();
        confirmSuccess();
        assertEquals(1, server.transactions().size());
    }

    @Test
    public void submitWithoutALocationServiceOrAFixIsRefusedWithAToast() throws Exception {
        signedInWithLocationService();
        View stock = tab(openShop("1"), 2);
        // No moveTo has run in this test, so the service has no fix yet.
        stock.findViewById(R.id.submit).performClick();
        assertEquals("Cannot fetch accurate location", ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialog());
        // Clearing the static service reference produces the second kind of refusal.
        BeatPlanActivity.locationService = null;
        Host.settle(Duration.ofSeconds(2));
        stock.findViewById(R.id.submit).performClick();
        assertEquals("Location service not connected", ShadowToast.getTextOfLatestToast());
        assertNull(Host.dialog());
        Host.settle();
        // Neither refusal sent a transaction or a distance log.
        assertTrue(server.received("transaction").isEmpty() && server.received("user/logs").isEmpty());
    }
}
