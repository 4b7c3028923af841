package com.ralrolia.telepathy.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralrolia.telepathy.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SalesServiceTest extends AppTest {

    private static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json"), text);
    }

    @Test
    public void callsWithNoScreenReachTheServerWhichStoresWhatWasSent() throws Exception {
        loggedInAs("FOS001", "fos@123");
        SalesService api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(api.getSevenDaysData(json("{\"user_id\":\"FOS001\"}")).execute().isSuccessful());
        assertTrue(api.saveVisitPuspose(json("{\"shopId\":\"1\",\"purpose\":\"Others\"}")).execute().isSuccessful());
        assertTrue(api.saveNewShop(json("{\"shopName\":\"New Mobiles\",\"owner\":\"Anil\",\"address\":\"1 Park Road\","
                + "\"loc\":\"12.97,77.59\"}")).execute().isSuccessful());
        assertEquals("New Mobiles", server.shop("13").get("shopName").getAsString());
        assertTrue(server.user("FOS001").getAsJsonArray("clients").contains(new JsonPrimitive("13")));
        assertTrue(api.syncNewShopToServer(json("{\"id\":\"13\",\"address\":\"2 Park Road\"}")).execute().isSuccessful());
        assertEquals("2 Park Road", server.shop("13").get("address").getAsString());
        assertTrue(api.syncNewOrderToServer(json("{\"orderId\":\"1\",\"shopId\":\"13\",\"visitType\":\"New Order\","
                + "\"formDetails\":\"{\\\"type\\\":\\\"ORDER\\\",\\\"data\\\":[]}\"}")).execute().isSuccessful());
        JsonObject order = server.transactions().get(0);
        assertEquals("13", order.get("client_id").getAsString());
        assertEquals("FOS001", order.get("user_id").getAsString());
        assertTrue(api.sendLocationToServer(json("{\"latitude\":\"12.97\",\"longitude\":\"77.59\"}")).execute().isSuccessful());
        assertTrue(api.logLocationError(json("{\"shop_id\":\"1\",\"distance\":\"250\"}")).execute().isSuccessful());
        assertEquals("{\"user_id\":\"FOS001\"}", server.received("getPrevData.php").get(0).toString());
        assertEquals("Others", server.received("maketransaction.php").get(0).get("purpose").getAsString());
        assertEquals("12.97", server.received("updatelocation.php").get(0).get("latitude").getAsString());
        assertEquals("250", server.received("user/logs").get(0).get("distance").getAsString());
    }
}
