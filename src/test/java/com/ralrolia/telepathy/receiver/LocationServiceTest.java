/*
 * Drives the location service with simulated GPS fixes and checks its logging path. Each fix is
 * posted with the user id and battery level. While offline, a fix is kept in the local database
 * instead, and once back online the queued fix is sent after the new one and removed from the
 * queue. The shadow ConnectivityManager switches network state, and Host.settle advances the clock
 * so the service's timed work runs.
 */
package com.ralrolia.telepathy.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.google.gson.JsonObject;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.database.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends AppTest {

    @Test
    public void fixesAreLoggedWithUserAndBatteryAndQueuedWhileOfflineThenSentAndDeleted() throws Exception {
        loggedInAs("FOS001", "fos@123");
        Context app = RuntimeEnvironment.getApplication();
        // A sticky battery broadcast with level 42 on a scale of 100 is reported by the service as
        // 42.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.startUpdatingLocation();
        service.startLogging();
        shadowOf(locations).simulateLocation(Host.fix(12.5, 77.5));
        // Five seconds of simulated time lets the logger's timed work run.
        Host.settle(Duration.ofSeconds(5));
        Host.waitFor(() -> server.received("updatelocation.php").size() == 1);
        JsonObject first = server.received("updatelocation.php").get(0);
        assertEquals("FOS001", first.get("user_id").getAsString());
        assertEquals("12.5", first.get("latitude").getAsString());
        assertEquals("77.5", first.get("longitude").getAsString());
        assertEquals(42, first.get("battery").getAsInt());

        // The current network is saved so the same one can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(locations).simulateLocation(Host.fix(12.6, 77.6));
        Host.settle(Duration.ofSeconds(60));
        // The count is still one because nothing is posted while offline; the fix waits in the
        // database queue instead.
        assertEquals(1, server.received("updatelocation.php").size());
        assertEquals("12.6", db.getLocationToSendToServer().get(0).getLatitude());

        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(locations).simulateLocation(Host.fix(12.7, 77.7));
        Host.settle(Duration.ofSeconds(60));
        // Three posts in all: the first fix, the live 12.7 fix, then the queued 12.6 fix, after
        // which the queue is empty.
        Host.waitFor(() -> server.received("updatelocation.php").size() == 3 && db.getLocationToSendToServer().isEmpty());
        List<JsonObject> sent = server.received("updatelocation.php");
        assertEquals("12.7", sent.get(1).get("latitude").getAsString());
        assertEquals("12.6", sent.get(2).get("latitude").getAsString());
        assertEquals("77.6", sent.get(2).get("longitude").getAsString());
    }
}
