/*
 * Checks the transaction list screen against the SalesServer. It covers the rows for payments,
 * orders and stock updates, paging on scroll, and the details screen. It also covers how a refused
 * page, an expired token, an empty list and a missing connection are shown. Each test first posts
 * transactions as the logged-in user through the app's own ApiClient, then opens the screen and
 * waits on the adapter and the looper before asserting on visible texts.
 */
package com.ralrolia.telepathy.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrolia.telepathy.AppTest;
import com.ralrolia.telepathy.Host;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AllTransactionActivityTest extends AppTest {

    /**
     * Single quotes keep these readable here; post swaps them for double quotes before sending.
     */
    static final String CHEQUE = "{'client_id':'1','product_id':'101','type':'PAYMENT','mode':'CHEQUE','amount':'5000',"
            + "'ref_num':'778899','date':'2024-05-02','bank':'SBI'}";
    static final String ORDER = "{'client_id':'1','type':'ORDER','data':[{'product_id':'103','quantity':'2','amount':'5998',"
            + "'comments':'urgent'}]}";
    static final String STOCK = "{'client_id':'1','type':'STOCK','data':[{'product_id':'101','type':'DEVICE','value':'5'}]}";

    /** Sends a transaction as the shop task forms do, with the stored login. */
    static void post(String json) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.replace('\'', '"'));
        // Asserting the success status makes setup fail at once if the server does not take a
        // transaction.
        assertEquals("success", ApiClient.getInstance(RuntimeEnvironment.getApplication())
                .sendTransactionToServer(body).execute().body().getResponse().getStatus());
    }

    static RecyclerView openList() {
        // The adapter appears asynchronously, so the screen waits for it and then settles, so rows
        // are laid out and bound before holders are looked up.
        AllTransactionActivity activity = Robolectric.buildActivity(AllTransactionActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.orderRecyclerView);
        Host.waitFor(() -> list.getAdapter() != null);
        Host.settle();
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Only positions currently laid out have a holder; any other position gives null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a row and returns the details screen it opens. */
    static TransactionDescription details(RecyclerView list, int position) {
        row(list, position).performClick();
        // Under Robolectric the click only records the start intent; Host.next builds that
        // activity.
        return Host.next((Activity) list.getContext());
    }

    @Test
    public void listsPaymentOrderAndStockRowsPagesOnScrollAndOpensDetails() throws Exception {
        loggedInAs("FOS001", "fos@123");
        // 8 orders, then a cheque, a cash payment, an order and a stock update make 12 in all: a
        // first page of 10 and 2 more loaded by the scroll below.
        for (int i = 0; i < 8; i++) {
            post(ORDER);
        }
        post(CHEQUE);
        post(CHEQUE.replace("CHEQUE", "CASH").replace("5000", "1500"));
        post(ORDER);
        post(STOCK);
        RecyclerView list = openList();
        // Newest first: the stock update posted last is row 0, followed by the last order, the
        // cash payment and the cheque.
        assertEquals(10, list.getAdapter().getItemCount());
        List<String> stock = Host.texts(row(list, 0));
        assertTrue(stock.containsAll(asList("Stock Update", "Sri Ganesh Mobiles", "( JioFi M2S  X  5 ) ")));
        assertTrue(Host.texts(row(list, 1)).containsAll(asList("New Order", "11", "( JioPhone 2  X  2 ) ", "Comments: urgent")));
        List<String> cash = Host.texts(row(list, 2));
        assertTrue(cash.containsAll(asList("Payment", "CASH", "1500")));
        // A cash row must not show the cheque-only fields such as the reference label or the bank.
        assertFalse(cash.contains("Transaction ID") || cash.contains("SBI"));
        assertTrue(Host.texts(row(list, 3)).containsAll(asList("CHEQUE", "Cheque Number", "778899", "SBI",
                "2024-05-02")));
        // Rebinding the cash row's holder to the cheque checks that fields hidden for cash are
        // shown again on a reused holder.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(2);
        list.getAdapter().onBindViewHolder(reused, 3);
        assertTrue(Host.texts(reused.itemView).containsAll(asList("CHEQUE", "Cheque Number", "778899", "SBI", "2024-05-02")));

        // Scrolling past the end asks for the next page, which must add the 2 remaining rows.
        list.scrollBy(0, 5000);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Scrolls back to the top so row 3 is laid out again before it is clicked.
        list.scrollToPosition(0);
        Host.settle();
        TransactionDescription cheque = details(list, 3);
        assertTrue(Host.texts(cheque.getWindow().getDecorView()).containsAll(asList("PAYMENT",
                "Sri Ganesh Mobiles", "CHEQUE", "5000", "778899", "SBI", "2024-05-02")));
    }

    @Test
    public void aPageTheServerRefusesHidesTheProgressShowsWhyAndIsAskedForAgain() throws Exception {
        // Listing requests, whose path starts with /api/transaction?, get the next queued answer,
        // and are forwarded to the server when the queue is empty; other requests always pass
        // through.
        final Queue<MockResponse> answers = new ConcurrentLinkedQueue<>();
        MockWebServer proxy = Host.proxy(server, request ->
                request.getPath().startsWith("/api/transaction?") ? answers.poll() : null);
        loggedInAs("FOS001", "fos@123");
        for (int i = 0; i < 12; i++) {
            post(ORDER);
        }
        // A 200 answer whose status is not success, for which the app shows its generic message.
        MockResponse failed = new MockResponse().setBody("{\"response\":{\"status\":\"fail\"}}");
        answers.add(failed);
        // This first screen's opening page gets the failed answer; the alert is waited for and
        // dismissed before another screen opens.
        Robolectric.buildActivity(AllTransactionActivity.class).setup();
        Host.waitFor(() -> "Something went wrong. Please try again".equals(Host.alert()));
        assertEquals(1, Host.dialogsShowing());
        Host.dialog().dismiss();

        // The queue is empty again, so this screen's first page comes from the server itself.
        RecyclerView list = openList();
        View progressBar = ((Activity) list.getContext()).findViewById(R.id.progressBar);
        // Queued for the next two page loads: an HTTP 500 whose own message must be shown, then
        // the generic failure.
        answers.add(new MockResponse().setResponseCode(500).setBody("{\"response\":{\"message\":\"Server busy\"}}"));
        answers.add(failed);
        for (String message : new String[]{"Server busy", "Something went wrong. Please try again"}) {
            // The small scroll back and the scroll to the end ask for the same page again; each
            // time, the progress bar must be gone once the alert shows.
            list.scrollBy(0, -100);
            list.scrollBy(0, 5000);
            Host.settle(Duration.ofSeconds(1));
            Host.waitFor(() -> message.equals(Host.alert()));
            assertEquals(View.GONE, progressBar.getVisibility());
            Host.dialog().dismiss();
        }
        // With the queue drained, the retry reaches the server and the two missing rows arrive.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        Host.settle(Duration.ofSeconds(1));
        Host.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Only the proxy is shut down here; AppTest stops the sales server.
        proxy.shutdown();
    }

    @Test
    public void listShowsEmptyStateTheServersErrorMessageAndNoConnection() throws Exception {
        // For this user the expected result is the empty view becoming visible.
        loggedInAs("FOS002", "fos2@123");
        AllTransactionActivity activity = Robolectric.buildActivity(AllTransactionActivity.class).setup().get();
        final View empty = activity.findViewById(R.id.emptyData);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // With a token the server does not accept, a newly opened screen shows the server's own
        // message in the app's alert.
        SharedPrefUtils.getInstance(activity).putString(Constants.SHARED_PREF_KEY_LOGIN_TOKEN, "expired");
        Robolectric.buildActivity(AllTransactionActivity.class).setup();
        Host.waitFor(() -> Host.alert() != null);
        assertEquals("Invalid or expired token, please login again", Host.alert());

        // Checked straight after setup, so with no active network the toast must appear while the
        // screen is created.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AllTransactionActivity.class).setup();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }
}
