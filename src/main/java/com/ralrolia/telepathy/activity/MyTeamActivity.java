/*
 * Fetches the user's team members and shows them in a vertical RecyclerView bound to
 * MyTeamAdapter. onCreate wires the views first and then enqueues the request. The callback then
 * hides the progress indicators and either shows the server's error message or hands the returned
 * user list to inflateReports.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.MyTeamAdapter;
import com.ralrolia.telepathy.model.MyTeam;
import com.ralrolia.telepathy.model.MyTeamModelResponse;
import com.ralrolia.telepathy.network.ApiClient;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * initViews runs before the request so that progress and the RecyclerView exist when the callback
 * fires.
 */
public class MyTeamActivity extends MainActivity implements View.OnClickListener {
    RecyclerView myTeamListRecyclerView;
    RelativeLayout progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        initViews();
        getMyTeamListFromApi();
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
     * The call is made only when ApiClient.getInstance returns an instance. Otherwise the progress
     * dialog opened here stays up.
     */
    private void getMyTeamListFromApi() {
        showProgressDialog(true);
        if (ApiClient.getInstance(this) != null)
            ApiClient.getInstance(this).getMyTeam().enqueue(new retrofit2.Callback<MyTeamModelResponse>() {
                @Override
                public void onResponse(Call<MyTeamModelResponse> call, Response<MyTeamModelResponse> response) {
                    try {
                        hideProgressDialog();
                        progress.setVisibility(View.GONE);
                        // Any unsuccessful reply that has an error body is read as
                        // {"response":{"message":...}} and shown as an alert.
                        if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                            String errorMessage = new JSONObject(response.errorBody().string()).getJSONObject("response").optString("message");
                            showAlertDialog(errorMessage, true, null);
                        } else if (response.code() == 200) {
                            ArrayList<MyTeam> myTeamsArrayList = response.body().getResponse().getUsers();
                            inflateReports(myTeamsArrayList);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        showAlertDialog(getString(R.string.service_error), true, null);
                    }
                }

                // Transport failures only clear the indicators; no alert is shown.
                @Override
                public void onFailure(Call<MyTeamModelResponse> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    hideProgressDialog();
                }
            });
    }

    /**
     * A new layout manager and adapter are created on each call, so the list is replaced, not
     * merged.
     */
    private void inflateReports(ArrayList<MyTeam> myTeamsArrayList){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        myTeamListRecyclerView.setLayoutManager(linearLayoutManager);
        MyTeamAdapter myTeamAdapter = new MyTeamAdapter(myTeamsArrayList, this);
        myTeamListRecyclerView.setAdapter(myTeamAdapter);
    }

    private void initViews(){
        findViewById(R.id.button_back).setOnClickListener(this);
        myTeamListRecyclerView = findViewById(R.id.myTeamListRecyclerView);
        progress = findViewById(R.id.progress);
    }
}
