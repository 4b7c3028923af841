/*
 * Exercises the team-leader screens: the member list, a member's details with their shops, the
 * report opened from those details, and the transactions at one shop. The helpers chain together.
 * list waits for an adapter with the expected item count, open clicks a row and returns the
 * started activity, and member combines both for the team list. The second test routes calls
 * through a proxy that can turn transaction requests into failures. It uses that to check error
 * and empty views, a refused request, an expired token and a field user with no team.
 */
package com.ralrolia.telepathy.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyTeamActivityTest extends AppTest {

    /**
     * Waits until the adapter exists and holds exactly count items, then settles so rows are laid
     * out and view holders can be found by position.
     */
    static RecyclerView list(MainActivity activity, int id, int count) {
        final RecyclerView list = activity.findViewById(id);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        Host.settle();
        return list;
    }

    /**
     * Clicks the row's item view; Host.next returns the activity started from the list's context,
     * typed as whatever the caller assigns.
     */
    static <T extends MainActivity> T open(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Host.next((MainActivity) list.getContext());
    }

    /**
     * Opens the team list as the current user, waits for its two members and opens the one at
     * position.
     */
    static MyTeamDetailsActivity member(int position) {
        MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        return open(list(team, R.id.myTeamListRecyclerView, 2), position);
    }

    @Test
    public void teamLeaderSeesMembersTheirShopsReportAndTransactionsAtAShop() throws Exception {
        loggedInAs("FOS001", "fos@123");
        // The order and cheque bodies from AllTransactionActivityTest are posted with every quoted
        // '1' turned into '2'. The stock body goes as is, plus an empty stock entry for client 4,
        // all before switching to the team leader.
        AllTransactionActivityTest.post(AllTransactionActivityTest.ORDER.replace("'1'", "'2'"));
        AllTransactionActivityTest.post(AllTransactionActivityTest.CHEQUE.replace("'1'", "'2'"));
        AllTransactionActivityTest.post(AllTransactionActivityTest.STOCK);
        AllTransactionActivityTest.post("{'client_id':'4','type':'STOCK','latitude':12.98,'longitude':77.5946,'data':[]}");
        loggedInAs("TL001", "tl@123");
        MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        RecyclerView members = list(team, R.id.myTeamListRecyclerView, 2);
        assertEquals(Arrays.asList("Ravi Kumar"), Host.texts(members.getChildAt(0)));
        assertEquals(Arrays.asList("Suresh Babu"), Host.texts(members.getChildAt(1)));

        MyTeamDetailsActivity ravi = open(members, 0);
        assertEquals("Ravi Kumar", ((TextView) ravi.findViewById(R.id.userName)).getText().toString());
        // Ravi has twelve shops. Row 1 is Lakshmi Telecom, visited with a visit time but no
        // deviation, and row 2 is not visited.
        RecyclerView shops = list(ravi, R.id.myTeamListRecyclerView, 12);
        List<String> visited = Host.texts(shops.getChildAt(1));
        assertTrue(visited.containsAll(Arrays.asList("Lakshmi Telecom", "Visited", "Visited at")));
        assertFalse(visited.contains("Deviation"));
        assertFalse(Host.texts(shops.getChildAt(2)).contains("Visited"));
        // Binds the holder that last showed the unvisited row 2 to item 3, checking that a reused
        // holder then shows both the visit time and the deviation.
        RecyclerView.ViewHolder reused = shops.findViewHolderForAdapterPosition(2);
        shops.getAdapter().onBindViewHolder(reused, 3);
        assertTrue(Host.texts(reused.itemView).containsAll(Arrays.asList("Visited at", "Deviation")));

        ravi.findViewById(R.id.fosReport).performClick();
        // The report button starts a dashboard whose tab titles DashboardActivityTest.tabs checks.
        DashboardActivityTest.tabs(Host.next(ravi), "Order Value", "Orders", "Collection");

        // Opening shop row 1 lists its two transactions: the cheque payment first, then the new
        // order.
        RecyclerView txns = list(open(shops, 1), R.id.orderRecyclerView, 2);
        assertTrue(Host.texts(txns.getChildAt(0)).containsAll(Arrays.asList("Payment", "CHEQUE", "Lakshmi Telecom")));
        assertTrue(Host.texts(txns.getChildAt(1)).containsAll(Arrays.asList("New Order", "Lakshmi Telecom")));

        // performFiltering is protected, so it is called through reflection. Calling it alone must
        // leave the adapter at 12 items, since computing a result does not change the list. Only
        // filter(), which publishes asynchronously, narrows it to the one match for the lower-case
        // query.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        Filter filter = ((Filterable) shops.getAdapter()).getFilter();
        filtering.invoke(filter, "lakshmi");
        assertEquals(12, shops.getAdapter().getItemCount());
        filter.filter("lakshmi");
        Host.waitFor(() -> shops.getAdapter().getItemCount() == 1);
    }

    @Test
    public void memberWithNoReportOrTransactionsShowsErrorAndEmptyViewsRefusalsAreToldAndFosGetsTheTeamError() throws Exception {
        // A one-element array lets the lambda read a flag that is changed later. The proxy answers
        // transaction requests with a fail status only while the flag is set, and returns null
        // otherwise.
        final boolean[] refuse = {false};
        MockWebServer proxy = Host.proxy(server, request -> refuse[0] && request.getPath().startsWith("/api/transaction/")
                ? new MockResponse().setBody("{\"response\":{\"status\":\"fail\"}}") : null);
        loggedInAs("TL001", "tl@123");
        MyTeamDetailsActivity suresh = member(1);
        // Suresh has three shops and no report, so the report screen shows its error view.
        RecyclerView shops = list(suresh, R.id.myTeamListRecyclerView, 3);
        suresh.findViewById(R.id.fosReport).performClick();
        final View error = Host.next(suresh).findViewById(R.id.error);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // With the flag off, his first shop has no transactions and shows the empty view. With it
        // on, reopening the shop must raise exactly one alert with the generic error.
        final View empty = open(shops, 0).findViewById(R.id.emptyData);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        refuse[0] = true;
        open(shops, 0);
        Host.waitFor(() -> "Something went wrong. Please try again".equals(Host.alert()));
        assertEquals(1, Host.dialogsShowing());
        Host.dialog().dismiss();
        // With "expired" stored as the login token, rebuilding the details screen from its own
        // intent brings the log-in-again alert.
        SharedPrefUtils.getInstance(suresh).putString(Constants.SHARED_PREF_KEY_LOGIN_TOKEN, "expired");
        Robolectric.buildActivity(MyTeamDetailsActivity.class, suresh.getIntent()).setup();
        Host.waitFor(() -> "Invalid or expired token, please login again".equals(Host.alert()));
        Host.dialog().dismiss();

        // A field user has no team, so the team screen alerts "No team members".
        loggedInAs("FOS001", "fos@123");
        Robolectric.buildActivity(MyTeamActivity.class).setup();
        Host.waitFor(() -> Host.alert() != null);
        assertEquals("No team members", Host.alert());
        proxy.shutdown();
    }
}
