/*
 * Checks login failures and what a login without the checkbox stores. logIn builds a fresh screen
 * for each attempt, enters the credentials, clicks login without touching the checkbox and
 * settles. stored reads shared preferences, with "" for a missing key. The mock server records
 * each login request, so the tests can show that nothing was sent or read the body that was.
 */
package com.ralrolia.telepathy.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginErrorsTest extends AppTest {

    /**
     * Replaced by each logIn call; stored and the assertions use the latest screen.
     */
    private LoginActivity login;

    private void logIn(String userId, String password) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(userId);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        Host.settle(Duration.ofSeconds(1));
    }

    private String stored(String key) {
        return SharedPrefUtils.getInstance(login).getString(key, "");
    }

    @Test
    public void noConnectionOrABlankPasswordIsToldAndNothingIsSent() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline attempt; a null
        // active network makes the device look offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        logIn("FOS001", "fos@123");
        // Offline, the connection toast is shown.
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        // A password of one space counts as blank and gets a field error; the extra two seconds
        // give any request time to arrive before the server is checked for none.
        logIn("FOS001", " ");
        Host.settle(Duration.ofSeconds(2));
        assertNotNull(((EditText) login.findViewById(R.id.passwordEditText)).getError());
        assertTrue(server.received("login").isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        logIn("FOS001", "wrong");
        // Waits until the login request has arrived and a dialog shows the server's "Invalid
        // credentials" text.
        Host.waitFor(() -> !server.received("login").isEmpty() && Host.dialog() != null
                && Host.texts(Host.dialog().getWindow().getDecorView()).contains("Invalid credentials"));
        // No token is stored after the refused login.
        assertEquals("", stored(Constants.SHARED_PREF_KEY_LOGIN_TOKEN));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithoutRememberMeStoresAllButTheUserIdSavesProductsAndOpensTheBeatPlan() {
        logIn("FOS001", "fos@123");
        final Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(BeatPlanActivity.class.getName(), next[0].getComponent().getClassName());
        JsonObject sent = server.received("login").get(0);
        assertEquals("FOS001", sent.get("userID").getAsString());
        assertEquals("fos@123", sent.get("password").getAsString());
        // The request carries a non-empty mac field next to the user id and password.
        assertFalse(sent.get("mac").getAsString().isEmpty());
        // Without the checkbox the user id stays empty, while name, token, user type and report
        // flag are stored.
        assertEquals("", stored(Constants.SHARED_PREF_KEY_LOGIN_USERID));
        assertEquals("Ravi Kumar", stored(Constants.SHARED_PREF_KEY_LOGIN_USERNAME));
        assertFalse(stored(Constants.SHARED_PREF_KEY_LOGIN_TOKEN).isEmpty());
        assertEquals("FOS", stored(Constants.SHARED_PREF_KEY_USER_TYPE));
        assertEquals("true", stored(Constants.SHARED_PREF_KEY_REPORT));
        // Three categories are in the local database after login.
        assertEquals(3, DatabaseHandler.getInstance(login).getCategories().size());
    }
}
