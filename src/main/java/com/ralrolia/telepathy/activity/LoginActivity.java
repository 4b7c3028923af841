/*
 * Signs a user in, downloads the product catalogue, and then opens the beat plan screen. A login
 * tap first passes a connectivity check and a wifi permission request. loginScreen then switches
 * wifi on, reads the device's wifi MAC address a second later, sets wifi back, and sends the
 * e-mail, password and address to the server. A successful login stores the user's id, name,
 * token, report flag and type in shared preferences and chains into getProductListData. A
 * successful product list is saved to the local database before BeatPlanActivity replaces this
 * activity. Failures show the server's or the exception's message, and several failure paths also
 * reset the stored preferences.
 */
package com.ralrolia.telepathy.activity;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.ProductListResponse;
import com.ralrolia.telepathy.model.StatusModel;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.CheckConnection;
import com.ralrolia.telepathy.network.SalesService;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SalesLogger;
import com.ralrolia.telepathy.utils.SharedPrefUtils;
import com.ralrolia.telepathy.utils.ValidationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inherits the progress and alert dialogs from MainActivity and receives every click it registers
 * through onClick.
 */
public class LoginActivity extends MainActivity implements View.OnClickListener {
    Button buttonLogin;
    CustomEditText emailIdEditText, passwordEditText;

    CheckBox checkbox;
    TextView forgotPassword, about;

