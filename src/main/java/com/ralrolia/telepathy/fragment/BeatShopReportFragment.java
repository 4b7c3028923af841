/*
 * Shows a server-built report for one beat shop. onCreate parses the shop from the arguments and
 * sets up a four-color palette. onCreateView inflates the screen, shows the progress view and
 * requests the report by shop code. A response whose status is success has its data turned into
 * KPI cards, each listing title and value rows with an optional up or down arrow; any other
 * outcome hides progress and shows the error view. Card backgrounds rotate through the palette
 * through getNextColor.
 */
package com.ralrolia.telepathy.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.network.ApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeatShopReportFragment extends Fragment {

    private View view, progress, error;
    private CustomTextView shopName, lastUpdated;
    private LinearLayout layout_base;
    private LayoutInflater inflater;
    /**
     * Parsed in onCreate from the shopJsonObj argument; its code selects which report is fetched.
     */
    BeatListItem beatListItem;

    /**
     * Fixed palette filled in onCreate. tempColorList holds the colors not yet used in the current
     * round.
     */
    private ArrayList<String> colorList = new ArrayList<>();
    private ArrayList<String> tempColorList = new ArrayList<>();

    /**
     * Returns null when args is null; otherwise the bundle must hold the shop JSON read in
     * onCreate.
     */
    public static BeatShopReportFragment newInstance(Bundle args) {
        BeatShopReportFragment fragment = null;
        if (args != null) {
            fragment = new BeatShopReportFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        beatListItem = gson.fromJson(getArguments().getString("shopJsonObj"), BeatListItem.class);

        colorList.add("#e74c3c"); // red
        colorList.add("#27ae60"); // green
        colorList.add("#2980b9"); // blue
        colorList.add("#8e44ad"); // purple
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_beat_shop_report, container, false);
        initView();
        return view;
    }

    private void initView() {
        inflater = getActivity().getLayoutInflater();
        layout_base = (LinearLayout) view.findViewById(R.id.layout_base);
        progress = view.findViewById(R.id.progress);
        error = view.findViewById(R.id.error);

        shopName = (CustomTextView) view.findViewById(R.id.shopName);
        lastUpdated = (CustomTextView) view.findViewById(R.id.lastUpdated);

        progress.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);

        getClientReport();
    }

    private void getClientReport() {
        // When no ApiClient instance is available, no request is made and the progress view shown
        // in initView stays visible.
        if (ApiClient.getInstance(getActivity())!=null)
        ApiClient.getInstance(getActivity()).getClientReport(beatListItem.getCode()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    progress.setVisibility(View.GONE);
                    // An unsuccessful response with an error body shows the error view. Otherwise
                    // the body's response.status must equal success exactly, case included.
                    if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                        error.setVisibility(View.VISIBLE);
                    } else if (response.body() != null && response.body().get("response").getAsJsonObject()
                            .get("status").getAsString().equals("success")) {

                        // The Gson data object is serialized and parsed again into an org.json
                        // JSONObject, which inflateReports reads with opt methods.
                        JSONObject json = new JSONObject(response.body().get("response").getAsJsonObject()
                                .get("data").getAsJsonObject().toString());
                        Log.v("Debug", "json : " + json.toString());
                        inflateReports(json);
                    } else {
                        error.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A missing body, response, status or data member throws inside the try and
                    // ends here as the error view.
                    error.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and request failures also hide progress and show the error view.
                progress.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the header from name and last_updated, each empty when absent, and then adds one card
     * per kpi entry in order. A missing kpi array or an error in any card ends the loop silently,
     * and earlier cards stay in place.
     */
    private void inflateReports(JSONObject json) {
        shopName.setText(json.optString("name"));
        lastUpdated.setText("Last Updated\n" + json.optString("last_updated"));
        JSONArray kpiArray = json.optJSONArray("kpi");
        try {
            for (int i = 0; i < kpiArray.length(); i++) {
                addKpi(kpiArray.getJSONObject(i));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inflates one card, colors it from the rotation and adds one row per entry of items, in array
     * order.
     */
    private void addKpi(JSONObject child) {
        View childView = inflater.inflate(R.layout.item_client_report, null);
        ((TextView) childView.findViewById(R.id.kpiName)).setText(child.optString("title"));
        childView.findViewById(R.id.layout_items).setBackgroundColor(Color.parseColor(getNextColor()));

        JSONArray items = child.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String title = item.optString("title");
            String value = item.optString("value");

            View itemView = inflater.inflate(R.layout.item_client_report_item, null);
            ((CustomTextView) itemView.findViewById(R.id.title)).setText(title);
            ((CustomTextView) itemView.findViewById(R.id.value)).setText(value);

            ((LinearLayout) childView.findViewById(R.id.layout_items)).addView(itemView);

            String arrow = item.optString("arrow");
            // optString returns an empty string for a missing key, so such items get no icon. The
            // value up or down, in any case, puts the matching icon to the left of the value with
            // 10 px padding.
            if (arrow != null) if (arrow.equalsIgnoreCase("up")) {
                ((CustomTextView) itemView.findViewById(R.id.value)).setCompoundDrawablePadding(10);
                ((CustomTextView) itemView.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_up_arrow, 0, 0, 0);
            } else if (arrow.equalsIgnoreCase("down")) {
                ((CustomTextView) itemView.findViewById(R.id.value)).setCompoundDrawablePadding(10);
                ((CustomTextView) itemView.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_down_arrow, 0, 0, 0);
            }
        }
        layout_base.addView(childView);
    }

    /**
     * Hands out colors in palette order and refills when a round is used up, so the fifth card is
     * red again and the sixth green. The rotation lives in the fragment's fields, so a view
     * rebuilt on the same instance continues where it stopped.
     */
    private String getNextColor() {
        if (tempColorList.size() == 0) {
            tempColorList.addAll(colorList);
        }
        String returnColor = tempColorList.get(0);
        tempColorList.remove(0);
        return returnColor;
    }
}
