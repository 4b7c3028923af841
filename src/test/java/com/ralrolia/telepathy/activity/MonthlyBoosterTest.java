/*
 * Checks that the booster screen shows the signed-in user's booster rows under a toolbar titled
 * Booster, and shows the server's own message for a user with no plan. It reuses the row and
 * message helpers from MonthlyIncentivePlanTest.
 */
package com.ralrolia.telepathy.activity;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MonthlyBoosterTest extends AppTest {

    @Test
    public void showsBoosterRowsOrTheServersMessageForAUserWithNoPlan() throws Exception {
        loggedInAs("FOS001", "fos@123");
        MonthlyBooster booster = Robolectric.buildActivity(MonthlyBooster.class).setup().get();
        // rows(booster, 2) waits for the header plus two rows; the second row carries only two
        // texts, not four.
        assertEquals(asList(asList("Recharge", "100", "100%", "1000"), asList("New Outlet", "250")),
                MonthlyIncentivePlanTest.rows(booster, 2));
        assertTrue(Host.texts(booster.findViewById(R.id.titleToolBar)).contains("Booster"));

        loggedInAs("FOS002", "fos2@123");
        assertEquals("No booster plan this month",
                MonthlyIncentivePlanTest.message(Robolectric.buildActivity(MonthlyBooster.class).setup().get()));
    }
}
