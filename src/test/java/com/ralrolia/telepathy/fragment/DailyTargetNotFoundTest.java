/*
 * For a user with no targets, the daily target dialog hides its list and shows the noDataFound
 * message, whose text is the server's reply.
 */
package com.ralrolia.telepathy.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class DailyTargetNotFoundTest extends AppTest {

    @Test
    public void dailyTargetDialogShowsTheServersMessageForAUserWithNoTargets() throws Exception {
        loggedInAs("FOS002", "fos2@123");
        BeatPlanActivity beats = Robolectric.buildActivity(BeatPlanActivity.class).setup().get();
        final View dialog = beats.getFragmentManager().findFragmentByTag("DailyTargetDialogFragment").getView();
        final TextView message = dialog.findViewById(R.id.noDataFound);
        // Waiting on the message becoming visible marks the end of the empty-result path.
        Host.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No targets set", message.getText().toString());
        // The list is hidden while the message is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.my_recycler_view).getVisibility());
    }
}
