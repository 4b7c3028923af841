/*
 * Drives the splash screen against the stub server's version check. With no newer version it waits
 * out a delay and opens login, or opens the beat plan for a stored user after saving products.
 * With a newer version it shows an update dialog. Cancelling that dialog closes the app for a
 * major update and carries on for a minor one. released rewrites the seed's version block and
 * restarts the stub server on it, so it must run before the splash is built. Further cases cover
 * an expired token and an error body from the version call.
 */
package com.ralrolia.telepathy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.SalesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /**
     * The most recently built splash, kept so assertions after a helper can inspect it.
     */
    private SplashActivity splash;

    private Intent startAndWait() {
        // The array lets the wait lambda keep the intent it found. Robolectric's
        // getNextStartedActivity consumes the intent it returns, so asking again would give null.
        final Intent[] next = new Intent[1];
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Reads the seed file as JSON and sets version.latest and version.major. It writes the result
     * to a temp file, then stops the running server and starts a new one from that file.
     */
    private void released(String version, boolean major) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedPath())),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("version").addProperty("latest", version);
        seed.getAsJsonObject("version").addProperty("major", major);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 lets the system pick a free port, so Host.pointAt must re-point the app at the
        // new server.
        server = SalesServer.start(0, file.getPath());
        Host.pointAt(server, otp);
    }

    private AlertDialog updateDialog() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the update dialog and requires its text to name version 2.2.0.
        Host.waitFor(() -> Host.dialog() != null);
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("A new version of the app is available : 2.2.0"));
        return dialog;
    }

    @Test
    public void noUpdateOpensLoginOnlyAfterTheSplashDelay() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Telepathy", ((TextView) splash.findViewById(R.id.splashscreen)).getText().toString());
        // A plain settle starts nothing; only after two more seconds of clock does login open and
        // the splash finish.
        Host.settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.settle(Duration.ofMillis(2000));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noUpdateForAStoredUserSavesTheProductsAndOpensTheBeatPlan() throws Exception {
        loggedInAs("FOS001", "fos@123");
        assertEquals(BeatPlanActivity.class.getName(), startAndWait().getComponent().getClassName());
        // Three stored categories show that the products fetched during start were saved to the
        // database.
        assertEquals(3, DatabaseHandler.getInstance(splash).getCategories().size());
    }

    @Test
    public void majorUpdateCancelClosesTheAppAndTheUpdatedBuildStartsWithoutAPrompt() throws Exception {
        released("2.2.0", true);
        loggedInAs("FOS001", "fos@123");
        // Cancelling a major update finishes the splash and starts nothing, even after three more
        // seconds.
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Setting the installed versionName to the released one means no update is found, so the
        // next start goes straight to the beat plan.
        shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName()).versionName = "2.2.0";
        assertEquals(BeatPlanActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void minorUpdateCancelGoesOnToTheBeatPlan() throws Exception {
        released("2.2.0", false);
        loggedInAs("FOS001", "fos@123");
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling a minor update finishes the splash and continues to the beat plan.
        Host.waitFor(() -> splash.isFinishing());
        assertEquals(BeatPlanActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredTokenClearsTheUserAndOpensLoginWithTheServersMessage() throws Exception {
        loggedInAs("FOS001", "fos@123");
        // With the token set to "expired", start opens login, the toast repeats the server's
        // message and the stored user id reads back as "".
        SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString(Constants.SHARED_PREF_KEY_LOGIN_TOKEN, "expired");
        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
        assertEquals("Invalid or expired token, please login again", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPrefUtils.getInstance(splash).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, ""));
    }

    @Test
    public void versionErrorBodyIsShownAndStartStops() throws Exception {
        MockWebServer mock = new MockWebServer();
        // A 503 with a JSON message is queued on a separate mock, and BASE_URL is pointed at it so
        // the version call hits that mock. The message must appear in a dialog and no activity may
        // start.
        mock.enqueue(new MockResponse().setResponseCode(503).setBody("{\"message\":\"Down for maintenance\"}"));
        Constants.BASE_URL = mock.url("/api/").toString();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> Host.dialog() != null);
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("Down for maintenance"));
        Host.settle(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        mock.shutdown();
    }
}
