/*
 * Helpers that tests use to run the app under Robolectric against the SalesServer and OtpServer.
 * Each test first aims the app's URL constants at the servers and nulls the static fields where
 * the app keeps singletons and activity references, then makes the device ready for location. An
 * optional proxy can sit in front of the sales server to replace chosen answers. Network answers
 * arrive on other threads, so the looper helpers keep idling the main looper until a condition
 * holds or nothing new comes. The remaining helpers read back what the app shows: started
 * activities, dialogs, visible texts and PNG captures.
 */
package com.ralrolia.telepathy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrolia.telepathy.receiver.LocationService;
import com.ralrolia.telepathy.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import stubserver.OtpServer;
import stubserver.SalesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: points the app at the stand-in servers,
 * clears what the app caches in statics, sets the device up as a salesperson's phone, drives the
 * main looper and follows the activities the app starts.
 */
public class Host {

    /**
     * Latitude then longitude, passed in that order as prepareDevice's two arguments to give the
     * device its starting fix.
     */
    public static final double[] SHOP_1 = {12.9716, 77.5946};

    /**
     * The loop below then sets each listed static field to null, so nothing an earlier test cached
     * in the same JVM stays in place.
     */
    public static void pointAt(SalesServer server, OtpServer otp) throws Exception {
        Constants.BASE_URL = server.baseUrl();
        Constants.TWO_FACTOR_URL = otp.baseUrl();
        // Each pair is a class name and one of its static fields; a misspelt name throws here from
        // Class.forName or getDeclaredField rather than being skipped.
        for (String[] f : new String[][]{{"com.ralrolia.telepathy.network.ApiClient", "instance"},
                {"com.ralrolia.telepathy.network.TwoFactorApiClient", "instance"},
                {"com.ralrolia.telepathy.database.DatabaseHandler", "sInstance"},
                {"com.ralrolia.telepathy.utils.SharedPrefUtils", "instance"},
                {"com.ralrolia.telepathy.activity.BeatPlanActivity", "locationService"},
                {"com.ralrolia.telepathy.activity.CustomBeatsActivity", "customBeatsActivity"},
                {"com.ralrolia.telepathy.activity.SearchBeatsActivity", "searchBeatsActivity"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            // Needed for private fields; field.set with a null target works only because each
            // field is static.
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset to false so a value set during an earlier test does not carry over.
        com.ralrolia.telepathy.activity.CustomBeatsActivity.showClientDailyTarget = false;
    }

    /**
     * Puts a proxy in front of the sales server and points the app at it: each request gets the
     * answer that instead gives for it, or the server's own where that is null.
     */
    public static MockWebServer proxy(final SalesServer server, final Function<RecordedRequest, MockResponse> instead)
            throws Exception {
        // One client for all forwarded calls, captured by the dispatcher, which MockWebServer
        // calls on its own threads.
        final OkHttpClient http = new OkHttpClient();
        MockWebServer proxy = new MockWebServer();
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The instead function is asked first; when it returns null, the request is
                // forwarded to the server.
                MockResponse answer = instead.apply(request);
                if (answer != null) {
                    return answer;
                }
                // getPath includes the query string, so the server sees the same path and
                // parameters on its own port.
                Request.Builder call = new Request.Builder().url("http://127.0.0.1:" + server.port() + request.getPath());
                // Only Authorization is copied across; of the other headers, only Content-Type is
                // used, and only when there is a body.
                if (request.getHeader("Authorization") != null) {
                    call.header("Authorization", request.getHeader("Authorization"));
                }
                // Without a body the builder stays a GET; a request with a body keeps its method
                // and Content-Type.
                if (request.getBodySize() > 0) {
                    call.method(request.getMethod(), okhttp3.RequestBody.create(
                            okhttp3.MediaType.parse(request.getHeader("Content-Type")), request.getBody().readByteArray()));
                }
                // Only the status code and body text are passed back, and the real answer's
                // headers are dropped; a failed forward becomes an AssertionError on the
                // dispatcher's thread.
                try (okhttp3.Response real = http.newCall(call.build()).execute()) {
                    return new MockResponse().setResponseCode(real.code()).setBody(real.body().string());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        proxy.start();
        // Replaces the base URL that pointAt set, so requests made after this go through the proxy
        // instead of straight to the server.
        Constants.BASE_URL = proxy.url("/api/").toString();
        return proxy;
    }

    /** Location on in high accuracy, the app's permissions granted, a GPS fix at the given place. */
    public static void prepareDevice(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // High-accuracy mode matters because BeatPlanActivity prompts for location settings
        // otherwise, as BeatPlanActivityTest checks.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.CHANGE_WIFI_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix(lat, lng));
        // Builds a real LocationService and registers its binder, so a bindService call for that
        // component hands the app this instance's binder.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(new Intent()));
    }

    /** Logs in on the server directly, as an earlier session of the app did; returns the user's data. */
    public static Map<String, String> login(SalesServer server, String userId, String password) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, with the form fields written as its
        // body.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "login").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("userID=" + userId + "&password=" + password + "&mac=02:00:00:00:00:00")
                .getBytes(StandardCharsets.UTF_8));
        // Reading the input stream completes the request; the answer's response.data object
        // becomes a map of strings, and any key the server left out is simply absent.
        try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject body = new Gson().fromJson(in, JsonObject.class);
            return new Gson().fromJson(body.getAsJsonObject("response").get("data"),
                    new TypeToken<Map<String, String>>() { }.getType());
        }
    }

    /**
     * A GPS fix with 5 m accuracy, stamped with both the current wall-clock time and elapsed
     * realtime.
     */
    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Without it the platform drops a fix that comes sooner than a listener's interval.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Runs the main looper, with the network's answers, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because the servers answer on real threads; the
        // condition is checked only after each idle, so the looper always runs at least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background network threads time to post their results before the next idle.
            sleep(10);
        }
    }

    /** Runs the main looper until nothing new has come for a while, then moves the clock on. */
    public static void settle(Duration clock) {
        // Counts passes in a row where the looper had nothing waiting, and any pass that found
        // work resets the count; with 15 quiet passes 20 ms apart, it returns only after about 300
        // ms with no new tasks.
        int quiet = 0;
        while (quiet < 15) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            sleep(20);
        }
        // Then advances the looper's clock by the given duration, which runs any posted task whose
        // delay falls within it.
        shadowOf(Looper.getMainLooper()).idleFor(clock);
    }

    public static void settle() {
        settle(Duration.ZERO);
    }

    /** The activity the given one started last, created and resumed; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call for the same start returns
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent, such as a settings action, has no component and also gives null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so the returned screen
            // has its views laid out.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The latest dialog counts only while it is still showing; a dismissed one gives null.
     */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the app's alert shown last, or null when the latest dialog is not a showing alert. */
    public static String alert() {
        Dialog dialog = dialog();
        // Recognises the app's alert by its text_msg view; any other dialog yields null.
        return dialog == null || dialog.findViewById(R.id.text_msg) == null ? null
                : ((TextView) dialog.findViewById(R.id.text_msg)).getText().toString();
    }

    /**
     * Counts every dialog shown so far that is still showing, so stacked alerts give more than 1.
     */
    public static long dialogsShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    /**
     * Walks depth-first in child order; only visible views with non-empty text are gathered.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(View view, File file) throws Exception {
        // Each side is kept at least 1, because createBitmap throws for a zero width or height, as
        // for a view never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target folder if needed; PNG is lossless, so the quality argument has no
        // effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            // An interruption becomes an AssertionError, so callers need no checked exception.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
