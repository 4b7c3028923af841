/*
 * Logs in through the login screen with the checkbox clicked, then checks that the beat plan opens
 * with ten shops, that the user id is kept in shared preferences and that a dialog is showing.
 */
package com.ralrolia.telepathy.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginOpensTheBeatPlanWithTheUsersShops() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("FOS001");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("fos@123");
        // The checkbox is clicked here; LoginErrorsTest leaves it unclicked and finds the stored
        // user id empty.
        login.findViewById(R.id.checkbox_text).performClick();
        login.findViewById(R.id.buttonLogin).performClick();
        Host.settle(Duration.ofSeconds(1));
        final BeatPlanActivity[] beats = new BeatPlanActivity[1];
        // The one-element array lets the lambda store the activity it found, since captured locals
        // must be effectively final.
        Host.waitFor(() -> (beats[0] = Host.next(login)) != null);
        final RecyclerView list = beats[0].findViewById(R.id.recycler_shop_list);
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("FOS001", SharedPrefUtils.getInstance(login).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, ""));
        assertNotNull(Host.dialog());
    }
}
