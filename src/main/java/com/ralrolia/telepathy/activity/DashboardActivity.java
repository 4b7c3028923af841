/*
 * Fetches a report once when the screen is created and shows each entry of its "data" array as a
 * tab in a ViewPager. Every tab is a DashboardViewPagerFragment that receives its entry as a JSON
 * string. The entry's "title" names the tab, and the report's "last_updated" value is shown above
 * the tabs. An HTTP error, a non-success status, an exception or a network failure hides the
 * progress bar and shows the error view instead.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.fragment.DashboardViewPagerFragment;
import com.ralrolia.telepathy.network.ApiClient;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends MainActivity implements View.OnClickListener {
    private CustomTextView lastUpdated;
    private ProgressBar progress;
    private ViewPager viewPager;
    private View error;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initView();
        initClickListeners();
    }

    private void initView() {
        progress = findViewById(R.id.progressBar);
        backButton=findViewById(R.id.button_back);
        error = findViewById(R.id.error);
        viewPager = findViewById(R.id.viewpager);
        lastUpdated = findViewById(R.id.lastUpdated);
        getReport();
    }

    private void initClickListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Called only from initView, so the report is requested once per creation, with no retry; if
     * getInstance returns null, the progress bar stays visible.
     */
    private void getReport() {
        if (ApiClient.getInstance(this) != null) {
            ApiClient.getInstance(this).getFosReport().enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        // An HTTP error shows only the generic error view; the error body is not
                        // read.
                        if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                            error.setVisibility(View.VISIBLE);
                        } else if (response.body() != null && response.body().get("response").getAsJsonObject().get("status").getAsString().equals("success")) {
                            // The Gson "response" object is turned into an org.json JSONObject by
                            // serialising it, because inflateReports works with org.json types.
                            JSONObject json = new JSONObject(response.body().get("response").getAsJsonObject().toString());
                            Log.v("Debug", "json : " + json.toString());
                            inflateReports(json);

                        } else {
                            error.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        error.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void inflateReports(JSONObject json) {
        JSONArray kpiArray = json.optJSONArray("data");
        lastUpdated.setText("Last Updated\n" + json.optString("last_updated"));
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A JSONException for one entry skips only that entry's tab; any other exception thrown in
        // inflateReports reaches the catch in onResponse and shows the error view.
        for (int i = 0; i < kpiArray.length(); i++) {
            Bundle bundle = new Bundle();
            try {
                // Each fragment receives its whole entry, serialised, under the "kpiReport" key.
                bundle.putString("kpiReport", kpiArray.getJSONObject(i).toString());
                adapter.addFragment(DashboardViewPagerFragment.newInstance(bundle), kpiArray.getJSONObject(i).optString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is filled before it is attached and the tabs are then bound to it, so there
        // is one tab per fragment added in the loop.
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i in
     * each refers to the same tab.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
