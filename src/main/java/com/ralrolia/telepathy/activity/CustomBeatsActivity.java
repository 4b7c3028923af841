/*
 * Shows a paged list of custom beats and a search overlay above it. onCreate calls initView, which
 * calls setAdapter to request page 1 through getBeatListData. Each successful response goes
 * through parseBeatList into beatArrayList, and setData then builds or refreshes the list. The
 * first successful page also attaches the scroll listener, which asks for the next page near the
 * end of the list. It does this by sharing the PAGE_NO, loading and IS_REACHED_END fields with the
 * response callbacks. Separately, every edit of three or more characters sends a short search, and
 * its results are shown in recycler_search while the overlay is open.
 */
package com.ralrolia.telepathy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.BeatsAdapter;
import com.ralrolia.telepathy.model.BeatApiResponse;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.CheckConnection;
import com.ralrolia.telepathy.utils.BackEditText;
import com.ralrolia.telepathy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to load Custom Beat  list and handle click events.
 */
public class CustomBeatsActivity extends MainActivity implements View.OnClickListener {
    /**
     * Static handle to the most recent instance, assigned in initView and cleared in onDestroy.
     */
    public static CustomBeatsActivity customBeatsActivity;
    ImageView backButton;
    CoordinatorLayout mainLinear;
    RecyclerView recycler_shop_list;
    RecyclerView recycler_search;
    BeatsAdapter beatsAdapter;
    BeatsAdapter searchAdapter;
    LinearLayoutManager linearLayout;
    View clearFilter;
    BackEditText searchView;
    protected Handler handler;
    /**
     * Holds the latest text from afterTextChanged; getSearchData sends it, and its callback
     * compares it with the text captured when the request was made.
     */
    private String searchString;
    ProgressBar progressBar;
    ProgressBar progressBarSearch;
    /**
     * Collects every page fetched so far; it is created on the first successful page and only
     * appended to afterwards.
     */
    private List<BeatListItem> beatArrayList;
    private List<BeatListItem> searchArrayList;
    /**
     * Starts true so the scroll listener cannot request a page before the first response arrives.
     * It is cleared by every response and in onFailure.
     */
    private boolean loading = true;
    /**
     * Set when a successful page comes back with no items; from then on the scroll listener
     * returns early and no more pages are requested.
     */
    private boolean IS_REACHED_END = false;
    /**
     * Next page to request, starting at 1; it advances only on a "success" response, so a page
     * that failed is asked for again on the next qualifying scroll.
     */
    private int PAGE_NO = 1;
    private int LIMIT = 10;
    View searchResultsLayout;
    public static boolean showClientDailyTarget = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_beats);
        initView();
        initClickListners();
    }

    /**
     * Method to initiate all the views.
     */
    private void initView() {
        recycler_shop_list = (RecyclerView) findViewById(R.id.recycler_shop_list);
        recycler_search = (RecyclerView) findViewById(R.id.recycler_search);
        searchResultsLayout = findViewById(R.id.layoutSearchResults);
        progressBar = findViewById(R.id.progressBar);
        progressBarSearch = findViewById(R.id.progressBarSearch);
        mainLinear = (CoordinatorLayout) findViewById(R.id.mainLinear);
        searchView = findViewById(R.id.searchView);
        clearFilter = findViewById(R.id.button_clear_filter);
        backButton = (ImageView) findViewById(R.id.button_back);
        searchView.requestFocusFromTouch();
        searchView.setOnClickListener(CustomBeatsActivity.this);
        handler = new Handler();
        customBeatsActivity = this;
        handleSearchView();
        // The list adapter, layout manager and scroll listener are not created here; they appear
        // only when the first page succeeds, in setData.
        setAdapter();
    }

    /**
     * Method to handle Search View
     */
    private void handleSearchView() {
        searchView.setKeyImeChangeListener(new BackEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // The back key pressed while the keyboard is up closes the search overlay and
                // empties the box.
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    resetSearch();
                }
            }
        });

        // The keyboard's search key opens the full, paged results for the typed text.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                startActivity(new Intent(CustomBeatsActivity.this, SearchBeatsActivity.class)
                        .putExtra("search", v.getText().toString()));
                return true;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchString = s.toString();
                // Example: typing "ab" clears the search list, "abc" sends a request and "abcd"
                // sends another; emptying the text, as resetSearch does, also lands in the else
                // branch.
                if (searchString.length() >= 3) {
                    getSearchData();
                } else {
                    recycler_search.setAdapter(null);
                }
            }
        });
    }

    /**
     * Method to set the click listeners
     */
    private void initClickListners() {
        backButton.setOnClickListener(this);
        clearFilter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;

            case R.id.button_clear_filter:
                resetSearch();
                break;

            // Tapping the box opens the overlay that holds the search results; back or the clear
            // button hides it again.
            case R.id.searchView:
                searchResultsLayout.setVisibility(View.VISIBLE);
                break;

            default:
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
            // Only downward scrolls can trigger a load.
            if (dy > 0) {
                if (IS_REACHED_END) {
                    return;
                }
                int totalItemCount = linearLayout.getItemCount();
                final int lastVisibleItem = linearLayout.findLastVisibleItemPosition();
                int VISIBLE_THRESHOLD = 2;
                // Loads when the last visible item is within two of the end; with 10 items,
                // position 8 triggers (10 <= 10) but position 7 does not (10 <= 9 is false); the
                // loading check prevents a second request while one is pending.
                if (!loading && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The inline progress bar shows at once, but the request starts one second
                    // later; the runnable reads PAGE_NO only when it runs.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            getBeatListData(PAGE_NO, LIMIT);
                        }
                    }, 1000);
                    // Set straight after posting, so scroll events during the one-second delay
                    // cannot queue more requests.
                    loading = true;
                }
            }
        }
    };

    /**
     * Method to get Beat list data.
     *
     * @param page  page number
     * @param limit items limit
     */
    private void getBeatListData(int page, int limit) {
        if (ApiClient.getInstance(this) != null) {
            // Only the first page uses the progress dialog; later pages rely on the inline
            // progressBar that the scroll listener shows.
            if(PAGE_NO==1) {
                showProgressDialog(true);
            }
            ApiClient.getInstance(this).getCustomBeatList(page + "", limit + "").enqueue(new Callback<BeatApiResponse>() {
                @Override
                public void onResponse(Call<BeatApiResponse> call, Response<BeatApiResponse> response) {
                    try {
                        // Any response ends the request, so a later scroll can ask for a page again.
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        hideProgressDialog();
                        // The error body is expected as {"response":{"message":...}}. If it parses
                        // differently, the catch below shows the service error.
                        if (!response.isSuccessful() && response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showAlertDialog(jObjError.getJSONObject("response").getString("message"), true, null);
                        } else if (response.body() != null && response.body().getBeatResponse().getStatus().equals("success")) {
                            // Advanced before parsing, so the next scroll asks for the following
                            // page.
                            PAGE_NO++;
                            parseBeatList(response);
                        } else if (response.body() != null && response.body().getBeatResponse().getStatus().equals("failed")
                                && response.body().getBeatResponse().getMessage() != null) {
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
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Method to parse Beat list data.
     *
     * @param response beat response data
     */
    private void parseBeatList(Response<BeatApiResponse> response) {
        List<BeatListItem> nextBeatList = response.body().getBeatResponse().getSalesListItems();
        // An empty or missing page marks the end; an empty first page still leaves an empty list
        // and an adapter behind.
        if (nextBeatList == null || nextBeatList.isEmpty()) {
            IS_REACHED_END = true;
        }
        // The first page creates the list; later pages append to it in arrival order.
        if (beatArrayList == null) {
            beatArrayList = new ArrayList<>();
            if (nextBeatList != null) {
                beatArrayList.addAll(nextBeatList);
            }
        } else if (nextBeatList != null) {
            beatArrayList.addAll(nextBeatList);
        }
        setData();
    }

    private void setAdapter() {
        if (CheckConnection.isConnected(this)) {
            getBeatListData(PAGE_NO, LIMIT);
        } else {
            Toast.makeText(this, "No connection available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to set data to Adapter.
     */
    public void setData() {
        // Runs once, on the first successful page; linearLayout is read by the scroll listener,
        // which is attached here and so cannot fire earlier.
        if (beatsAdapter == null) {
            beatsAdapter = new BeatsAdapter(beatArrayList, CustomBeatsActivity.this);
            linearLayout = new LinearLayoutManager(CustomBeatsActivity.this);
            recycler_shop_list.setLayoutManager(linearLayout);
            recycler_shop_list.setItemAnimator(new DefaultItemAnimator());
            recycler_shop_list.setAdapter(beatsAdapter);
            recycler_shop_list.addOnScrollListener(recyclerViewOnScrollListener);
        } else {
            // Later pages only grow beatArrayList, so the existing adapter is refreshed instead of
            // replaced.
            beatsAdapter.notifyDataSetChanged();
            recycler_shop_list.invalidate();
        }
    }

    @Override
    protected void onResume() {
        // Coming back to this screen, for example from SearchBeatsActivity opened by the search
        // key, closes a search overlay left open.
        if (searchResultsLayout.getVisibility() == View.VISIBLE)
            resetSearch();
        showClientDailyTarget = true;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if it still points at this instance, so a newer instance
        // that has already replaced it keeps its own.
        if (customBeatsActivity == this) {
            customBeatsActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the search overlay; only a press with the overlay hidden
        // leaves the screen.
        if (searchResultsLayout.getVisibility() == View.VISIBLE)
            resetSearch();
        else super.onBackPressed();
    }

    private void resetSearch() {
        searchResultsLayout.setVisibility(View.GONE);
        // Emptying the text fires afterTextChanged with length 0, which removes the search
        // adapter.
        searchView.setText("");
        Utils.hideKeyboard(CustomBeatsActivity.this);
    }

    /**
     * Method to get Beat search results.
     */
    private void getSearchData() {
        progressBarSearch.setVisibility(View.VISIBLE);
        if (ApiClient.getInstance(this) != null) {
            // Example: a reply for "abc" that arrives after the user has typed "abcd" is dropped
            // by the check in onResponse.
            final String query = searchString;
            // Every search sends the fixed arguments "0" and "5" along with the text, independent
            // of PAGE_NO and LIMIT.
            ApiClient.getInstance(this).getSearchBeatList("0", "5", searchString).enqueue(new Callback<BeatApiResponse>() {
                @Override
                public void onResponse(Call<BeatApiResponse> call, Response<BeatApiResponse> response) {
                    // The spinner is hidden on every response, including replies that are then
                    // discarded.
                    progressBarSearch.setVisibility(View.GONE);
                    try {
                        // Results are shown only while the box still holds the text they were asked for.
                        if (query.equals(searchString) && response.body() != null && response.body().getBeatResponse().getStatus().equals("success")) {
                            parseSearchList(response);
                        } else if (response.body() != null && response.body().getBeatResponse().getStatus().equals("failed")) {
                            if (response.body().getBeatResponse().getMessage() != null) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BeatApiResponse> call, Throwable t) {
                    progressBarSearch.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Method to parse Beat search results.
     *
     * @param response beat response data
     */
    private void parseSearchList(Response<BeatApiResponse> response) {
        List<BeatListItem> nextBeatList = response.body().getBeatResponse().getSalesListItems();
        // Each accepted result builds a new list and adapter, replacing the previous results
        // instead of appending to them.
        searchArrayList = new ArrayList<>();
        searchArrayList.addAll(nextBeatList);
        searchAdapter = new BeatsAdapter(searchArrayList, CustomBeatsActivity.this);
        recycler_search.setLayoutManager(new LinearLayoutManager(CustomBeatsActivity.this));
        recycler_search.setItemAnimator(new DefaultItemAnimator());
        recycler_search.setAdapter(searchAdapter);
    }
}
