/*
 * Calls the Retrofit sales API directly, with no screen, to check that each endpoint reaches the
 * fake server, that the server keeps what was posted, and that the parsed reply reaches the
 * caller. Calls run synchronously with execute, so each one's effect is visible to the next. For
 * endpoints whose reply carries only a status, the final asserts read the server's log of received
 * bodies. The second test puts a proxy in front of the server that drops the connection partway
 * through the body.
 */
package com.ralrolia.telepathy.network;

import com.google.gson.JsonPrimitive;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.model.DailyListData;
import com.ralrolia.telepathy.model.NewShopResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SalesServiceTest extends AppTest {

    /**
     * Wraps literal JSON text in a request body typed application/json.
     */
    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    @Test
    public void callsWithNoScreenStoreWhatWasSentAndAnswerTheCaller() throws Exception {
        loggedInAs("FOS001", "fos@123");
        SalesService api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("success", api.saveVisitPuspose(json("{\"shopId\":\"1\",\"purpose\":\"Others\"}"))
                .execute().body().getResponse().getStatus());
        // The new shop becomes shop 13 on the server and joins FOS001's client list; the later
        // sync, order and seven-day calls rely on that id.
        NewShopResponse shop = api.saveNewShop(json("{\"shopName\":\"New Mobiles\",\"owner\":\"Anil\","
                + "\"address\":\"1 Park Road\",\"loc\":\"12.97,77.59\"}")).execute().body().getResponse();
        assertEquals("success", shop.getStatus());
        assertEquals("Shop saved", shop.getMessage());
        assertEquals("New Mobiles", server.shop("13").get("shopName").getAsString());
        assertTrue(server.user("FOS001").getAsJsonArray("clients").contains(new JsonPrimitive("13")));
        assertEquals("success", api.syncNewShopToServer(json("{\"id\":\"13\",\"address\":\"2 Park Road\"}"))
                .execute().body().getResponse().getStatus());
        assertEquals("2 Park Road", server.shop("13").get("address").getAsString());
        // formDetails is a JSON string nested inside JSON, so its quotes are escaped twice.
        assertEquals("success", api.syncNewOrderToServer(json("{\"orderId\":\"1\",\"shopId\":\"13\","
                + "\"visitType\":\"New Order\",\"formDetails\":\"{\\\"type\\\":\\\"ORDER\\\",\\\"data\\\":[]}\"}"))
                .execute().body().getResponse().getStatus());
        // The stored order carries the signed-in user's id even though the body did not send one.
        assertEquals("FOS001", server.transactions().get(0).get("user_id").getAsString());
        // The seven-day list then holds just that one order, linked by name to the new shop.
        List<DailyListData> week = api.getSevenDaysData(json("{\"user_id\":\"FOS001\"}")).execute().body().getResponse().getData();
        assertEquals(1, week.size());
        assertEquals("ORDER", week.get(0).getType());
        assertEquals("New Mobiles", week.get(0).getClient().getName());
        assertEquals("success", api.sendLocationToServer(json("{\"latitude\":\"12.97\",\"longitude\":\"77.59\"}"))
                .execute().body().getResponse().getStatus());
        // For logLocationError, the status sits at the top level of the body rather than under
        // response.
        assertEquals("success", api.logLocationError(json("{\"shop_id\":\"1\",\"distance\":\"250\"}")).execute().body().getStatus());
        // These endpoint paths are the keys under which the server logs the bodies it received.
        assertEquals("Others", server.received("maketransaction.php").get(0).get("purpose").getAsString());
        assertEquals("12.97", server.received("updatelocation.php").get(0).get("latitude").getAsString());
        assertEquals("250", server.received("user/logs").get(0).get("distance").getAsString());
    }

    @Test
    public void aReplyCutOffInItsBodyFailsTheCallWithTheReadError() throws Exception {
        // Each request gets a success body, but the socket is closed partway through sending it,
        // so reading the body fails.
        Host.proxy(server, request -> new MockResponse().setBody("{\"response\":{\"status\":\"success\"}}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // execute reports the failed read as an IOException instead of returning a parsed body.
        assertThrows(IOException.class, () -> ApiClient.getInstance(RuntimeEnvironment.getApplication()).getFosReport().execute());
    }
}
