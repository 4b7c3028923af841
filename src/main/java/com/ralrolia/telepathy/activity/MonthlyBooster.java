/*
 * Fetches the booster plan from the server and builds one row per entry inside a scrolling layout.
 * loadBoosterPlan sends the request, and a 200 response goes to addToNewList. addToNewList
 * inflates a four-column row through addProductItem for ordinary items. For items named Other or
 * Total it inflates two-column rows through addOthersToList, one per value. A 404 hides the scroll
 * view and shows the server's message in its place, and a network failure shows a generic error
 * dialog.
 */
package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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
import retrofit2.Callback;
import retrofit2.Response;

public class MonthlyBooster extends MainActivity implements View.OnClickListener {

    /**
     * Rows are appended here in the order the response lists them; nothing ever removes them.
     */
    LinearLayout baseLayout;
    ScrollView scrollView;
    /**
     * emptyTextView becomes visible only on a 404 response.
     */
    CustomTextView emptyTextView,titleToolBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monthly_insentive_plan);

        initViews();
        loadBoosterPlan();
    }

    private void initViews() {

        baseLayout = findViewById(R.id.layout_base);
        findViewById(R.id.button_back).setOnClickListener(this);
        titleToolBar = findViewById(R.id.titleToolBar);
        emptyTextView = findViewById(R.id.emptyTextView);
        scrollView = findViewById(R.id.scrollView);
        titleToolBar.setText("Booster");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button_back:
                onBackPressed();
                break;
        }
    }

    /***
     * Loads the booster plan; on 404 shows the server's message instead
     */
    private void loadBoosterPlan() {
        showProgressDialog(false);
        // Response codes other than 200 and 404 only hide the progress dialog and leave the screen
        // empty.
        ApiClient.getInstance(this).getBoosterPlan().enqueue(new Callback<BoosterResponse>() {
            @Override
            public void onResponse(Call<BoosterResponse> call, Response<BoosterResponse> response) {

                hideProgressDialog();

                if (response.code() == 200)
                    addToNewList(response);


                if (response.code() == 404)
                try {
                    // The error body is expected as JSON {"response":{"message":...}}. optString
                    // gives an empty string when message is absent, and a parse failure leaves the
                    // scroll view as it was.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    String message = jsonObject.getJSONObject("response").optString("message");
                    scrollView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyTextView.setText(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BoosterResponse> call, Throwable t) {

                hideProgressDialog();

                showAlertDialog("Error", true, null);
            }
        });
    }

    /***
     * create dynamic view
     */
    private void addToNewList(Response<BoosterResponse> response) {
        try {
            ArrayList<Booster> boosters = response.body().getResponse().getData();

            for (int i = 0; i < boosters.size(); i++) {

                String item = boosters.get(i).getItem();

                // Matched ignoring case. An entry "TOTAL" with two values adds two two-column
                // rows, one per value, while an entry "Sales" adds a single four-column row.
                if (item.equalsIgnoreCase("Other") ||
                        item.equalsIgnoreCase("Total")) {
                    for (int j = 0; j < boosters.get(i).getValue().size(); j++) {
                        addOthersToList(boosters.get(i).getValue().get(j));
                    }
                } else {
                    addProductItem(boosters.get(i));
                }
            }
        } catch (Exception e) {
            // An exception here, such as a null body or a null item, stops the loop: rows already
            // added stay and the rest are never built.
            e.printStackTrace();
        }
    }

    private void addOthersToList(final BoosterValue boosterValue) {

        try {
            LayoutInflater inflater = getLayoutInflater();
            final View itemView = inflater.inflate(R.layout.monthly_insentive_other, null);

            CustomTextView inputText = itemView.findViewById(R.id.Kpi);
            CustomTextView payout = itemView.findViewById(R.id.Payout);


            inputText.setText(boosterValue.getItem());
            payout.setText(boosterValue.getValue());

            // runOnUiThread adds the view at once when already on the main thread and posts it
            // otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseLayout.addView(itemView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addProductItem(final Booster booster) {

        try {
            LayoutInflater inflater = getLayoutInflater();
            final View itemView = inflater.inflate(R.layout.monthly_insentive_plan, null);

            CustomTextView inputText = itemView.findViewById(R.id.Kpi);

            CustomTextView target = itemView.findViewById(R.id.Target);
            CustomTextView slab = itemView.findViewById(R.id.Slab);
            CustomTextView payout = itemView.findViewById(R.id.Payout);

            inputText.setText(booster.getItem());

            // Target, slab and payout come from the first three values by position. With fewer
            // than three the catch below skips this row, and the loop in addToNewList carries on.
            target.setText(booster.getValue().get(0).getValue());
            slab.setText(booster.getValue().get(1).getValue());
            payout.setText(booster.getValue().get(2).getValue());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseLayout.addView(itemView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
