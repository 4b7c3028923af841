/*
 * All the work happens in the constructor. It picks the first enabled provider, GPS before
 * network, asks it for one fix on the main looper and returns at once. The listener later gets
 * onLocationFound with that fix, or onLocationNotFound if the provider is switched off first. When
 * neither provider is enabled, or the request throws for lack of permission, onLocationNotFound is
 * called before the constructor returns.
 */
package com.ralrolia.telepathy.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Asks the platform for one new location fix and reports it to the listener.
 */
public class LocationUtil {

    public interface Listener {
        void onLocationFound(Location location);

        void onLocationNotFound();
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public LocationUtil(FragmentActivity activity, final Listener listener) {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestSingleUpdate(provider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            listener.onLocationFound(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            // Removing the listener stops a later fix from reporting found after
                            // not-found has already been sent.
                            manager.removeUpdates(this);
                            listener.onLocationNotFound();
                        }
                    }, Looper.getMainLooper());
                    // Returns right after the first request, so the network provider is asked only
                    // when GPS is disabled, and the fallback call below is skipped. There is no
                    // timeout, so if no fix ever comes and the provider stays on, neither callback
                    // runs.
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        listener.onLocationNotFound();
    }
}
