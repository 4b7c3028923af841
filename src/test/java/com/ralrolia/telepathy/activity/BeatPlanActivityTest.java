/*
 * Checks the beat plan screen's shop list: paging with retries, text filtering and the empty
 * state. It also covers the location checks that come before location logging, the overflow menu
 * with logout, and syncing transactions kept offline. Tests log in through AppTest, open the
 * screen with a helper that waits until either the list adapter or the empty view is there, and
 * read the private popup menu by reflection. Server side effects are checked through what
 * SalesServer recorded.
 */
package com.ralrolia.telepathy.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.OfflineTransactionModel;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeatPlanActivityTest extends AppTest {

    /**
     * The Robolectric application, used for system services, preferences and the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Takes a controller so a test can keep it and drive pause and resume later.
     */
    private BeatPlanActivity open(ActivityController<BeatPlanActivity> controller) {
        final BeatPlanActivity beats = controller.setup().get();
        final RecyclerView list = beats.findViewById(R.id.recycler_shop_list);
        // Either an adapter or a visible empty view means the first answer has been handled.
        Host.waitFor(() -> list.getAdapter() != null || beats.findViewById(R.id.emptyData).getVisibility() == View.VISIBLE);
        Host.settle();
        return beats;
    }

    private BeatPlanActivity open() {
        return open(Robolectric.buildActivity(BeatPlanActivity.class));
    }

    /**
     * Throws if the adapter is not yet set, so it is used only after open.
     */
    private int rows(BeatPlanActivity beats) {
        return ((RecyclerView) beats.findViewById(R.id.recycler_shop_list)).getAdapter().getItemCount();
    }

    /**
     * Item 0 means only open and check the popup; any other id also clicks that item's view.
     */
    private PopupWindow menu(BeatPlanActivity beats, int item) throws Exception {
        beats.findViewById(R.id.menuButton).performClick();
        Field field = BeatPlanActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(beats);
        assertTrue(popup.isShowing());
        if (item != 0) {
            popup.getContentView().findViewById(item).performClick();
        }
        return popup;
    }

    private String started(BeatPlanActivity beats) {
        Intent intent = shadowOf(beats).getNextStartedActivity();
        // Gives the short class name for an explicit start, the action for an implicit one such as
        // a settings screen, or null for none; each call consumes the started intent.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    @Test
    public void beatPlanShowsTheFirstPageWithTheVisitedCountAndStartsLocationLogging() throws Exception {
        loggedInAs("FOS001", "fos@123");
        // After this single order, the screen must count one visit and show the visited mark on
        // row 2 but not on row 0.
        ApiClient.getInstance(app).sendTransactionToServer(RequestBody.create(MediaType.parse("application/json"),
                "{\"type\":\"ORDER\",\"client_id\":\"3\"}")).execute();
        BeatPlanActivity beats = open();
        RecyclerView list = beats.findViewById(R.id.recycler_shop_list);
        assertEquals(10, rows(beats));
        assertEquals("(1)", ((TextView) beats.findViewById(R.id.totalBeats)).getText().toString());
        assertTrue(Host.texts(list).containsAll(Arrays.asList("Sri Ganesh Mobiles", "Imran Khan", "8 Church Street, Bengaluru")));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.visited).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visited).getVisibility());
        assertEquals(View.VISIBLE, beats.findViewById(R.id.dashboardButton).getVisibility());
        // A non-null static field shows the screen has bound LocationService.
        assertNotNull(BeatPlanActivity.locationService);
        // A new fix followed by 5 s of looper time must make the service send exactly one location
        // update carrying the user id and latitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(Host.fix(12.97, 77.59));
        Host.settle(Duration.ofSeconds(5));
        Host.waitFor(() -> server.received("updatelocation.php").size() == 1);
        assertEquals("FOS001", server.received("updatelocation.php").get(0).get("user_id").getAsString());
        assertEquals("12.97", server.received("updatelocation.php").get(0).get("latitude").getAsString());
    }

    @Test
    public void nextPageLoadsNearTheEndOnceAtATimeRetriesAFailedPageAndStopsAfterAnEmptyPage() throws Exception {
        final List<String> pages = new ArrayList<>();
        final MockResponse[] fail = {null};
        // Records the page parameter of each beatplan request and answers once with fail[0], then
        // clears it, so later requests are forwarded.
        MockWebServer proxy = Host.proxy(server, request -> {
            if (request.getPath().contains("beatplan")) {
                pages.add(request.getRequestUrl().queryParameter("page"));
                MockResponse answer = fail[0];
                fail[0] = null;
                return answer;
            }
            return null;
        });
        loggedInAs("FOS001", "fos@123");
        BeatPlanActivity beats = open();
        RecyclerView list = beats.findViewById(R.id.recycler_shop_list);
        assertEquals(10, rows(beats));
        // A non-JSON body for page 2 must leave 10 rows and show the generic error.
        fail[0] = new MockResponse().setBody("<html>Bad gateway</html>");
        list.scrollBy(0, 10000);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> pages.size() == 2);
        Host.settle();
        assertEquals(10, rows(beats));
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("Something went wrong. Please try again"));
        // Small scrolls up and down ask for page 2 again; forwarded this time, it adds 2 rows.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> rows(beats) == 12);
        // Page 3 answers with a failed status, after which the progress bar must be hidden.
        fail[0] = new MockResponse().setBody("{\"response\":{\"status\":\"failed\",\"message\":\"Try later\"}}");
        list.scrollBy(0, 10000);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> pages.size() == 4);
        Host.settle();
        assertEquals(View.GONE, beats.findViewById(R.id.progressBar).getVisibility());
        // Page 3 is asked for once more and, forwarded, adds no rows.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> pages.size() == 5);
        Host.settle();
        // After that page no further scroll makes a request, so the recorded pages end 1, 2, 2, 3,
        // 3.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        Host.settle(Duration.ofSeconds(2));
        Host.settle();
        assertEquals(Arrays.asList("1", "2", "2", "3", "3"), pages);
        assertEquals(12, rows(beats));
        proxy.shutdown();
    }

    @Test
    public void textFilterKeepsShopsMatchingNameOwnerOrAddressAndClearRestoresAll() throws Exception {
        loggedInAs("FOS001", "fos@123");
        final BeatPlanActivity beats = open();
        EditText search = beats.findViewById(R.id.searchView);
        // Each query is paired with the row count it must leave; matching ignores case and covers
        // name, owner and address.
        for (String[] query : new String[][]{{"TELECOM", "2"}, {"khan", "1"}, {"bengaluru", "6"}, {"zzz", "0"}}) {
            search.setText(query[0]);
            Host.waitFor(() -> rows(beats) == Integer.parseInt(query[1]));
        }
        // performFiltering is invoked directly by reflection; the next assertion records that the
        // row count reads 0 right after this call.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(((Filterable) ((RecyclerView) beats.findViewById(R.id.recycler_shop_list)).getAdapter()).getFilter(), "Imran");
        assertEquals(0, rows(beats));
        // Typing the same text through the normal path then yields the one matching shop.
        search.setText("Imran");
        Host.waitFor(() -> rows(beats) == 1);
        Host.settle();
        assertTrue(Host.texts(beats.findViewById(R.id.recycler_shop_list)).contains("City Mobile Point"));
        // Clear must empty the search field and bring back all 10 rows.
        beats.findViewById(R.id.button_clear_filter).performClick();
        Host.waitFor(() -> rows(beats) == 10);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void emptyBeatPlanShowsTheEmptyStateAndReportFlagFalseHidesTheDashboard() throws Exception {
        // Gives this user an empty beatplan array on the server before logging in.
        server.user("FOS002").add("beatplan", new JsonArray());
        loggedInAs("FOS002", "fos2@123");
        BeatPlanActivity beats = open();
        assertEquals(View.VISIBLE, beats.findViewById(R.id.emptyData).getVisibility());
        // With the empty state the new-shop button is hidden, and this user's report flag hides
        // the dashboard button.
        assertEquals(View.GONE, beats.findViewById(R.id.newShopButton).getVisibility());
        assertEquals(View.GONE, beats.findViewById(R.id.dashboardButton).getVisibility());
        beats.findViewById(R.id.addBeatPlanButton).performClick();
        assertEquals(".activity.CustomBeatsActivity", started(beats));
    }

    @Test
    public void locationServiceStartsOnlyWithHighAccuracyGpsAndTheLocationPermission() throws Exception {
        loggedInAs("FOS001", "fos@123");
        // Battery-saving mode and a denied permission: the screen must prompt for settings first
        // and not request the permission yet.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BeatPlanActivity> controller = Robolectric.buildActivity(BeatPlanActivity.class);
        BeatPlanActivity beats = open(controller);
        AlertDialog gps = null;
        // The last AlertDialog shown is taken as the settings prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                gps = (AlertDialog) dialog;
            }
        }
        assertTrue(gps.isShowing());
        assertTrue(Host.texts(gps.getWindow().getDecorView()).contains("Location not enabled or not in HIGH ACCURACY MODE. Go to settings?"));
        assertNull(shadowOf(beats).getLastRequestedPermission());
        // Accepting opens the system location settings through an implicit intent.
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(beats));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Pause and resume repeat the check: with high accuracy now on, the permission is
        // requested, but no service is bound while it is still denied.
        controller.pause().resume();
        Host.settle();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(beats).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(BeatPlanActivity.locationService);
        // Once the permission is granted, the next resume binds the service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume();
        Host.settle();
        assertNotNull(BeatPlanActivity.locationService);
    }

    @Test
    public void overflowMenuOpensEachScreenAndLogoutAfterConfirmingClearsTheUser() throws Exception {
        loggedInAs("FOS001", "fos@123");
        BeatPlanActivity beats = open();
        assertEquals(View.GONE, menu(beats, 0).getContentView().findViewById(R.id.layout_my_team).getVisibility());
        Object[][] items = {{R.id.layout_my_transactions, ".activity.AllTransactionActivity"},
                {R.id.layout_incentive, ".activity.MonthlyIncentivePlan"}, {R.id.layout_booster, ".activity.MonthlyBooster"},
                {R.id.layout_change_Password, ".activity.ForgotPasswordActivity"}};
        // Each item must close the popup and start its own screen.
        for (Object[] item : items) {
            assertFalse(menu(beats, (Integer) item[0]).isShowing());
            assertEquals(item[1], started(beats));
        }
        // Without a network, My transactions closes the menu but starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(menu(beats, R.id.layout_my_transactions).isShowing());
        assertNull(started(beats));
        menu(beats, R.id.layout_logout);
        Dialog confirm = Host.dialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("Do you want to logout?"));
        // No keeps the stored user id; Yes, below, clears it, starts login and finishes the
        // screen.
        confirm.findViewById(R.id.text_no).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("FOS001", SharedPrefUtils.getInstance(app).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, ""));
        menu(beats, R.id.layout_logout);
        Host.dialog().findViewById(R.id.text_yes).performClick();
        assertEquals("", SharedPrefUtils.getInstance(app).getString(Constants.SHARED_PREF_KEY_LOGIN_USERID, "x"));
        assertEquals(".activity.LoginActivity", started(beats));
        assertTrue(beats.isFinishing());
    }

    @Test
    public void overflowMenuShowsMyTeamToATeamLead() throws Exception {
        // A team lead sees My team, and clicking it opens the team screen.
        loggedInAs("TL001", "tl@123");
        BeatPlanActivity beats = open();
        assertEquals(View.VISIBLE, menu(beats, R.id.layout_my_team).getContentView().findViewById(R.id.layout_my_team).getVisibility());
        assertEquals(".activity.MyTeamActivity", started(beats));
    }

    @Test
    public void syncSendsEachOfflineTransactionAndDeletesOnlyThoseTheServerTook() throws Exception {
        loggedInAs("FOS001", "fos@123");
        BeatPlanActivity beats = open();
        // With an empty offline table, sync only shows a toast.
        menu(beats, R.id.layout_sync_offline);
        assertEquals("No offline data to sync", ShadowToast.getTextOfLatestToast());
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        // Two stored transactions: the server must take the first and refuse the one for client
        // 99, so exactly one row remains.
        db.saveOfflineTransaction(new JSONObject("{\"type\":\"ORDER\",\"client_id\":\"2\",\"amount\":\"500\"}"));
        db.saveOfflineTransaction(new JSONObject("{\"type\":\"ORDER\",\"client_id\":\"99\"}"));
        menu(beats, R.id.layout_sync_offline);
        // Both are sent, and only the one the server took is deleted.
        Host.waitFor(() -> server.received("transaction").size() == 2 && db.getOfflineTransaction().size() == 1);
        Host.settle();
        assertEquals(1, server.transactions().size());
        assertEquals("500", server.transactions().get(0).get("amount").getAsString());
        List<OfflineTransactionModel> left = db.getOfflineTransaction();
        assertEquals("99", new JSONObject(left.get(0).getTransaction()).getString("client_id"));
        // Offline, sync sends nothing, so the request count stays at 2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(beats, R.id.layout_sync_offline);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.received("transaction").size());
    }
}
