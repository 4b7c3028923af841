// Stand-in for the lolodev permissionswrapper library: asks for runtime permissions and reports
// the outcome once the activity resumes after the system dialog.
package lolodev.permissionswrapper.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

/**
 * Asks for runtime permissions and reports the outcome to one callback. request() asks only for
 * those not yet granted, calling onGrant at once when none are missing; otherwise it registers a
 * ResultWatcher, then shows the system dialog. Once the activity pauses and resumes, the watcher
 * unregisters itself and runs deliver(), which calls onGrant, or onDenied for the first permission
 * still missing; with goSettings set and no rationale to show, a dialog instead offers the
 * settings page and watches for the return.
 */
public class PermissionWrapper {

    private static final int REQUEST_CODE = 4242;
    private final Builder builder;

    private PermissionWrapper(Builder builder) {
        this.builder = builder;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : builder.permissions) {
            if (ContextCompat.checkSelfPermission(builder.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            builder.callBack.onGrant();
            return;
        }
        builder.activity.getApplication().registerActivityLifecycleCallbacks(new ResultWatcher());
        ActivityCompat.requestPermissions(builder.activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void deliver() {
        final Activity activity = builder.activity;
        for (final String permission : builder.permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (builder.goSettings && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // Denied for good: only the app's settings page can grant it now.
                    new AlertDialog.Builder(activity)
                            .setMessage(builder.rationale)
                            .setCancelable(false)
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.getApplication().registerActivityLifecycleCallbacks(new ResultWatcher());
                                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", activity.getPackageName(), null)));
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    builder.callBack.onDenied(permission);
                                }
                            })
                            .show();
                } else {
                    builder.callBack.onDenied(permission);
                }
                return;
            }
        }
        builder.callBack.onGrant();
    }

    // The system dialog pauses the activity; the answer is read when it resumes.
    private class ResultWatcher implements Application.ActivityLifecycleCallbacks {
        private boolean paused;

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == builder.activity) {
                paused = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == builder.activity && paused) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                deliver();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == builder.activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];
        private String rationale;
        private boolean goSettings;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder addPermissionsGoSettings(boolean goSettings) {
            this.goSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }
}
