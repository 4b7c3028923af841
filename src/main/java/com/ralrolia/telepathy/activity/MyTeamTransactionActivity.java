/*
 * Shows a paged list of a team member's transactions for one shop, loaded from the server ten rows
 * at a time. When online, onCreate binds the views, reads the shop from the intent and requests
 * page one. Each successful response appends its rows to transactionList, advances PAGE_NO and
 * refreshes the list. The scroll listener is attached once the first rows arrive, and it asks for
 * the next page near the bottom. It uses the loading and IS_REACHED_END flags so that requests
 * never overlap and stop once the data runs out. Each request carries the team member id read from
 * MyTeamDetailsActivity, the shop id and today's date.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.AllTransactionAdapter;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.DailyListApiResponse;
import com.ralrolia.telepathy.model.DailyListData;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.CheckConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTeamTransactionActivity extends MainActivity implements View.OnClickListener {

    RecyclerView orderRecyclerView;
    CustomTextView emptyData;
    List<DailyListData> transactionList;
    AllTransactionAdapter transactionAdapter;
    Handler handler;
    LinearLayoutManager linearLayout;
    ProgressBar progressBar;

    BeatListItem shopObj;
    /**
     * Filled in initClickListner with one key per day for the last seven days, formatted dd-MM,
     * each mapped to 0 and kept in insertion order.
     */
    LinkedHashMap<String, Integer> stringHashMap = new LinkedHashMap<>();
    /**
     * Starts true so the scroll listener cannot ask for a page before the first response arrives.
     * It is reset on every response and on network failure.
     */
    private boolean loading = true;
    /**
     * Set once a page comes back empty; from then on, scrolling requests no more pages.
     */
    private boolean IS_REACHED_END = false;
    /**
     * Next page to request, starting at 1; when it is 1, the full-screen progress dialog is shown.
     */
    private int PAGE_NO = 1;
    private int LIMIT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_chart);
        // Without a connection, only a toast is shown: the views stay unbound, no request is sent
        // and the back button gets no listener.
        if (CheckConnection.isConnected(this)) {

            initViews();
            initClickListner();
        } else {
            Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        orderRecyclerView = findViewById(R.id.orderRecyclerView);
        emptyData = findViewById(R.id.emptyData);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        handler = new Handler();
        // Must be read before the request below, which reads the shop id from shopObj.
        shopObj = (BeatListItem) getIntent().getSerializableExtra("shopObj");

        getDailyListfromServer(PAGE_NO, LIMIT);

    }

    private void initClickListner() {
        findViewById(R.id.button_back).setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        // Steps back seven days, then forward one day per pass, so the keys run from six days ago
        // up to today, oldest first.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            stringHashMap.put(sdf.format(cal.getTime()), 0);
        }
    }

    private void getDailyListfromServer(int page, int limit) {

        if (ApiClient.getInstance(this) != null) {

            // Only the first page blocks the screen with a dialog; later pages rely on the inline
            // progressBar that the scroll listener makes visible.
            if (PAGE_NO == 1) {
                showProgressDialog(true);
            }

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Formatted with a fixed English locale, so the date text sent to the server does not
            // depend on the device locale.
            String formattedDate = df.format(c);

            ApiClient.getInstance(this).getMyTeamTransaction(MyTeamDetailsActivity.teamMemberId, shopObj.getId(), "" + page, "" + limit, formattedDate).enqueue(new Callback<DailyListApiResponse>() {
                @Override
                public void onResponse(Call<DailyListApiResponse> call, Response<DailyListApiResponse> response) {
                    try {
                        // Any response ends the request, so a later scroll can ask for a page again.
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        hideProgressDialog();
                        // Check for response fail and shows custom message
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            // The error body is parsed as JSON with the text under
                            // response.message; any other shape throws into the catch below, which
                            // shows the generic service error.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getJSONObject("response").getString("message"), true, null);
                        } else if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {
                            // Only this branch advances PAGE_NO.
                            PAGE_NO++;
                            parseDailyList(response);
                        } else {
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialog(getString(R.string.service_error), true, null);
                    }
                }

                @Override
                public void onFailure(Call<DailyListApiResponse> call, Throwable t) {
                    // PAGE_NO was not advanced, so clearing loading lets a later scroll retry the
                    // same page.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    showAlertDialog(getString(R.string.service_error), true, null);
                    hideProgressDialog();
                }
            });
        }
    }

    private void parseDailyList(Response<DailyListApiResponse> response) {
        List<DailyListData> nextTransactionList = response.body().getResponse().getData();
        // An empty page marks the end; its rows, none here, are still appended so the empty-state
        // check below runs.
        if (nextTransactionList.isEmpty()) {
            IS_REACHED_END = true;
        }

        if (transactionList == null) {
            transactionList = new ArrayList<>();
            transactionList.addAll(nextTransactionList);
        } else {
            transactionList.addAll(nextTransactionList);
        }
        // The empty view appears only when no page so far has returned any rows.
        if (transactionList.size() != 0) {
            setData();
            emptyData.setVisibility(View.GONE);
        } else {
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    private void setData() {
        // The first non-empty page builds the adapter and layout manager and adds the scroll
        // listener, so paging can start only after rows exist; later pages only notify the
        // adapter.
        if (transactionAdapter == null) {
            transactionAdapter = new AllTransactionAdapter(transactionList, this);
            linearLayout = new LinearLayoutManager(this);
            //RecyclerView layout manager
            orderRecyclerView.setLayoutManager(linearLayout);
            orderRecyclerView.setItemAnimator(new DefaultItemAnimator());
            orderRecyclerView.setAdapter(transactionAdapter);
            orderRecyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        } else {
            transactionAdapter.notifyDataSetChanged();
            orderRecyclerView.invalidate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item acts as back.
        onBackPressed();
        return true;
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener
            = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls can trigger a load.
            if (dy > 0) {
                if (!IS_REACHED_END)

                {
                    int totalItemCount = linearLayout.getItemCount();
                    int lastVisibleItem = linearLayout.findLastVisibleItemPosition();
                    int VISIBLE_THRESHOLD = 2;
                    // Loads when the last visible position is within two of the end: with 10
                    // items, position 7 gives 10 <= 9 and waits, while position 8 gives 10 <= 10
                    // and loads.
                    if (!loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The request runs one second later and reads PAGE_NO at that time;
                        // loading is set at once, so scroll events during the wait post nothing
                        // more.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getDailyListfromServer(PAGE_NO, LIMIT);
                            }
                        }, 1000);
                        loading = true;
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back: {
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }
}
