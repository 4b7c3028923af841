/*
 * Shows a paged list of all transactions up to today, loading more pages from the server as the
 * user scrolls. onCreate binds views only when a connection exists, then requests page one. Each
 * successful response appends to one shared list that the adapter displays, and advances PAGE_NO.
 * The scroll listener is attached along with the adapter on the first non-empty page. It asks for
 * the next page near the bottom, is held back by the loading flag, and stops once an empty page
 * sets IS_REACHED_END.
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

import me.ithebk.barchart.BarChartModel;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AllTransactionActivity extends MainActivity implements View.OnClickListener {
    private static final String TAG = "AllTransactionActivity";
    AllTransactionAdapter transactionAdapter;
    RecyclerView orderRecyclerView;
    CustomTextView emptyData;
    ProgressBar progressBar;
    /**
     * Filled by initClickListner with one zero-valued entry per day for the last seven days, keyed
     * dd-MM, in date order.
     */
    LinkedHashMap<String, Integer> stringHashMap = new LinkedHashMap<>();
/**
 * Accumulates every page received; the adapter keeps this same list, so appending here and then
 * notifying is how new rows appear.
 */
List<DailyListData> transactionList;
    LinearLayoutManager linearLayout;
    List<BarChartModel> barChartModelList=new ArrayList<>();
    /*  pagination   */
    private boolean loading = true;
    /**
     * Set once a page comes back empty; the scroll listener then stops asking for more.
     */
    private boolean IS_REACHED_END = false;
    /**
     * Next page to request; starts at 1 and rises only after a successful response, so a failed
     * page is asked for again on the next load.
     */
    private int PAGE_NO = 1;
    private int LIMIT = 10;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_progress_chart);
        // Without a connection no views are bound and no request is made, so the screen shows only
        // the toast.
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
        progressBar = findViewById(R.id.progressBar);
        handler = new Handler();
        // The first page is requested while loading is still true, so scrolling cannot start a
        // second request before this one returns.
        getDailyListfromServer(PAGE_NO, LIMIT);
    }


    private void initClickListner() {
        findViewById(R.id.button_back).setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        // Stepping back seven days and then forward one day before each put gives keys from six
        // days ago through today, and the LinkedHashMap keeps that order.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            stringHashMap.put(sdf.format(cal.getTime()), 0);
        }

    }


   /* get a page of all transactions up to today */
    private void getDailyListfromServer(int pageNo, int limit) {
        if (ApiClient.getInstance(AllTransactionActivity.this) != null) {
            // Checks the field, not the pageNo argument, so the blocking dialog shows only for the
            // first page; later pages rely on the bottom progress bar.
            if (PAGE_NO == 1)
                showProgressDialog(true);
            SimpleDateFormat df;
            Date c = Calendar.getInstance().getTime();
             df =  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Today's date in yyyy-MM-dd is sent with the page number and limit, all as strings.
            String formattedDate = df.format(c);
            ApiClient.getInstance(this).getAllTransaction( "" + pageNo, ""+limit,formattedDate).enqueue(new retrofit2.Callback<DailyListApiResponse>() {
                @Override
                public void onResponse(Call<DailyListApiResponse> call, Response<DailyListApiResponse> response) {
                    try {
                        // Any response ends the request, so a later scroll can ask for a page again.
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        hideProgressDialog();
                        // The error body is read as JSON with response.message. An unsuccessful
                        // reply without a body, a null body, or a status other than success falls
                        // to the generic service error, and any parse failure is caught below.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getJSONObject("response").getString("message"), true, null);
                        } else if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {
                            // This is the only place that advances the page.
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
        // An empty page means there is no more data, which stops further scroll-triggered loads.
        if (nextTransactionList.isEmpty()) {
            IS_REACHED_END = true;
        }
        if(transactionList==null){
            transactionList=new ArrayList<>();
            transactionList.addAll(nextTransactionList);
        }
        else {
            transactionList.addAll(nextTransactionList);
        }


        // The empty view depends on the accumulated list, so an empty later page leaves earlier
        // rows on screen.
        if (transactionList.size() != 0) {
            setData();
            emptyData.setVisibility(View.GONE);
        } else {
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    private void setData() {

        // The first call builds the adapter, layout manager and scroll listener once; later pages
        // only notify, since the adapter already holds transactionList.
        if (transactionAdapter == null) {
            transactionAdapter = new AllTransactionAdapter(transactionList, AllTransactionActivity.this);
            linearLayout = new LinearLayoutManager(AllTransactionActivity.this);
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
        onBackPressed();
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }

    }




    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls made before the end is reached can trigger a load.
            if (dy > 0 && !IS_REACHED_END) {
                final int totalItemCount = linearLayout.getItemCount();
                int lastVisibleItem = linearLayout.findLastVisibleItemPosition();
                int VISIBLE_THRESHOLD = 2;
                // For example, with 10 rows and the last visible row at position 8, 10 <= 10 loads
                // the next page; at position 7, 10 <= 9 does not.
                if (!loading && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                    progressBar.setVisibility(View.VISIBLE);

                    // The request is posted one second later while the bottom progress bar is
                    // showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            getDailyListfromServer(PAGE_NO, LIMIT);
                        }
                    }, 1000);
                    // Set at once rather than when the delayed request runs, so scroll events
                    // during the delay do not queue more requests.
                    loading = true;
                }
            }
        }
    };


}
