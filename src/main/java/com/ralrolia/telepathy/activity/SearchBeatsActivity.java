/*
 * Shows the results of a beat search, ten per page, for the text passed in the intent's search
 * extra. initView binds the views, records this instance in a static field and, when online,
 * requests page one. Each successful response appends its items to beatArrayList and refreshes the
 * list. A scroll listener is attached together with the adapter and fetches the next page near the
 * bottom, guarded by the loading and IS_REACHED_END flags. A failed status that carries a message
 * is shown as a toast; other server errors are shown as an alert.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.BeatsAdapter;
import com.ralrolia.telepathy.model.BeatApiResponse;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchBeatsActivity extends MainActivity implements View.OnClickListener {
    /**
     * Starts true so the scroll listener cannot request a page before the first response arrives;
     * it is cleared on every response and on network failure.
     */
    private boolean loading = true;
    /**
     * Becomes true when a page returns a null or empty list; after that, scrolling requests
     * nothing.
     */
    private boolean IS_REACHED_END = false;
    /**
     * Search text from the intent, sent unchanged with every page request; it is null if the
     * intent had no search extra.
     */
    private String searchString;
    /**
     * Holds the most recently created instance; it is set in initView and cleared in onDestroy.
     */
    public static SearchBeatsActivity searchBeatsActivity;
    ImageView backButton;
    RecyclerView recycler_shop_list;
    private List<BeatListItem> beatArrayList;
    BeatsAdapter beatsAdapter;
    LinearLayoutManager linearLayout;
    ProgressBar progressBar;
    CustomTextView emptyData;
    protected Handler handler;
    /**
     * Next page number; while it is 1, the blocking progress dialog is used instead of the inline
     * bar.
     */
    private int PAGE_NO = 1;
    private int LIMIT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_beats);
        initView();
        initClickListners();
    }

    private void initView() {
        recycler_shop_list = findViewById(R.id.recycler_shop_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton = (ImageView) findViewById(R.id.button_back);
        emptyData = findViewById(R.id.emptyData);
        handler = new Handler();
        searchBeatsActivity = this;
        searchString = getIntent().getStringExtra("search");
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so destroying an
        // older instance does not clear a newer one.
        if (searchBeatsActivity == this) {
            searchBeatsActivity = null;
        }
        super.onDestroy();
    }

    private void initClickListners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void getBeatListData(int page, int limit) {
        if (ApiClient.getInstance(this) != null) {
            if (PAGE_NO == 1) {
                showProgressDialog(true);
            }
            ApiClient.getInstance(this).getSearchBeatList(page + "", limit + "", searchString).enqueue(new Callback<BeatApiResponse>() {
                @Override
                public void onResponse(Call<BeatApiResponse> call, Response<BeatApiResponse> response) {
                    try {
                        // Any response ends the request, so a later scroll can ask for a page again.
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        hideProgressDialog();
                        // Check for response fail and shows custom message
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            // The error body is expected as JSON with response.message; anything
                            // else throws into the catch and shows the generic service error.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getJSONObject("response").getString("message"), true, null);
                        } else if (response.body() != null && response.body().getBeatResponse().getStatus().equals("success")) {
                            // Only a "success" status advances PAGE_NO.
                            PAGE_NO++;
                            parseBeatList(response);
                        } else if (response.body() != null && response.body().getBeatResponse().getStatus().equals("failed") && response.body().getBeatResponse().getMessage() != null) {
                            Toast.makeText(getApplicationContext(), response.body().getBeatResponse().getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            showAlertDialog(getString(R.string.service_error), true, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialog(getString(R.string.service_error), true, null);
                    }
                }

                @Override
                public void onFailure(Call<BeatApiResponse> call, Throwable t) {
                    // Network failure only clears the loading state and the indicators; no message
                    // is shown, and PAGE_NO stays the same, so a later scroll retries that page.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    hideProgressDialog();
                }
            });
        }
    }

    private void parseBeatList(Response<BeatApiResponse> response) {
        List<BeatListItem> nextBeatList = response.body().getBeatResponse().getSalesListItems();
        // A null list counts as the end, just like an empty one, and is then replaced by an empty
        // list so the append below cannot fail.
        if (nextBeatList == null || nextBeatList.isEmpty()) {
            IS_REACHED_END = true;
        }
        if (nextBeatList == null) {
            nextBeatList = new ArrayList<>();
        }

        if (beatArrayList == null) {
            beatArrayList = new ArrayList<>();
            beatArrayList.addAll(nextBeatList);
        } else {
            beatArrayList.addAll(nextBeatList);
        }
        // The empty view appears only when no page so far has returned any items.
        if (beatArrayList.size() != 0) {
            setData();
            emptyData.setVisibility(View.GONE);
        } else {
            emptyData.setVisibility(View.VISIBLE);
        }
    }


    private void setAdapter() {
        /**
         * Code to Check Internet Connectivity
         */
        if (CheckConnection.isConnected(this)) {
            getBeatListData(PAGE_NO, LIMIT);
        } else {
            // Offline, no request is sent, so the adapter and the scroll listener are never set up
            // for this instance.
            emptyData.setText("No connection available");
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    public void setData() {

        // The first call with items builds the adapter and layout manager and adds the scroll
        // listener once; later calls only notify the adapter of the appended items.
        if (beatsAdapter == null) {
            beatsAdapter = new BeatsAdapter(beatArrayList, this);
            linearLayout = new LinearLayoutManager(this);
            //RecyclerView layout manager
            recycler_shop_list.setLayoutManager(linearLayout);
            recycler_shop_list.setItemAnimator(new DefaultItemAnimator());
            recycler_shop_list.setAdapter(beatsAdapter);
            recycler_shop_list.addOnScrollListener(recyclerViewOnScrollListener);
        } else {
            beatsAdapter.notifyDataSetChanged();
            recycler_shop_list.invalidate();
        }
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

            // Only downward scrolling can trigger a load.
            if (dy > 0) {
                if (!IS_REACHED_END) {
                    int totalItemCount = linearLayout.getItemCount();
                    int lastVisibleItem = linearLayout.findLastVisibleItemPosition();
                    int VISIBLE_THRESHOLD = 2;
                    // Triggers when the last visible position is within two of the end; for
                    // example, 20 items with last visible position 18 gives 20 <= 20 and loads.
                    if (!loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The fetch runs after one second and reads PAGE_NO at that time; loading
                        // is set right away, so scroll events during the wait post no extra
                        // requests.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBeatListData(PAGE_NO, LIMIT);
                            }
                        }, 1000);
                        loading = true;
                    }
                }
            }
        }
    };
}
