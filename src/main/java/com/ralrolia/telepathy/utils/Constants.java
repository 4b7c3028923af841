/*
 * Holds app-wide values as static fields: server base URLs, the shared-preferences file name and
 * its key strings, fixed option lists, the shop-visit radius and the screen size. Most fields are
 * not final, so any code can reassign them at run time.
 */
package com.ralrolia.telepathy.utils;

public class Constants {


    public static String BASE_URL = "https://api.fieldsales.example/api/";
    public static String TWO_FACTOR_URL = "https://2factor.in/API/V1/";
    public static String TWO_FACTOR_API_KEY = "YOUR_TWO_FACTOR_API_KEY";
    public static String SHARED_PREF_NAME = "sales_beat_track_pref";
    /**
     * Radius in meters; SyncUtils accepts a visit only when the distance to the shop is strictly
     * below this value.
     */
    public static final int LOCATION_RADIUS = 100;

    public static final String[] PURPOSE_LIST = {"None", "New Order", "Payment", "Replacement", "Others"};
    public static final String[] MODE_LIST = {"CASH", "NEFT", "RTGS", "CHEQUE"};
    public static final String[] ORDER_LIST = {"JioFi", "DTH", "Phones", "Prepaid", "Postpaid"};
    public static final String[] MODEL_LIST = {"Model 1", "Model 2", "Model 3", "Model 4", "Model 5"};

    /**
     * Both start at 0 until assigned; Utils.showSelectionDialog uses their difference as its
     * dialog height.
     */
    public static int DEVICE_HEIGHT;
    public static int DEVICE_WIDTH;

    public static SharedPrefUtils sharedPrefUtils;
    public static String SHARED_PREF_LOCATION = "SHARED_PREF_LOCATION";

    public static String SHARED_PREF_KEY_LOGIN_USERID = "SHARED_PREF_KEY_LOGIN_USERID";
    public static String SHARED_PREF_KEY_LOGIN_USERNAME = "SHARED_PREF_KEY_LOGIN_USERNAME";
    public static String SHARED_PREF_KEY_LOGIN_TOKEN = "SHARED_PREF_KEY_LOGIN_TOKEN";
    public static String SHARED_PREF_KEY_REPORT = "SHARED_PREF_KEY_REPORT";
    public static String SHARED_PREF_KEY_USER_TYPE = "SHARED_PREF_KEY_USER_TYPE";

    public static String DATE_FORMAT = "yyyy-MM-dd";

}
