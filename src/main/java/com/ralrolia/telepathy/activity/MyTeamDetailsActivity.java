/*
 * Shows one team member's beat list, using the MyTeam object passed in the "myTeam" intent extra.
 * onCreate must wire the views, then read the extra, then fetch, because the fetch uses myTeam's
 * id and the header uses userName. The reply either fills the RecyclerView through
 * MyTeamDetailsAdapter, shows the server's empty-list message, or raises an alert. The FOS report
 * button forwards the same MyTeam to MyTeamFosReportActivity.
 */
package com.ralrolia.telepathy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.MyTeamDetailsAdapter;
import com.ralrolia.telepathy.model.BeatApiResponse;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.MyTeam;
import com.ralrolia.telepathy.network.ApiClient;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyTeamDetailsActivity extends MainActivity implements View.OnClickListener {
    RecyclerView myTeamListRecyclerView;
    MyTeam myTeam;
    CustomTextView userName, emptyTextView;
    RelativeLayout progress;
    /**
     * Static, so it holds the id of the most recently opened member for every instance and for any
     * class that reads it.
     */
    public static String teamMemberId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_details);
        initViews();
        getFromIntent();
        getMyTeamListFromApi();
    }

    private void getFromIntent(){
        if(getIntent() != null){
            myTeam = (MyTeam) getIntent().getSerializableExtra("myTeam");
            // A null name is shown as an empty header instead of the text "null".
            userName.setText(myTeam.getName() == null ? "" : myTeam.getName());
            teamMemberId = myTeam.getId();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.fosReport:
                openMyTeamFosReport();
                break;

        }

    }

    private void openMyTeamFosReport(){
        startActivity(new Intent(this, MyTeamFosReportActivity.class)
                .putExtra("myTeam", myTeam));
    }

    /**
     * The request is sent only when ApiClient.getInstance returns an instance, and it uses the
     * member id read from the intent.
     */
    private void getMyTeamListFromApi() {
        showProgressDialog(false);
        if (ApiClient.getInstance(this) != null)
            ApiClient.getInstance(this).getMyTeamDetails(myTeam.getId()).enqueue(new retrofit2.Callback<BeatApiResponse>() {
                @Override
                public void onResponse(Call<BeatApiResponse> call, Response<BeatApiResponse> response) {
                    try {
                        hideProgressDialog();
                        // A reply with no error body takes this branch even when unsuccessful. It
                        // then has to pass the body's own "success" status check.
                        if (response.isSuccessful() || response.errorBody() == null) {
                            if (response.body() == null ||
                                    !response.body().getBeatResponse().getStatus().equals("success")) {
                                showAlertDialog(getString(R.string.service_error), true, null);
                            } else {
                                List<BeatListItem> beatList = response.body().getBeatResponse().getSalesListItems();
                                // An empty or null list hides the RecyclerView and shows the
                                // message carried in the same reply.
                                if (beatList != null && beatList.size() > 0) {
                                    inflateReports(beatList);
                                } else{
                                    myTeamListRecyclerView.setVisibility(View.GONE);
                                    emptyTextView.setVisibility(View.VISIBLE);
                                    emptyTextView.setText(response.body().getBeatResponse().getMessage());
                                }
                            }
                        } else {
                            // getString throws when "message" is missing. The catch below then
                            // swaps in the generic service error alert.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showAlertDialog(jsonObject.getJSONObject("response").getString("message"), true, null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        showAlertDialog(getString(R.string.service_error), true, null);
                    }
                }

                // Transport failures only clear the indicators; no alert is shown.
                @Override
                public void onFailure(Call<BeatApiResponse> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    hideProgressDialog();
                }
            });
    }

    private void inflateReports(List<BeatListItem> beatList){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        myTeamListRecyclerView.setLayoutManager(linearLayoutManager);
        MyTeamDetailsAdapter myTeamDetailsAdapter = new MyTeamDetailsAdapter(beatList, this);
        myTeamListRecyclerView.setAdapter(myTeamDetailsAdapter);
    }

    private void initViews(){
        findViewById(R.id.button_back).setOnClickListener(this);
        myTeamListRecyclerView = findViewById(R.id.myTeamListRecyclerView);
        userName = findViewById(R.id.userName);
        findViewById(R.id.fosReport).setOnClickListener(this);
        emptyTextView = findViewById(R.id.emptyTextView);
        progress = findViewById(R.id.progress);
    }
}
