/*
 * Shows a dialog listing the daily targets of the signed-in user and needs no arguments.
 * onCreateView binds the views, and then getDailyTarget reads the stored user type to choose
 * between the TL and FOS requests. Both requests handle their replies the same way: status 200
 * fills the RecyclerView through DailyTargetAdapter, and 404 swaps the list for the server's
 * message. onResume sizes the window from the device's display metrics.
 */
package com.ralrolia.telepathy.fragment;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.DailyTargetAdapter;
import com.ralrolia.telepathy.model.DailyTargetModel;
import com.ralrolia.telepathy.model.DailyTargetResponse;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyTargetDialogFragment extends DialogFragment {

    RecyclerView recyclerView;

    RelativeLayout progressBar;

    CustomTextView buttonSubmitDetails;

    CustomTextView noDataFound;

    /**
     * Unlike the client variant this takes no bundle, so it never returns null.
     */
    public static DailyTargetDialogFragment newInstance() {
        return new DailyTargetDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_daily_target, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress);
        buttonSubmitDetails = (CustomTextView) view.findViewById(R.id.buttonSubmitDetails);
        noDataFound = (CustomTextView) view.findViewById(R.id.noDataFound);
        getDailyTarget();
        // The request is started before the click listener is set, but its callback only fires
        // later on the main thread, so both are in place by then.
        initClickListner();
        return view;
    }

    // Team leads ("TL") load the TL target, every other user type the FOS target.
    private void getDailyTarget() {
        // An unset user type defaults to an empty string, which is not "TL" and therefore selects
        // the FOS request.
        String userType = SharedPrefUtils.getInstance(getActivity()).getString(Constants.SHARED_PREF_KEY_USER_TYPE, "");
        if (!userType.equalsIgnoreCase("TL")) {
            getDailyTargetFOS();
        } else {
            getDailyTargetTL();
        }
    }

    private void initClickListner() {

        buttonSubmitDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void getDailyTargetTL() {
        // The spinner is shown here and hidden by either callback.
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.getInstance(getActivity())
                .getDailyTargetTL()
                .enqueue(new Callback<DailyTargetResponse>() {
                    @Override
                    public void onResponse(Call<DailyTargetResponse> call, Response<DailyTargetResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        // Status 200 replaces the adapter with the returned data; any status other
                        // than 200 or 404 only hides the spinner.
                        if (response.code() == 200) {
                            ArrayList<DailyTargetModel> dailyTargetModels = response.body().getResponse().getData();
                            setAdapter(dailyTargetModels);
                        }

                        if (response.code() == 404) {
                            String message = "";
                            try {
                                // The 404 error body is parsed as JSON and its
                                // "response"."message" is shown; a missing message shows empty
                                // text, and unparsable JSON is caught, leaving the list visible.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                message = jsonObject.getJSONObject("response").optString("message");
                                recyclerView.setVisibility(View.GONE);
                                noDataFound.setVisibility(View.VISIBLE);
                                noDataFound.setText(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<DailyTargetResponse> call, Throwable t) {
                        // A network failure only hides the spinner, with no message to the user.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void getDailyTargetFOS() {
        // Same flow as getDailyTargetTL, differing only in the endpoint called.
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.getInstance(getActivity())
                .getDailyTargetFOS()
                .enqueue(new Callback<DailyTargetResponse>() {
                    @Override
                    public void onResponse(Call<DailyTargetResponse> call, Response<DailyTargetResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        // Same 200 handling as the TL request: the returned list becomes a new
                        // adapter.
                        if (response.code() == 200) {
                            ArrayList<DailyTargetModel> dailyTargetModels = response.body().getResponse().getData();
                            setAdapter(dailyTargetModels);
                        }

                        if (response.code() == 404) {
                            String message = "";
                            try {
                                // Same 404 handling as the TL request: the server message replaces
                                // the list, and parse errors are swallowed.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                message = jsonObject.getJSONObject("response").optString("message");
                                recyclerView.setVisibility(View.GONE);
                                noDataFound.setVisibility(View.VISIBLE);
                                noDataFound.setText(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<DailyTargetResponse> call, Throwable t) {
                        // As with the TL request, failure hides only the spinner.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the full display width, and height is the display height divided by 1.5 and
        // rounded, e.g. 2400 px gives 1600 px.
        getDialog().getWindow().setLayout(getScreenWidth(), Math.round(getScreenHeight() / 1.5f));
    }

    public static int getScreenWidth() {
        // Read from system resources, so the value is in raw pixels for the whole display.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private void setAdapter(ArrayList<DailyTargetModel> dailyTargetModels) {
        // A new LinearLayoutManager and adapter are set on each call, replacing any earlier ones.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DailyTargetAdapter dailyTargetAdapter = new DailyTargetAdapter(dailyTargetModels, getActivity());
        recyclerView.setAdapter(dailyTargetAdapter);
    }

}
