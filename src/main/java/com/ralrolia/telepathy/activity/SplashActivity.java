/*
 * Runs the launch screen: it animates the splash view, prepares the local database and, on every
 * resume, asks the server whether the installed version needs an update. With no update pending, a
 * user with no stored login id is sent to login after two seconds. A logged-in user instead has
 * the product catalogue fetched, its categories saved to the database, and moves on to the beat
 * plan screen. An update offer either blocks the app when it is major or can be declined to carry
 * on. HTTP errors, a fail status, exceptions and network failures while fetching products clear
 * the stored preferences and return to login.
 */
package com.ralrolia.telepathy.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.ProductListResponse;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends MainActivity {

    private AlertDialog.Builder dialog;
    /**
     * Delay in milliseconds before opening login when no user id is stored.
     */
    int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Kept as a field so that onPause can cancel the delayed opening of login.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startAnimation();
        // An IOException while creating the database is only logged, and startup carries on.
        createDatabase();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the store page, so the version is
        // checked again each time this screen comes back.
        checkVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending opening of login; the next onResume checks the version and posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    private void checkVersion() {

        if (ApiClient.getInstance(this) != null) {

            // The server is sent the installed package's versionName, from the manifest.
            String version = null;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info cannot be found, version stays null and is still sent.
                e.printStackTrace();
            }
            ApiClient.getInstance(this).versionCheck(version).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Check for response fail and shows custom message
                        if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            // Unlike the product call, this error body keeps its message at the
                            // top level rather than under response.
                            showAlertDialog(jObjError.getString("message"), true, null);
                        } else if (response.body() != null && response.body().get("status").getAsString().equals("success")) {

                            JSONObject json = new JSONObject(response.body().get("data").getAsJsonObject().toString());

                            // data.update_available picks the path: an update shows the dialog,
                            // otherwise product loading continues. An update_type of major,
                            // compared ignoring case, makes the update forced; any other value
                            // makes it optional.
                            if (json.getBoolean("update_available")) {

                                if (json.getString("update_type").equalsIgnoreCase("major")) {
                                    showAppUpdateDialog(true, json.getString("version"));
                                } else {

                                    showAppUpdateDialog(false, json.getString("version"));
                                }
                            } else {
                                handleGettingProductListing();
                            }
                        } else {
                            // A successful response with an empty body, or with a status other
                            // than success, ends here with only an alert, so the screen does not
                            // move on.
                            showAlertDialog(getString(R.string.service_error), true, null);

                        }
                    } catch (Exception e) {
                        showAlertDialog(getString(R.string.service_error), true, null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    showAlertDialog(getString(R.string.service_error), true, null);
                }
            });
        }
    }

    private void getProductListData() {
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).getProductList().enqueue(new Callback<ProductListResponse>() {
                @Override
                public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                    try {
                        // An HTTP error signs the user out: the preferences are reset and login is
                        // opened before the error body is parsed for the toast text.
                        if (!response.isSuccessful() && response.errorBody() != null) {

                            SharedPrefUtils.getInstance(SplashActivity.this).resetAll();
                            openLoginScreen();

                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(getApplicationContext(), jObjError.getJSONObject("response").getString("message"), Toast.LENGTH_SHORT).show();
                        } else if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {
                            getProductList(response);
                        } else if (response.body() != null && response.body().getResponse().getStatus().equals("fail") && response.body().getResponse().getStatus() != null) {
                            SharedPrefUtils.getInstance(SplashActivity.this).resetAll();
                            openLoginScreen();
                            Toast.makeText(getApplicationContext(), response.body().getResponse().getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        hideProgressDialog();
                        e.printStackTrace();
                        SharedPrefUtils.getInstance(SplashActivity.this).resetAll();
                        openLoginScreen();
                    }

                }


                @Override
                public void onFailure(Call<ProductListResponse> call, Throwable t) {
                    hideProgressDialog();
                    SharedPrefUtils.getInstance(SplashActivity.this).resetAll();
                    openLoginScreen();
                }
            });
        }
    }

    private void startAnimation() {
        View view = findViewById(R.id.splashscreen);
        // Scales from nothing to full size around the view's centre; because of fillAfter, the
        // final scale stays once the 1500 ms run ends.
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        anim.setDuration(1500);
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(anim);
    }

    private void createDatabase() {

        try {
            DatabaseHandler.getInstance(this).createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void getProductList(Response<ProductListResponse> response) {

        List<ProductCategoryList> productArrayList = response.body().getResponse().getData().getCategories();
        DatabaseHandler.getInstance(this).saveCategoryList(productArrayList);
        openBeatScreen();
    }

    private void openBeatScreen() {

        Intent mainIntent = new Intent(this, BeatPlanActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash screen from the back stack, so pressing back on the next
        // screen does not return here.
        finish();

    }

    private void openLoginScreen() {

        Intent mainIntent = new Intent(this, LoginActivity.class);
        startActivity(mainIntent);
        finish();

    }

    private void showAppUpdateDialog(final boolean isForceUpdate, String newVersion) {

        // The builder is kept and reused; each call sets its buttons and texts again, replacing
        // those set by an earlier call.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this);
        }
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        // For an optional update, cancel goes straight to the product fetch, without the
        // stored-login check that handleGettingProductListing makes; for a forced update, cancel
        // closes this activity.
        if (!isForceUpdate) {
            dialog.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getProductListData();
                }
            });
        } else {
            dialog.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

        }
        dialog.setTitle(getString(R.string.message_app_update_title));
        dialog.setMessage(getString(R.string.message_app_update) + " : " + newVersion);
        dialog.setPositiveButton(getString(R.string.button_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = getPackageName();
                try {
                    // Tries the store app through a market URI first and falls back to the store's
                    // web page in a browser when no app handles that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    dialog.dismiss();
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void handleGettingProductListing() {

        // A missing or empty stored user id means nobody is logged in.
        if (SharedPrefUtils.getInstance(getBaseContext()).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, "").equalsIgnoreCase("")) {
            // This delayed opening is dropped by onPause if the screen is left before it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openLoginScreen();
                }
            }, SPLASH_DISPLAY_LENGTH);
        } else {
            getProductListData();
        }
    }
}
