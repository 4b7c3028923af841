/*
 * Submits a shop-visit transaction to the server only when the device is within
 * Constants.LOCATION_RADIUS meters of the shop's stored coordinates.
 * checkPermissionAndSyncToServer reads the latest fix from the static
 * BeatPlanActivity.locationService and compares it with the "lat,long" string of the BeatListItem.
 * In range, it adds latitude and longitude to the request and posts it through syncToServer. Out
 * of range, it reports the mismatch with sendLocationLog and tells the user. The caller's
 * FragmentActivity must be a MainActivity, because the progress dialog is shown and hidden through
 * it. The remaining helpers report the Wi-Fi state and the location mode, and prompt the user to
 * open location settings.
 */
package com.ralrolia.telepathy.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatPlanActivity;
import com.ralrolia.telepathy.activity.BeatTaskActivity;
import com.ralrolia.telepathy.activity.CustomBeatsActivity;
import com.ralrolia.telepathy.activity.MainActivity;
import com.ralrolia.telepathy.activity.SearchBeatsActivity;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.TransactionApiResponse;
import com.ralrolia.telepathy.model.VisitResponse;
import com.ralrolia.telepathy.network.ApiClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncUtils {
    /**
     * The progress dialog shown here is hidden in every local failure branch below, and by
     * syncToServer's callback on the in-range path. beatListItem.getLoc() must hold "lat,long";
     * any other shape makes split or parseDouble throw out of this method.
     */
    public static void checkPermissionAndSyncToServer(final Context context, final JSONObject jsonObjectRequest,
                                                      final BeatListItem beatListItem, final FragmentActivity fragmentActivity) {
        ((MainActivity) fragmentActivity).showProgressDialog(false, context);

        // The static service reference is null until the location service is connected, and
        // latestLocation is null until it has a fix.
        if (BeatPlanActivity.locationService != null) {
            Location curLoc = BeatPlanActivity.locationService.latestLocation;
            if (curLoc != null) {
                double currentLat = curLoc.getLatitude();
                double currentLong = curLoc.getLongitude();
                // Example: "12.97,77.59" gives shopLat 12.97 and shopLong 77.59.
                String[] shopLoc = beatListItem.getLoc().split(",");
                double shopLat = Double.parseDouble(shopLoc[0]);
                double shopLong = Double.parseDouble(shopLoc[1]);

                // The comparison is strict: 99.9 m passes, and exactly 100 m is treated as the
                // wrong location.
                if (Utils.getDistanceInMeter(currentLat, currentLong, shopLat, shopLong) < Constants.LOCATION_RADIUS) {
                    try {
                        // The coordinates are added only on this in-range path. If put fails, the
                        // error is printed and the request is still sent without them.
                        jsonObjectRequest.put("latitude", currentLat);
                        jsonObjectRequest.put("longitude", currentLong);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    syncToServer(jsonObjectRequest, context, (MainActivity) fragmentActivity);
                } else {
                    ((MainActivity) fragmentActivity).hideProgressDialog();
                    // optString returns an empty string when client_id is absent, so the log is
                    // still built.
                    String clientId = jsonObjectRequest.optString("client_id");
                    String userId = SharedPrefUtils.getInstance(context).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, "");
                    JSONObject jsonMemCall = new JSONObject();
                    try {
                        jsonMemCall.put("client_id", clientId);
                        jsonMemCall.put("user_id", userId);
                        // Rebuilt from the parsed doubles, so "12.970,77.590" is logged as
                        // "12.97,77.59".
                        jsonMemCall.put("shop_loc", "" + shopLat + "," + shopLong);
                        jsonMemCall.put("loc", currentLat + "," + currentLong);
                        jsonMemCall.put("wifi_connected", isWifiConnected(context));
                        // The value is followed by " %", so 57 becomes "57 %".
                        jsonMemCall.put("battery", BeatPlanActivity.locationService.latestBattery + " %");
                        jsonMemCall.put("gps", getGPSType(context));
                        // Nests the whole transaction request, which carries no latitude or
                        // longitude here because those are only added in range.
                        jsonMemCall.put("json", jsonObjectRequest);
                        // Final payload shape: {"user_id":..., "data":{client_id, user_id,
                        // shop_loc, loc, wifi_connected, battery, gps, json}}.
                        JSONObject jsonMemCallMain = new JSONObject();
                        jsonMemCallMain.put("user_id", userId);
                        jsonMemCallMain.put("data", jsonMemCall);
                        // The result is not awaited; the toast below appears at once.
                        sendLocationLog(jsonMemCallMain, context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown even when building the log JSON failed, because it sits outside the
                    // try.
                    Toast.makeText(context, "You are not at correct location", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((MainActivity) fragmentActivity).hideProgressDialog();
                Toast.makeText(context, "Cannot fetch accurate location", Toast.LENGTH_SHORT).show();
            }
        } else {
            ((MainActivity) fragmentActivity).hideProgressDialog();
            Toast.makeText(context, "Location service not connected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when the device reports no Wi-Fi network info as well as when Wi-Fi is not
     * connected.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi != null && wifi.isConnected();
    }


    /**
     * Returns true only when the system location mode is high accuracy.
     */
    public static boolean checkGpsAccuracy(Context context) {
        int locationMode = 0;
        boolean flag = true;

        try {
            // If the setting cannot be read, locationMode stays 0 (location off), so the check
            // fails.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (locationMode == 0 || (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)) {
            flag = false;
        }
        return flag;
    }

    /**
     * Gives the name of the current location mode, which is sent in the "gps" field of the
     * location log.
     */
    private static String getGPSType(Context context) {
        int locationMode = 0;
        String mode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        switch (locationMode) {
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                mode = "LOCATION_MODE_BATTERY_SAVING";
                break;
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                mode = "LOCATION_MODE_HIGH_ACCURACY";
                break;
            case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                mode = "LOCATION_MODE_SENSORS_ONLY";
                break;
            // Covers location off, an unreadable setting (left at 0) and any mode not listed
            // above.
            default:
                mode = "LOCATION_OFF";
                break;
        }
        return mode;
    }


    /**
     * Because the dialog cannot be cancelled and has only one button, the user can close it only
     * by opening the location settings screen.
     */
    public static void buildAlertMessageNoGps(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Location not enabled or not in HIGH ACCURACY MODE. Go to settings?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // Opens the system location settings screen through the given context.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
        ;
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Alternative to the cached-location check: it asks LocationUtil for a fresh fix and applies
     * the same radius test, but sends no location log on a mismatch.
     */
    @SuppressLint("MissingPermission")
    private static void getCurrentLocation(final Context context, final JSONObject jsonObjectRequest, final BeatListItem beatListItem,
                                           final FragmentActivity fragmentActivity) {
        ((MainActivity) fragmentActivity).showProgressDialog(false, context);
        // Each listener branch hides the progress dialog, except the in-range one, where
        // syncToServer's callback hides it.
        new LocationUtil(fragmentActivity, new LocationUtil.Listener() {
            @Override
            public void onLocationFound(Location location) {
                double currentLat = location.getLatitude();
                double currentLong = location.getLongitude();
                String[] shopLoc = beatListItem.getLoc().split(",");
                double shopLat = Double.parseDouble(shopLoc[0]);
                double shopLong = Double.parseDouble(shopLoc[1]);

                if (Utils.getDistanceInMeter(currentLat, currentLong, shopLat, shopLong) < Constants.LOCATION_RADIUS) {
                    try {
                        jsonObjectRequest.put("latitude", currentLat);
                        jsonObjectRequest.put("longitude", currentLong);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    syncToServer(jsonObjectRequest, context, (MainActivity) fragmentActivity);
                } else {
                    ((MainActivity) fragmentActivity).hideProgressDialog();
                    // Uses a long toast here, while the cached-location path uses a short one.
                    Toast.makeText(context, "You are not at correct location", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLocationNotFound() {
                ((MainActivity) fragmentActivity).hideProgressDialog();
                Toast.makeText(context, "Couldn't fetch location. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the request as an application/json body. When ApiClient.getInstance returns null, no
     * request is made.
     */
    private static void syncToServer(JSONObject jsonRequest, final Context context, final MainActivity mainActivity) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonRequest.toString());
        if (ApiClient.getInstance(context) != null) {
            ApiClient.getInstance(context).sendTransactionToServer(body).enqueue(new Callback<TransactionApiResponse>() {
                @Override
                public void onResponse(final Call<TransactionApiResponse> call, Response<TransactionApiResponse> response) {
                    try {
                        // Hidden first so that every outcome below, including exceptions, clears
                        // the dialog.
                        mainActivity.hideProgressDialog();
                        // An unsuccessful response with no error body falls to the else branch.
                        // There body() is null, so no message is shown.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            // A non-2xx error body must be JSON shaped as
                            // {"response":{"message":...}}. Anything else throws into the catch
                            // below, which shows the general error.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            // Shows the server's response.message from the error body.
                            Toast.makeText(context, jObjError.getJSONObject("response").getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            // A 2xx response counts as success only when response.status equals
                            // "success". A null response or status throws into the catch, which
                            // shows the general error.
                            if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {
                                // Subscribers to String events are notified with an empty string
                                // after each successful transaction.
                                EventBus.getDefault().post("");
                                // A BeatTaskActivity stays open and shows a confirmation. Any
                                // other MainActivity is finished instead.
                                if (mainActivity instanceof BeatTaskActivity) {
                                    AppCompatDialog dialog = new AppCompatDialog(mainActivity);
                                    // A transparent window background leaves only the custom
                                    // layout's own background visible.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.layout_custom_alert_dialog);
                                    // Not cancellable, so OK is the only way out, and it always
                                    // runs resetViewPager.
                                    dialog.setCancelable(false);
                                    CustomTextView text_msg = dialog.findViewById(R.id.text_msg);
                                    text_msg.setText("Transaction successful");
                                    CustomTextView text_no = dialog.findViewById(R.id.text_no);
                                    CustomTextView text_yes = dialog.findViewById(R.id.text_yes);
                                    text_yes.setText("OK");
                                    // Only one button is needed, so the layout's "no" button is
                                    // hidden.
                                    text_no.setVisibility(View.GONE);
                                    text_yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((BeatTaskActivity) mainActivity).resetViewPager();
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Also finishes the custom-beats and search-beats screens
                                    // through their static references, when those are set.
                                    mainActivity.finish();
                                    if (CustomBeatsActivity.customBeatsActivity != null) {
                                        CustomBeatsActivity.customBeatsActivity.finish();
                                    }
                                    if (SearchBeatsActivity.searchBeatsActivity != null) {
                                        SearchBeatsActivity.searchBeatsActivity.finish();
                                    }
                                }
                            } else {
                                // A "failed" status shows the server message. Any other status
                                // shows nothing.
                                if (response.body() != null && response.body().getResponse().getStatus().equals("failed")) {
                                    if (response.body().getResponse().getStatus() != null) {
                                        Toast.makeText(context, response.body().getResponse().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Also catches IOException from reading the error body and JSON errors, so
                        // none of these reach the caller; the user is told to try again.
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.service_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<TransactionApiResponse> call, Throwable t) {
                    mainActivity.hideProgressDialog();
                    // Covers transport failures such as no network or a timeout, and shows the
                    // throwable's own message.
                    Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends the location-mismatch record. Both callbacks are empty, so success and failure are
     * both ignored.
     */
    private static void sendLocationLog(JSONObject jsonRequest, final Context context) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonRequest.toString());
        if (ApiClient.getInstance(context) != null) {
            ApiClient.getInstance(context).logLocationError(body).enqueue(new Callback<VisitResponse>() {
                @Override
                public void onResponse(final Call<VisitResponse> call, Response<VisitResponse> response) {
                }

                @Override
                public void onFailure(Call<VisitResponse> call, Throwable t) {
                }
            });
        }
    }
}
