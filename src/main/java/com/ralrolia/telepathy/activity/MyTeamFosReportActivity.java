/*
 * Shows a team member's FOS report as swipeable tabs, reusing the dashboard layout. The MyTeam
 * extra supplies the user id for the request. Each element of the reply's "data" array becomes one
 * DashboardViewPagerFragment, which gets that element as a JSON string and takes its tab title
 * from "title". Any unsuccessful reply, non-"success" status, missing body or parsing exception
 * shows the error view instead.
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
import com.ralrolia.telepathy.model.MyTeam;
import com.ralrolia.telepathy.network.ApiClient;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyTeamFosReportActivity extends MainActivity implements View.OnClickListener {

    private ProgressBar progress;
    private View error;
    private ImageView backButton;
    private MyTeam myTeam;
    private ViewPager viewPager;
    private CustomTextView lastUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initView();
        // getFromIntent also starts the request, so initView has to run first for the callback to
        // find progress and error.
        getFromIntent();
        initClickListeners();
    }

    private void getFromIntent() {
        if (getIntent() != null) {
            myTeam = (MyTeam) getIntent().getSerializableExtra("myTeam");
        }
        getReport();
    }

    private void initView() {
        progress = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.button_back);
        error = findViewById(R.id.error);
        viewPager = findViewById(R.id.viewpager);
        lastUpdated = findViewById(R.id.lastUpdated);
    }

    private void initClickListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * The call is made only when ApiClient.getInstance returns an instance. Otherwise the progress
     * bar stays visible.
     */
    private void getReport() {
        if (ApiClient.getInstance(this) != null)
            ApiClient.getInstance(this).getMyTeamFosReport(myTeam.getUserID()).enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                            error.setVisibility(View.VISIBLE);
                        } else if (response.body() != null &&
                                response.body().get("response").getAsJsonObject().get("status").getAsString().equals("success")) {
                            // Converts the Gson object to an org.json object by serialising it to
                            // a string, because inflateReports reads org.json types.
                            JSONObject object = new JSONObject(response.body().get("response").getAsJsonObject().toString());
                            Log.v("Debug", "json : " + object.toString());
                            // Runs inside the try, so a missing "data" array, which makes kpiArray
                            // null, ends in the catch and shows the error view.
                            inflateReports(object);
                        } else {
                            error.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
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

    private void inflateReports(JSONObject jsonObject){
        JSONArray kpiArray = jsonObject.optJSONArray("data");
        lastUpdated.setText("Last Updated\n" + jsonObject.optString("last_updated"));
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // An element that cannot be read as an object is skipped, and the remaining tabs are still
        // added. For example, three valid elements produce three tabs in array order.
        for(int index = 0; index < kpiArray.length(); index++){
            Bundle bundle = new Bundle();
            try {
                bundle.putString("kpiReport", kpiArray.getJSONObject(index).toString());
                adapter.addFragment(DashboardViewPagerFragment.newInstance(bundle), kpiArray.getJSONObject(index).optString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        viewPager.setAdapter(adapter);
        // The tabs are linked only after the adapter is set, so they take their titles from
        // getPageTitle.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_back:
                onBackPressed();
                break;

        }
    }

    /**
     * Keeps fragments and titles in two parallel lists. They stay aligned only because addFragment
     * appends to both together, and getPageTitle relies on the same index.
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
