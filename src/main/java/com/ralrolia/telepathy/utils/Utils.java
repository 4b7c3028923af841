/*
 * Stateless UI and device helpers. They include a selection dialog that writes the chosen option
 * into a TextView and reports its index to a listener, and a distance function used for the shop
 * radius check. The rest hide the keyboard, detect a navigation bar, format timestamps, read the
 * battery percentage and convert dp values. The selection dialog depends on
 * Constants.DEVICE_HEIGHT and DEVICE_WIDTH having been set beforehand.
 */
package com.ralrolia.telepathy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.PurposeAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    public interface OnModeClickListner {
        void onModeClick(int clickedItem);
    }

    public interface OnViewClickListner {
        void OnViewClicked(int pos, List<Object> list, String action, String orderId, Object object);
    }

    /**
     * Shows the options of list in an expanded DialogPlus. A tap reports the option's index,
     * copies its text into edit, hides the keyboard and closes the dialog. The Done header button
     * only hides the keyboard and closes the dialog.
     */
    public static void showSelectionDialog(Activity activity, final TextView edit, final String[] list, final OnModeClickListner onModeClickListner) {
        // Example: a 1920 by 1080 screen gives an 840 px dialog; if neither size is set, the
        // height is 0.
        final int dialogHeight = Constants.DEVICE_HEIGHT - Constants.DEVICE_WIDTH;
        ArrayList<String> purposeList = new ArrayList<>(Arrays.asList(list));
        final PurposeAdapter adapter = new PurposeAdapter(activity, purposeList);
        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentBackgroundResource(R.drawable.bg_dialog_header)
                .setOverlayBackgroundResource(0)
                .setOutMostMargin(0, 0, 0, 0)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        try {
                            String s = adapter.getItem(position).toString();
                            // The index is found by text in the original array, so for duplicate
                            // entries the first occurrence wins.
                            final int listIndex = Arrays.asList(list).indexOf(s);
                            // The listener is optional and is called before the text is set.
                            if (onModeClickListner != null) {
                                onModeClickListner.onModeClick(listIndex);
                            }
                            edit.setText(list[listIndex]);
                            hideKeyboard(activity);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setExpanded(true, dialogHeight)
                .setHeader(R.layout.item_dialog_button_done)
                .create();
        dialog.show();

        // The header layout item_dialog_button_done must contain button_done; it is looked up only
        // after show() has built the views.
        View doneButton = dialog.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(activity);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the distance in meters from Location.distanceTo, widened from float. The provider
     * names are only labels.
     */
    public static double getDistanceInMeter(double lat1, double lng1, double lat2, double lng2) {
        Location locationA = new Location("point A");

        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);

        Location locationB = new Location("point B");

        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);

        return locationA.distanceTo(locationB);
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing when the activity, its window or its decor view is null.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view supplies the window token.
            View view = activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean hasNavBar(Resources resources) {
        boolean hasNavigationBar = true;
        // Builds whose fingerprint starts with "generic", such as emulators, are assumed to have a
        // navigation bar.
        if (!Build.FINGERPRINT.startsWith("generic")) {
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            // If the framework bool config_showNavigationBar does not exist, the id is 0 and the
            // result is false.
            hasNavigationBar = id > 0 && resources.getBoolean(id);
        }
        return hasNavigationBar;
    }

    public static String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Uses a 24-hour clock and the English locale, so the digits stay Western whatever the
        // device language.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return df.format(new Date());
    }

    public static int getBatteryPercentage(Context context) {

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky battery intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // Example: level 45 on a scale of 50 gives 0.9, which is returned as 90. When no intent
        // comes back, both values are -1, giving 100.
        float batteryPct = level / (float) scale;

        return (int) (batteryPct * 100);
    }

    /**
     * Converts dp to px values
     *
     * @param dp Amount of dp to convert
     * @return Value in px
     */
    public static int dp2px(Resources resource, float dp) {
        // The int cast truncates: 10 dp at density 2.625 gives 26.25, which is returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }
}
