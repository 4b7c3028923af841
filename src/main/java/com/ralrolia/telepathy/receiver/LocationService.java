/*
 * Bound service: a client gets the instance through LocationServiceBinder and calls
 * startUpdatingLocation to receive fixes and startLogging to begin the upload loop. Both calls are
 * needed, since a tick with no fix sends nothing. The listener only stores the newest fix and
 * battery level in public fields. A Runnable on the main-looper handler reads those fields each
 * tick, builds a JSON body and posts it with Retrofit. A 2xx reply triggers a drain of the
 * database queue, while any other reply, a failure or a missing client stores the fix there
 * instead.
 */
package com.ralrolia.telepathy.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.CurrentLocationModel;
import com.ralrolia.telepathy.model.DailyLocationResponse;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.SalesService;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;
import com.ralrolia.telepathy.utils.Utils;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the latest fix and battery level, and logs the fix to the server at a fixed interval.
 * A fix that cannot be sent is queued in the database and sent after the next successful one.
 */
public class LocationService extends Service {

    /**
     * The first tick comes 5 s after startLogging and then one every 60 s, in milliseconds as
     * Handler.postDelayed expects.
     */
    private static final long LOG_FIRST_DELAY = 5 * 1000;
    private static final long LOG_INTERVAL = 60 * 1000;

    /**
     * Null until the first fix arrives, which makes sendLatestLocation skip every tick until then.
     */
    public Location latestLocation;
    public int latestBattery;

    private final IBinder binder = new LocationServiceBinder();
    /**
     * A main-looper handler, so each tick and its request setup run on the UI thread whichever
     * thread calls startLogging.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until startUpdatingLocation runs. stopLogging checks it, so calling stopLogging earlier
     * does not throw.
     */
    private LocationManager locationManager;

    public class LocationServiceBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopLogging();
        super.onDestroy();
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latestLocation = location;
            // Battery is sampled with each fix, not at send time, so the logged level is the one
            // from the last fix.
            latestBattery = Utils.getBatteryPercentage(LocationService.this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Listens on the GPS and network providers, whichever the device has.
     */
    public void startUpdatingLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Providers the device lacks are skipped, because requesting updates from an
                // unknown provider throws. When both are registered, whichever reports last sets
                // latestLocation.
                if (locationManager.getAllProviders().contains(provider)) {
                    // Asks for updates at least 5000 ms apart with a 0 m distance filter, so a
                    // device that is not moving still reports.
                    locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the request throws, and the exception is only printed.
            // latestLocation then stays null, so no log goes out.
            e.printStackTrace();
        }
    }

    private final Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            sendLatestLocation();
            // Rescheduled once the send is queued, not when it completes, so ticks stay 60 s apart
            // even while requests are slow or failing.
            handler.postDelayed(this, LOG_INTERVAL);
        }
    };

    /**
     * The first log goes out soon after the start, then one every LOG_INTERVAL. Calling it again
     * restarts the schedule instead of adding a second one.
     */
    public void startLogging() {
        handler.removeCallbacks(logRunnable);
        handler.postDelayed(logRunnable, LOG_FIRST_DELAY);
    }

    public void stopLogging() {
        handler.removeCallbacks(logRunnable);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void sendLatestLocation() {
        if (latestLocation == null) {
            return;
        }
        final CurrentLocationModel model = new CurrentLocationModel();
        model.setLatitude(String.valueOf(latestLocation.getLatitude()));
        model.setLongitude(String.valueOf(latestLocation.getLongitude()));
        // The time is taken at send time, not from the Location, so an old fix is logged with the
        // current time.
        model.setTime(Utils.getCurrentDateAndTime());

        SalesService service = ApiClient.getInstance(this);
        // A null client is handled like an offline failure, and the fix goes straight into the
        // queue.
        if (service == null) {
            DatabaseHandler.getInstance(this).saveLocationToDB(model);
            return;
        }
        service.sendLocationToServer(createBody(model)).enqueue(new Callback<DailyLocationResponse>() {
            @Override
            public void onResponse(Call<DailyLocationResponse> call, Response<DailyLocationResponse> response) {
                // Only a 2xx reply counts as sent, and it is the only outcome that starts a drain
                // of the queue.
                if (response.isSuccessful()) {
                    sendQueuedLocations();
                } else {
                    DatabaseHandler.getInstance(LocationService.this).saveLocationToDB(model);
                }
            }

            @Override
            public void onFailure(Call<DailyLocationResponse> call, Throwable t) {
                DatabaseHandler.getInstance(LocationService.this).saveLocationToDB(model);
            }
        });
    }

    /**
     * Each queued fix is deleted only once the server has taken it; a failed one stays queued.
     */
    private void sendQueuedLocations() {
        ArrayList<CurrentLocationModel> queued = DatabaseHandler.getInstance(this).getLocationToSendToServer();
        SalesService service = ApiClient.getInstance(this);
        if (service == null) {
            return;
        }
        // One request per queued row, all enqueued at once, with no order among their replies.
        for (final CurrentLocationModel model : queued) {
            service.sendLocationToServer(createBody(model)).enqueue(new Callback<DailyLocationResponse>() {
                @Override
                public void onResponse(Call<DailyLocationResponse> call, Response<DailyLocationResponse> response) {
                    if (response.isSuccessful()) {
                        // Each successful reply deletes just its own row, by the id the queue gave
                        // it.
                        DatabaseHandler.getInstance(LocationService.this).deleteLocationAfterSync(model.getLocationID());
                    }
                }

                @Override
                public void onFailure(Call<DailyLocationResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * The queue does not keep the battery level, so queued fixes carry the current one.
     */
    private RequestBody createBody(CurrentLocationModel model) {
        JSONObject json = new JSONObject();
        try {
            // The user id is read from preferences on every send, so queued fixes carry whichever
            // id is stored when they are finally sent.
            json.put("user_id", SharedPrefUtils.getInstance(this).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, ""));
            json.put("latitude", model.getLatitude());
            json.put("longitude", model.getLongitude());
            json.put("time", model.getTime());
            json.put("battery", latestBattery);
        } catch (JSONException e) {
            // On a JSON error the body is still built and sent, holding only the keys put before
            // the error.
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse("application/json"), json.toString());
    }
}
