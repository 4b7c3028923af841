/*
 * Runs once at process start to publish itself as a static instance and fill shared globals in
 * Constants: a preferences helper built on the application context, and the screen's pixel width
 * and height, which other code can read only after this has run.
 */
package com.ralrolia.telepathy;

import android.app.Application;
import android.content.Context;

import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

public class SalesApplication extends Application {
    private static SalesApplication singleton;
    private final static String TAG=SalesApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        Constants.sharedPrefUtils = SharedPrefUtils.getInstance(getApplicationContext());
        Constants.DEVICE_WIDTH = this.getResources().getDisplayMetrics().widthPixels;
        Constants.DEVICE_HEIGHT = this.getResources().getDisplayMetrics().heightPixels;


    }

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static SalesApplication getInstance() {
        return singleton;
    }

    public Context getContext() {
        return getBaseContext();
    }

}
