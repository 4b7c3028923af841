/*
 * Checks the change-password screen: the local checks on its three fields, the server's message
 * for a wrong old password, and that after a change only the new password logs in. Each test logs
 * in, builds the screen into the shared field, and drives it through submit. Submit fills the
 * fields, clicks submit and settles. Requests are read back from the mock server by path.
 */
package com.ralrolia.telepathy.activity;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.SalesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordActivityTest extends AppTest {

    private ForgotPasswordActivity screen;

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void submit(String oldPassword, String newPassword, String confirm) {
        field(R.id.oldPasswordEditText).setText(oldPassword);
        field(R.id.newPasswordEditText).setText(newPassword);
        field(R.id.confirmPasswordEditText).setText(confirm);
        screen.findViewById(R.id.submit).performClick();
        Host.settle();
    }

    @Test
    public void checksRunInOrderBlankSameAsOldThenMismatchAndNothingIsSent() throws Exception {
        loggedInAs("FOS001", "fos@123");
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Checks stop at the first blank field: only that field gets an error, and no toast is
        // shown while any field is blank.
        submit("", "", "");
        assertNotNull(field(R.id.oldPasswordEditText).getError());
        assertNull(field(R.id.newPasswordEditText).getError());
        submit("fos@123", "", "");
        assertNotNull(field(R.id.newPasswordEditText).getError());
        assertNull(field(R.id.confirmPasswordEditText).getError());
        submit("fos@123", "fos@123", "");
        assertNotNull(field(R.id.confirmPasswordEditText).getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A new password equal to the old one is reported even with a mismatched confirm, so that
        // check runs before the mismatch check.
        submit("fos@123", "fos@123", "other");
        assertEquals("Choose Different Password than Old Password", ShadowToast.getTextOfLatestToast());
        submit("fos@123", "new@123", "new@124");
        assertEquals("New and Confirm Password not same", ShadowToast.getTextOfLatestToast());
        // None of the five submits reached user/password.
        assertTrue(server.received("user/password").isEmpty());
    }

    @Test
    public void wrongOldPasswordShowsTheServersErrorThenAChangeMakesLoginNeedTheNewPassword() throws Exception {
        loggedInAs("FOS001", "fos@123");
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // The wrong old password is sent and the server's message shown; the second submit then
        // changes the password.
        submit("fos@999", "new@123", "new@123");
        Host.waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        submit("fos@123", "new@123", "new@123");
        Host.waitFor(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Index 1 is the second request, the successful one; its body holds only the old and new
        // password, in that order.
        JsonObject sent = server.received("user/password").get(1);
        assertEquals("{\"old_password\":\"fos@123\",\"new_password\":\"new@123\"}", sent.toString());
        SalesService api = ApiClient.getInstance(screen);
        // On direct login calls the old password is refused and the new one accepted.
        assertFalse(api.loginUser("FOS001", "fos@123", "02:00:00:00:00:00").execute().isSuccessful());
        assertTrue(api.loginUser("FOS001", "new@123", "02:00:00:00:00:00").execute().isSuccessful());
    }
}
