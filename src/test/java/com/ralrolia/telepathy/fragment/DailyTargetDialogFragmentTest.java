/*
 * Opens the beat plan as different users and reads the daily target dialog that setup shows. It
 * checks that a FOS user and a team-lead user each see their own KPI list, and that the dialog's
 * submit button dismisses it.
 */
package com.ralrolia.telepathy.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatPlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DailyTargetDialogFragmentTest extends AppTest {

    /**
     * The helper logs in, builds the activity, waits for the dialog's progress view to hide,
     * collects every text and only then presses the button. The texts are collected first because
     * the click closes the dialog.
     */
    private List<String> targetsShownTo(String userId, String password) throws Exception {
        loggedInAs(userId, password);
        BeatPlanActivity beats = Robolectric.buildActivity(BeatPlanActivity.class).setup().get();
        // The fragment is looked up by this tag, so the activity must add the dialog under exactly
        // this tag during setup.
        DialogFragment fragment = (DialogFragment) beats.getFragmentManager().findFragmentByTag("DailyTargetDialogFragment");
        final View view = fragment.getView();
        Host.waitFor(() -> view.findViewById(R.id.progress).getVisibility() == View.GONE);
        Host.settle();
        List<String> texts = Host.texts(view);
        // The dialog is kept before the click so that isShowing can be checked on the same object
        // after it is dismissed.
        Dialog dialog = fragment.getDialog();
        view.findViewById(R.id.buttonSubmitDetails).performClick();
        Host.settle();
        assertFalse(dialog.isShowing());
        return texts;
    }

    @Test
    public void dailyTargetsAreTheFosOrTeamLeadTargetsByUserTypeAndOkClosesThem() throws Exception {
        List<String> fos = targetsShownTo("FOS001", "fos@123");
        assertTrue(fos.containsAll(Arrays.asList("Order Value", "50000", "Orders", "40", "Collection", "30000")));
        // Stock Updates appears only in the team-lead list.
        assertFalse(fos.contains("Stock Updates"));
        assertTrue(targetsShownTo("TL001", "tl@123").containsAll(Arrays.asList("Order Value", "150000", "Stock Updates", "30")));
    }
}
