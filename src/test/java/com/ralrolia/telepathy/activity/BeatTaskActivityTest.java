/*
 * Drives the client list into a shop's task screen and checks the shop name, its four tab titles
 * and the daily target dialog that opens over it. The helper clicks a row and takes the started
 * task activity. It looks up the target dialog and returns it only once the dialog's progress view
 * is GONE, so callers read loaded content. The test opens one client with targets and one without,
 * then confirms that a shop opened after the beat plan gets no such dialog.
 */
package com.ralrolia.telepathy.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.fragment.ShopTaskBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BeatTaskActivityTest extends ShopTaskBase {

    /** Opens the client at the position of the client list; returns the target dialog over its tasks. */
    private static Dialog openClient(CustomBeatsActivity clients, int position, String name) {
        RecyclerView list = clients.findViewById(R.id.recycler_shop_list);
        Host.waitFor(() -> list.getAdapter() != null);
        Host.settle();
        // The view holder is null for a row that is not laid out yet, so the list is settled after
        // its adapter appears and before the row is clicked.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        BeatTaskActivity task = Host.next(clients);
        assertEquals(name, ((TextView) task.findViewById(R.id.shopName)).getText().toString());
        TabLayout tabs = task.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // List.toString joins the titles as "[a, b]", so this one comparison checks the count,
        // text and order of the tabs.
        assertEquals("[Order, Payment, Stock, Report]", titles.toString());
        Host.settle();
        // The fragment is found by tag in the framework fragment manager, hence the android.app
        // DialogFragment cast.
        Dialog target = ((DialogFragment) task.getFragmentManager().findFragmentByTag("ClientDailyTargetDialogFragment")).getDialog();
        Host.waitFor(() -> target.findViewById(R.id.progress).getVisibility() == View.GONE);
        return target;
    }

    @Test
    public void shopFromTheClientListShowsItsFourTabsAndTheClientsDailyTargetOrTheServersMessage() throws Exception {
        loggedInAs("FOS001", "fos@123");
        CustomBeatsActivity clients = Robolectric.buildActivity(CustomBeatsActivity.class).setup().get();
        Dialog target = openClient(clients, 0, "Sri Ganesh Mobiles");
        assertTrue(Host.texts(target.getWindow().getDecorView()).containsAll(Arrays.asList("Order Value", "10000", "Collection", "8000")));
        Dialog none = openClient(clients, 3, "Balaji Electronics");
        assertEquals("No targets set", ((TextView) none.findViewById(R.id.noDataFound)).getText().toString());

        // After the beat plan is built, a shop opened through openShop has no fragment under that
        // tag, so the dialog appears only on the client-list path.
        Robolectric.buildActivity(BeatPlanActivity.class).setup();
        assertNull(openShop("1").getFragmentManager().findFragmentByTag("ClientDailyTargetDialogFragment"));
    }
}
