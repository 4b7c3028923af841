/*
 * Checks the incentive-plan screen in both outcomes. A user with a plan sees rows of plan data,
 * and a user without one sees a message in place of the scrolling list. The two static helpers are
 * shared with MonthlyBoosterTest, which passes its own screen, so they accept any MainActivity.
 */
package com.ralrolia.telepathy.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class MonthlyIncentivePlanTest extends AppTest {

    /** The rows under the column header, once the plan has come. */
    static List<List<String>> rows(MainActivity activity, int count) {
        final LinearLayout base = activity.findViewById(R.id.layout_base);
        // Child 0 of the base layout is the column header, so count rows means count + 1 children.
        // Waiting on that exact number lets the asynchronous load finish before reading, and the
        // loop starts at 1 to skip the header.
        Host.waitFor(() -> base.getChildCount() == count + 1);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 1; i < base.getChildCount(); i++) {
            rows.add(Host.texts(base.getChildAt(i)));
        }
        return rows;
    }

    /** The message shown in place of the plan. */
    static String message(MainActivity activity) {
        final TextView empty = activity.findViewById(R.id.emptyTextView);
        // Waits for the empty view to become visible and also requires the scroll view to be gone,
        // so a screen showing both the message and the plan fails.
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        return empty.getText().toString();
    }

    @Test
    public void showsPlanRowsOrTheServersMessageForAUserWithNoPlan() throws Exception {
        // FOS001 has two product rows plus a total row, so three rows are awaited.
        loggedInAs("FOS001", "fos@123");
        assertEquals(asList(asList("JioFi", "20", "80%", "2000"), asList("Phones", "15", "90%", "1500"),
                asList("Total Payout", "3500")),
                rows(Robolectric.buildActivity(MonthlyIncentivePlan.class).setup().get(), 3));

        // Switching to FOS002 before building a fresh screen makes the same request return the
        // server's text instead of rows.
        loggedInAs("FOS002", "fos2@123");
        assertEquals("No incentive plan this month",
                message(Robolectric.buildActivity(MonthlyIncentivePlan.class).setup().get()));
    }
}
