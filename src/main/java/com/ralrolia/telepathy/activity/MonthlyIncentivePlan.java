/*
 * Loads the incentive plan from the API and builds its table by appending one inflated row per
 * entry into a vertical layout inside a scroll view. loadIncentivePlan starts the request. On a
 * 200 reply, addToNewList walks the boosters. Each "Other" or "Total" booster is expanded into
 * two-column rows by addOthersToList. Every other booster becomes a four-column row through
 * addProductItem. A 404 reply replaces the scroll view with the server's message.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.model.Booster;
import com.ralrolia.telepathy.model.BoosterResponse;
import com.ralrolia.telepathy.model.BoosterValue;
import com.ralrolia.telepathy.network.ApiClient;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen that lists incentive rows; initViews must run before loadIncentivePlan so the views the
 * callback touches are assigned.
 */
public class MonthlyIncentivePlan extends MainActivity implements View.OnClickListener {
    /**
     * Hidden on a 404 reply so that emptyTextView takes its place.
     */
    ScrollView scrollView;
    CustomTextView emptyTextView;
    /**
     * Container that every inflated row is appended to, in the order the boosters arrive.
     */
    LinearLayout baseLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_insentive_plan);

        initViews();
        loadIncentivePlan();
    }

    private void initViews(){
        baseLayout = findViewById(R.id.layout_base);
        findViewById(R.id.button_back).setOnClickListener(this);
        emptyTextView = findViewById(R.id.emptyTextView);
        scrollView = findViewById(R.id.scrollView);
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
     * Only 200 and 404 change the screen. Any other status code just closes the progress dialog,
     * leaving the layout empty.
     */
    private void loadIncentivePlan() {
        showProgressDialog(false);
        ApiClient.getInstance(this).getIncentivePlan().enqueue(new retrofit2.Callback<BoosterResponse>() {
            @Override
            public void onResponse(Call<BoosterResponse> call, Response<BoosterResponse> response) {
                hideProgressDialog();
                if (response.code() == 200) {
                    addToNewList(response);
                }
                // Reads the error body as JSON shaped like {"response":{"message":...}}. If
                // parsing fails, the exception is printed and the screen is left as it was.
                if(response.code() == 404){
                    try {
                        String message = new JSONObject(response.errorBody().string()).getJSONObject("response").optString("message");
                        scrollView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                        emptyTextView.setText(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BoosterResponse> call, Throwable t) {
                hideProgressDialog();
                // A network or conversion failure gets a generic alert rather than the server's
                // message.
                showAlertDialog("Error", true, null);

            }
        });
    }

    /**
     * Builds a two-column row from one value entry, placing its item in the Kpi field and its
     * value in the Payout field.
     */
    private void addOthersToList(BoosterValue boosterValue){
        try {
            final View itemView = getLayoutInflater().inflate(R.layout.monthly_insentive_other, null);
            CustomTextView inputText = itemView.findViewById(R.id.Kpi);
            CustomTextView payout = itemView.findViewById(R.id.Payout);
            inputText.setText(boosterValue.getItem());
            payout.setText(boosterValue.getValue());
            // Posts the add to the main thread. Rows are therefore attached in the order they were
            // queued, after the inflating call returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseLayout.addView(itemView);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A single try wraps the whole loop, so an exception here stops every booster after the
     * failing one. Failures inside the row builders are caught there instead and only skip that
     * row.
     */
    private void addToNewList(final Response<BoosterResponse> response) {
        ArrayList<Booster> boosters = response.body().getResponse().getData();
        try {
            for (int i = 0; i < boosters.size(); i++) {
                String item = boosters.get(i).getItem();
                // "Other" and "Total" rows list their values as separate item/payout lines
                if(item.equalsIgnoreCase("Other") || item.equalsIgnoreCase("Total")){
                    // For example, a "Total" booster with two value entries adds two Kpi/Payout
                    // rows, one per entry.
                    for(int j=0 ; j< boosters.get(i).getValue().size() ; j++) {
                        addOthersToList(boosters.get(i).getValue().get(j));
                    }
                } else {
                    addProductItem(boosters.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects at least three value entries, read by position. Index 0 is the target, 1 is the slab
     * and 2 is the payout. With fewer entries, the index exception is caught here and that
     * booster's row is never added.
     */
    private void addProductItem(Booster booster){
        try {
            final View itemView = getLayoutInflater().inflate(R.layout.monthly_insentive_plan, null);
            CustomTextView inputText = itemView.findViewById(R.id.Kpi);
            CustomTextView target = itemView.findViewById(R.id.Target);
            CustomTextView slab = itemView.findViewById(R.id.Slab);
            CustomTextView payout = itemView.findViewById(R.id.Payout);
            inputText.setText(booster.getItem());
            target.setText(booster.getValue().get(0).getValue());
            slab.setText(booster.getValue().get(1).getValue());
            payout.setText(booster.getValue().get(2).getValue());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseLayout.addView(itemView);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
