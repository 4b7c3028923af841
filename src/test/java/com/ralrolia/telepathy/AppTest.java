/*
 * Gives each Robolectric test a fresh SalesServer and OtpServer, points the app at them and
 * prepares the device at SHOP_1 before the test, then stops both servers after it. Subclasses can
 * override seedPath to start the sales server from other data. They can call loggedInAs to put a
 * session into shared preferences the way a completed login does, so screens open as that user
 * without passing through the login screen.
 */
package com.ralrolia.telepathy;

import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubserver.OtpServer;
import stubserver.SalesServer;

/** Base of the app's tests: fresh stand-in servers and a prepared device for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected SalesServer server;
    protected OtpServer otp;

    @Before
    public void startHost() throws Exception {
        server = SalesServer.start(0, seedPath());
        otp = OtpServer.start(0);
        // pointAt must follow both starts because it reads their base URLs; it also clears the
        // app's cached singletons, so nothing built against an earlier test's servers is reused.
        Host.pointAt(server, otp);
        Host.prepareDevice(Host.SHOP_1[0], Host.SHOP_1[1]);
    }

    /**
     * Called once per test from startHost, before the sales server starts.
     */
    protected String seedPath() throws Exception {
        return "stubs/server/seed.json";
    }

    @After
    public void stopHost() {
        server.stop();
        otp.stop();
    }

    /** Stores what LoginActivity stores after the server has accepted the user. */
    protected void loggedInAs(String userId, String password) throws Exception {
        // Host.login talks to the server over HTTP directly, so this works before any activity
        // exists; each value goes into the preference key the app reads it from.
        Map<String, String> data = Host.login(server, userId, password);
        SharedPrefUtils prefs = SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString(Constants.SHARED_PREF_KEY_LOGIN_USERID, data.get("user_id"));
        prefs.putString(Constants.SHARED_PREF_KEY_LOGIN_USERNAME, data.get("user_name"));
        prefs.putString(Constants.SHARED_PREF_KEY_LOGIN_TOKEN, data.get("token"));
        prefs.putString(Constants.SHARED_PREF_KEY_REPORT, data.get("is_reports"));
        prefs.putString(Constants.SHARED_PREF_KEY_USER_TYPE, data.get("type"));
    }
}