    private WifiManager wifiManager;
    /**
     * Categories from the last successful product list response; it is set just before they are
     * saved to the database.
     */
    public List<ProductCategoryList> productArrayList;
    /**
     * The address compared with what getConnectionInfo reports. A match sends getAddressMAC to the
     * interface and file sources, and this value is also its fallback when reading them throws.
     */
    private static final String marshmallowMacAddress = "02:00:00:00:00:00";
    /**
     * The wlan0 address is read from this file, trimmed and upper-cased like the interface's.
     */
    private static final String fileAddressMac = "/sys/class/net/wlan0/address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views must be looked up before initClickListners attaches this activity as their
        // listener.
        initViews();
        initClickListners();
    }

    private void initViews() {
        // Taken from the application context; loginScreen uses it to switch wifi, and
        // getAddressMAC uses it to read connection info.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        buttonLogin = findViewById(R.id.buttonLogin);
        emailIdEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        checkbox = findViewById(R.id.checkbox);
        forgotPassword = findViewById(R.id.forgotPassword);
        about = findViewById(R.id.about);
    }

    private void initClickListners() {
        buttonLogin.setOnClickListener(this);

        checkbox.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        about.setOnClickListener(this);
        // The checkbox's label is registered too, so a tap on the text can toggle the box from
        // onClick.
        findViewById(R.id.checkbox_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;

            case R.id.checkbox_text:
                // Flips the box so the label behaves like part of the checkbox.
                checkbox.setChecked(!checkbox.isChecked());
                break;

            case R.id.buttonLogin:
                // Without a connection only a toast is shown. With one, the login goes on only
                // once the wifi permissions are granted.
                if (CheckConnection.isConnected(this)) {
                    checkWifiPermissions();
                } else {
                    Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void checkWifiPermissions() {

        // Asks for both wifi state permissions. loginScreen runs only from onGrant, so a denial
        // leaves the screen idle with no request sent.
        new PermissionWrapper.Builder(this)
                .addPermissions(new String[]{
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE
                })
                .addPermissionRationale("We need wifi permission to continue")
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        loginScreen();
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                })
                .build().request();
    }

    private void loginScreen() {

        // The dialog goes up before validation. It is taken down in the else branch when
        // validation fails, or later in the network callbacks.
        showProgressDialog(false);

        if (ValidationUtils.blankValidation(passwordEditText)) {
            final String emailString = emailIdEditText.getText().toString();
            final String passwordString = passwordEditText.getText().toString();
            // Read before setWifiEnabled(true) so the delayed runnable can decide which state to
            // leave wifi in.
            final int wifiState = wifiManager.getWifiState();
            // Wifi has to be on to read the MAC address; its previous state is restored afterwards
            wifiManager.setWifiEnabled(true);
            Handler handler = new Handler();
            // Runs one second later on the thread that created the handler, after wifi has been
            // asked to turn on.
            handler.postDelayed(new Runnable() {
                public void run() {

                    // Read while wifi is still on, before the switch below may turn it off.
                    final String macAddress = getAddressMAC(wifiManager);
                    boolean isTurnOnWifiManual = false;
                    // Only a state of WIFI_STATE_ENABLED captured before the login keeps wifi on.
                    // Disabled, disabling, enabling or any other state all end in
                    // setWifiEnabled(false).
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            isTurnOnWifiManual = true;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            break;
                        default:
                            break;
                    }
                    wifiManager.setWifiEnabled(isTurnOnWifiManual);

                    // When getInstance returns null, no request is made and no callback runs.
                    if (ApiClient.getInstance(LoginActivity.this) != null) {
                        ApiClient.getInstance(LoginActivity.this).loginUser(emailString, passwordString, macAddress).enqueue(new Callback<StatusModel>() {
                            @Override
                            public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {
                                try {
                                    hideProgressDialog();

                                    // An error response is expected to carry JSON of the form
                                    // {"response":{"message":...}}. A body that fails to parse
                                    // lands in the catch below. Only a body whose login status is
                                    // exactly "success" counts as a login.
                                    if (!response.isSuccessful() && response.errorBody() != null) {
                                        hideProgressDialog();
                                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                                        showAlertDialog(jObjError.getJSONObject("response").getString("message"), true, null);
                                    } else if (response.body() != null && response.body().getLoginData().getStatus().equals("success")) {
                                        SalesLogger.log("Debug", "Token received");
                                        // Five values from the login data are stored under their
                                        // own keys before the product list is requested.
                                        SharedPrefUtils.getInstance(LoginActivity.this).putString(Constants.SHARED_PREF_KEY_LOGIN_USERID, response.body().getLoginData().getData().getUser_id());
                                        SharedPrefUtils.getInstance(LoginActivity.this).putString(Constants.SHARED_PREF_KEY_LOGIN_USERNAME, response.body().getLoginData().getData().getUser_name());
                                        SharedPrefUtils.getInstance(LoginActivity.this).putString(Constants.SHARED_PREF_KEY_LOGIN_TOKEN, response.body().getLoginData().getData().getToken());
                                        SharedPrefUtils.getInstance(LoginActivity.this).putString(Constants.SHARED_PREF_KEY_REPORT, response.body().getLoginData().getData().getIs_reports());
                                        SharedPrefUtils.getInstance(LoginActivity.this).putString(Constants.SHARED_PREF_KEY_USER_TYPE, response.body().getLoginData().getData().getType());
                                        getProducts();
                                    } else {
                                        showAlertDialog(getString(R.string.service_error), true, null);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    // Any exception while handling the response, such as a missing
                                    // field in the body, shows its message and resets every stored
                                    // preference.
                                    Constants.sharedPrefUtils.resetAll();
                                }
                            }

                            @Override
                            public void onFailure(Call<StatusModel> call, Throwable t) {

                                // Network or conversion failures end the flow here with the
                                // throwable's message.
                                hideProgressDialog();
                                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                Constants.sharedPrefUtils.resetAll();
                            }
                        });
                    }
                }
            }, 1000);
        } else {
            hideProgressDialog();
        }

    }

    private void getProducts() {
        // When the remember box is unchecked, the user id saved moments earlier is overwritten
        // with an empty string. The token, name, report flag and type are kept.
        if (!checkbox.isChecked())
            SharedPrefUtils.getInstance(this).putString(Constants.SHARED_PREF_KEY_LOGIN_USERID, "");
        getProductListData();
    }

    /***
     * Fetches the product list and stores its categories.
     */
    private void getProductListData() {

        // No request is made when the client is null; the dialog shown by loginScreen was already
        // hidden in the login callback.
        SalesService apiClient = ApiClient.getInstance(this);

        if (apiClient != null) {
            showProgressDialog(false);

            apiClient.getProductList().enqueue(new Callback<ProductListResponse>() {
                @Override
                public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                    hideProgressDialog();

                    try {
                        // A server error clears the preferences written by the login, then shows
                        // the message from the JSON error body.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            SharedPrefUtils.getInstance(LoginActivity.this).resetAll();
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getJSONObject("response").getString("message"), true, null);

                        } else if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {
                            // A status of "success" saves the categories and leaves the screen. A
                            // status of "fail" shows the server's message. Any other status only
                            // hides the dialog.
                            getProductList(response);
                        } else if (response.body() != null && response.body().getResponse().getStatus().equals("fail") &&
                                response.body().getResponse().getStatus() != null) {
                            SharedPrefUtils.getInstance(LoginActivity.this).resetAll();
                            Toast.makeText(getApplicationContext(), response.body().getResponse().getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // Parse errors or a missing field in the body end here, clearing the
                        // stored login values.
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        SharedPrefUtils.getInstance(LoginActivity.this).resetAll();
                    }
                }

                @Override
                public void onFailure(Call<ProductListResponse> call, Throwable t) {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    // A transport failure also resets the stored preferences, so the login has to
                    // be repeated.
                    SharedPrefUtils.getInstance(LoginActivity.this).resetAll();
                }
            });
        }
    }

    private void getProductList(Response<ProductListResponse> response) {
        // Relies on a successful response having a body with data. The categories replace
        // productArrayList and are saved through DatabaseHandler before the screen changes.
        productArrayList = response.body().getResponse().getData().getCategories();
        DatabaseHandler.getInstance(LoginActivity.this).saveCategoryList(productArrayList);
        openBeatScreen();
    }

    private void openBeatScreen() {
        startActivity(new Intent(this, BeatPlanActivity.class));
        // Finishing removes the login screen, so going back from the beat plan does not return
        // here.
        finish();
    }

    /**
     * Returns the address from getConnectionInfo unless it equals marshmallowMacAddress. In that
     * case it tries the wlan0 interface first and the sysfs file second. An interface without a
     * hardware address yields an empty string, which is returned as is without trying the file.
     */
    public static String getAddressMAC(WifiManager wifiMan) {
        String macAddress;
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if (wifiInf.getMacAddress().equals(marshmallowMacAddress)) {
            String ret = null;
            try {
                ret = getAdressMacByInterface();
                if (ret != null) {
                    return ret;
                } else {
                    return getAddressMacByFile(wifiMan);
                }
            } catch (IOException e) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
            // Reached only when one of the lookups threw; the caller then sends this fixed
            // address.
            macAddress = marshmallowMacAddress;
        } else {
            macAddress = wifiInf.getMacAddress();
        }
        return macAddress;
    }


    /**
     * Searches the network interfaces for one named wlan0, ignoring case, and formats its hardware
     * address as upper-case hex pairs joined by colons. For bytes 0x0A, 0xBC, 0x12 the builder
     * holds "0A:BC:12:" and the last colon is dropped, giving "0A:BC:12". %02X prints a negative
     * byte such as 0xBC as its unsigned value. It returns null when there is no wlan0 or
     * enumeration throws.
     */
    private static String getAdressMacByInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator<NetworkInterface> it = all.iterator();
            while (it.hasNext()) {
                NetworkInterface nif = it.next();
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        address.append(String.format("%02X:", b));
                    }
                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString();
                }
            }
        } catch (Exception e) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        return null;
    }


    /**
     * Blocks the calling thread for two seconds, then reads the whole file. A missing or
     * unreadable file throws, and getAddressMAC catches it and falls back to its fixed address.
     */
    private static String getAddressMacByFile(WifiManager wifiMan) throws Exception {
        String ret;
        Thread.sleep(2000);
        File fl = new File(fileAddressMac);
        FileInputStream fin = new FileInputStream(fl);

        StringBuilder builder = new StringBuilder();
        // Reads one byte at a time until end of file, casting each to a char. The line break is
        // trimmed and the letters upper-cased, in the form getAdressMacByInterface gives.
        while (true) {
            int ch = fin.read();
            if (ch != -1) {
                builder.append((char) ch);
            } else {
                ret = builder.toString().trim().toUpperCase(Locale.ENGLISH);
                fin.close();
                return ret;
            }
        }
    }
}
