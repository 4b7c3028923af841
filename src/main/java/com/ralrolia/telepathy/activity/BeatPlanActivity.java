/*
 * Shows a paged, searchable list of beat entries loaded from the server, and starts a location
 * service once GPS is in high-accuracy mode and fine location permission is granted. onCreate
 * wires the views, and initView then requests the first page through setAdapter. Each successful
 * reply is appended to beatArrayList, and setData builds or refreshes the adapter. A scroll
 * listener asks for the next page near the bottom, guarded by loading and IS_REACHED_END. The
 * overflow menu opens other screens, uploads transactions saved in the local database, or logs
 * out. A String event on EventBus resets paging and reloads from page one.
 */
package com.ralrolia.telepathy.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.an.customfontview.CustomButton;
import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.BeatsAdapter;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.fragment.DailyTargetDialogFragment;
import com.ralrolia.telepathy.model.BeatApiResponse;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.OfflineTransactionModel;
import com.ralrolia.telepathy.model.TransactionApiResponse;
import com.ralrolia.telepathy.network.ApiClient;
import com.ralrolia.telepathy.network.CheckConnection;
import com.ralrolia.telepathy.receiver.LocationService;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SharedPrefUtils;
import com.ralrolia.telepathy.utils.SyncUtils;
import com.ralrolia.telepathy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeatPlanActivity extends MainActivity implements View.OnClickListener {

    /**
     * Shown only while a later page is loading; the first page uses the progress dialog from
     * showProgressDialog instead.
     */
    ProgressBar progressBar;
    RecyclerView recycler_shop_list;
    FloatingActionButton newShopButton;
    CustomTextView totalBeats, emptyTextView;
    EditText searchView;
    CustomButton addBeatPlanButton;
    View clearFilter;
    LinearLayout emptyData;
    CoordinatorLayout mainLinear;
    ImageView dashboardButton;
    BeatsAdapter beatsAdapter;
    LinearLayoutManager linearLayout;
    Handler handler;
    /**
     * Loaded from the local database in initView; syncOfflineData reads it again before each
     * upload, so this copy can be stale.
     */
    List<OfflineTransactionModel> transactionModelList;
    /**
     * Starts true, so the scroll listener cannot ask for a page until the first reply or failure
     * clears it.
     */
    private boolean loading = true;
    /**
     * Set when a page comes back null or empty; the scroll listener then stops asking for pages
     * until setAdapter clears it.
     */
    private boolean IS_REACHED_END = false;
    /**
     * One-based number of the next page to request. It is raised only after a reply with status
     * "success", so a failed page is asked for again on the next scroll trigger.
     */
    private int PAGE_NO = 1;
    private int LIMIT = 10;
    /**
     * Set when the user leaves for the location settings screen, so onResume runs the location
     * check again on return.
     */
    boolean isGoingLocSettings = false;
    /**
     * Set as soon as bindService is called, before any connection arrives, and read in onDestroy
     * to decide whether to unbind.
     */
    boolean isServiceBound = false;
    /**
     * Kept as a field so each menu row's listener can dismiss the popup that holds it.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any data loads, lets onMessageEvent receive reload events for
        // the whole life of the activity; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_beats);

        // The layout must be set before this call, because it looks up views and also starts the
        // first page request through setAdapter.
        initView();
        initClickListners();

        //check gps for location updates
        checkLocationFirst();

        //show the daily target dialog
        showDailyTargetPopup();
    }

    private void showDailyTargetPopup() {

        // Runs on every onCreate, so the dialog appears each time the activity is created,
        // including after a recreate.
        DailyTargetDialogFragment dailyTargetDialogFragment = DailyTargetDialogFragment.newInstance();
        dailyTargetDialogFragment.show(getFragmentManager(), "DailyTargetDialogFragment");
    }

    /**
     * If the GPS check passes, this asks for fine location and starts the service on grant. A
     * denial calls this method again, so the request repeats until granted. If the check fails,
     * the settings prompt is shown instead.
     */
    private void checkLocationFirst() {
        if (SyncUtils.checkGpsAccuracy(BeatPlanActivity.this))
            new PermissionWrapper.Builder(this)
                    .addPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                    .addPermissionRationale("We need gps permission to continue")
                    .addPermissionsGoSettings(true)
                    .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                        @Override
                        public void onGrant() {
                            startLocationService();
                        }

                        @Override
                        public void onDenied(String permission) {
                            checkLocationFirst();
                        }
                    })
                    .build().request();
        else buildAlertMessageNoGps();
    }

    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable and given only a positive button, so the user leaves this dialog only by
        // going to settings; onResume then reruns the check.
        builder.setMessage("Location not enabled or not in HIGH ACCURACY MODE. Go to settings?")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        isGoingLocSettings = true;
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void startLocationService() {
        // Started with startService and also bound, so the service keeps running after the binding
        // is released. Both calls use the application context.
        Intent serviceStart = new Intent(getApplication(), LocationService.class);
        getApplication().startService(serviceStart);
        getApplication().bindService(serviceStart, serviceConnection, BIND_AUTO_CREATE);
        isServiceBound = true;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The class name is checked by suffix before the binder is cast to
            // LocationServiceBinder and the service stored in the static field.
            if (className.getClassName().endsWith("LocationService")) {
                locationService = ((LocationService.LocationServiceBinder) service).getService();
                locationService.startUpdatingLocation();
                locationService.startLogging();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Logging is stopped and the reference cleared only when the static field is still
            // set; onBackPressed may have cleared it already.
            if (className.getClassName().endsWith("LocationService") && locationService != null) {
                locationService.stopLogging();
                locationService = null;
            }
        }
    };
    /**
     * Static, so the running service is reachable as BeatPlanActivity.locationService. It is
     * cleared on back press or disconnect, not on destroy.
     */
    public static LocationService locationService;

    @Override
    public void onBackPressed() {
        // Back press stops logging and drops the static reference, but the binding itself is
        // released only in onDestroy.
        super.onBackPressed();
        if (BeatPlanActivity.locationService != null) {
            BeatPlanActivity.locationService.stopLogging();
            BeatPlanActivity.locationService = null;
        }
    }

    private void initView() {
        recycler_shop_list = (RecyclerView) findViewById(R.id.recycler_shop_list);
        newShopButton = (FloatingActionButton) findViewById(R.id.newShopButton);
        mainLinear = (CoordinatorLayout) findViewById(R.id.mainLinear);
        searchView = (EditText) findViewById(R.id.searchView);
        clearFilter = findViewById(R.id.button_clear_filter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyData = (LinearLayout) findViewById(R.id.emptyData);
        emptyTextView = (CustomTextView) findViewById(R.id.emptyTextView);
        addBeatPlanButton = (CustomButton) findViewById(R.id.addBeatPlanButton);
        dashboardButton = (ImageView) findViewById(R.id.dashboardButton);
        totalBeats = (CustomTextView) findViewById(R.id.totalBeats);
        searchView.requestFocusFromTouch();
        handler = new Handler();

        // This early read is replaced before use, because syncOfflineData reads the table again
        // when the user asks to sync.
        transactionModelList = DatabaseHandler.getInstance(BeatPlanActivity.this).getOfflineTransaction();

        //search filter
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // beatsAdapter is null until the first page arrives, so typing before then throws,
                // and the exception is caught here; setData applies the text to the new adapter.
                try {
                    beatsAdapter.getFilter().filter(s);
                } catch (Exception pE) {
                    pE.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Resets the paging state and asks for page one, or shows a toast when there is no
        // connection.
        setAdapter();
    }

    private void initClickListners() {
        // Every button sends its clicks to onClick, which switches on the view id.
        newShopButton.setOnClickListener(this);
        clearFilter.setOnClickListener(this);
        addBeatPlanButton.setOnClickListener(this);
        dashboardButton.setOnClickListener(this);
        findViewById(R.id.menuButton).setOnClickListener(this);

        // Hide the dashboard option when the report option is "false"
        if (SharedPrefUtils.getInstance(BeatPlanActivity.this).getString(Constants.SHARED_PREF_KEY_REPORT, "")
                .equalsIgnoreCase("false")) {
            dashboardButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a static flag on CustomBeatsActivity each time this screen comes back to the
        // foreground.
        CustomBeatsActivity.showClientDailyTarget = false;
        if (isGoingLocSettings) {
            // The flag is cleared before the check, so returning from settings reruns the check
            // once per visit.
            isGoingLocSettings = false;
            checkLocationFirst();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newShopButton:
            // Both the floating button and the add button open the same CustomBeatsActivity
            // screen.
            case R.id.addBeatPlanButton:
                Intent intent = new Intent(BeatPlanActivity.this, CustomBeatsActivity.class);
                startActivity(intent);
                break;
            case R.id.button_clear_filter:
                // Emptying the text fires onTextChanged, which filters the adapter with an empty
                // query.
                searchView.setText("");
                Utils.hideKeyboard(BeatPlanActivity.this);
                break;
            case R.id.dashboardButton:
                Intent intentDashboard = new Intent(BeatPlanActivity.this, DashboardActivity.class);
                startActivity(intentDashboard);
                break;
            case R.id.menuButton:
                showOverflow(view);
                break;
        }
    }

    /**
     * A new PopupWindow is inflated on every menu tap. Any exception while building it is printed
     * and no menu is shown.
     */
    private void showOverflow(View anchor) {
        try {
            popupWindow = new PopupWindow(BeatPlanActivity.this);
            View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_beats_popup, null);

            LinearLayout layout_my_transactions = (LinearLayout) v.findViewById(R.id.layout_my_transactions);
            LinearLayout layout_sync_offline = (LinearLayout) v.findViewById(R.id.layout_sync_offline);
            LinearLayout layout_change_Password = (LinearLayout) v.findViewById(R.id.layout_change_Password);
            LinearLayout layout_my_team = (LinearLayout) v.findViewById(R.id.layout_my_team);
            LinearLayout layout_logout = (LinearLayout) v.findViewById(R.id.layout_logout);
            LinearLayout layout_booster = (LinearLayout) v.findViewById(R.id.layout_booster);
            LinearLayout layout_incentive = (LinearLayout) v.findViewById(R.id.layout_incentive);

            // The My team row is shown only when the stored user type equals "TL", ignoring case.
            if (SharedPrefUtils.getInstance(this).getString(Constants.SHARED_PREF_KEY_USER_TYPE, "").
                    equalsIgnoreCase("TL")) {
                layout_my_team.setVisibility(View.VISIBLE);
            } else {
                layout_my_team.setVisibility(View.GONE);
            }

            layout_my_transactions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no connection the popup just closes and no screen opens.
                    if (CheckConnection.isConnected(BeatPlanActivity.this)) {
                        Intent intent = new Intent(BeatPlanActivity.this, AllTransactionActivity.class);
                        startActivity(intent);
                    }
                    popupWindow.dismiss();
                }
            });
            layout_sync_offline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    syncOfflineData();
                }
            });

            layout_incentive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(BeatPlanActivity.this, MonthlyIncentivePlan.class);
                    startActivity(intent);

                }
            });

            layout_booster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(BeatPlanActivity.this, MonthlyBooster.class);
                    startActivity(intent);

                }
            });

            layout_change_Password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(BeatPlanActivity.this, ForgotPasswordActivity.class);
                    startActivity(intent);
                }
            });

            layout_my_team.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(BeatPlanActivity.this, MyTeamActivity.class);
                    startActivity(intent);
                }
            });
            layout_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    logoutSession();
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(v);
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));
            // Drops the popup below the anchor and raises it by 10 dp, converted to pixels, so it
            // sits slightly over the menu button.
            popupWindow.showAsDropDown(anchor, 0, -Utils.dp2px(getResources(), 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One upload request is sent for each stored row, and all of them are in flight at once. For
     * three stored rows, showProgressDialog runs three times and three requests start. Each reply
     * hides the dialog and, on success, deletes only its own row by id.
     */
    private void syncOfflineData() {
        transactionModelList = DatabaseHandler.getInstance(BeatPlanActivity.this).getOfflineTransaction();
        if (transactionModelList.size() != 0) {
            if (CheckConnection.isConnected(BeatPlanActivity.this)) {
                for (int i = 0; i < transactionModelList.size(); i++) {
                    showProgressDialog(false);
                    synckOfflineToServer(transactionModelList.get(i));
                }
            } else {
                Toast.makeText(BeatPlanActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(BeatPlanActivity.this, "No offline data to sync", Toast.LENGTH_LONG).show();
        }
    }

    private void logoutSession() {

        // On confirm, the stored user id and report flag are set to empty strings, the login
        // screen opens and this activity finishes. On cancel, only the dialog closes.
        showAlertDialog(getString(R.string.logout_alert), false, new MainActivity.CustomAlertDialogButtonsCallbackListener() {
            @Override
            public void onPositiveButtonClick(AppCompatDialog dialogInterface) {
                SharedPrefUtils.getInstance(BeatPlanActivity.this).putString(Constants.SHARED_PREF_KEY_LOGIN_USERID, "");
                SharedPrefUtils.getInstance(BeatPlanActivity.this).putString(Constants.SHARED_PREF_KEY_REPORT, "");
                Intent intentLogin = new Intent(BeatPlanActivity.this, LoginActivity.class);
                startActivity(intentLogin);
                dialogInterface.cancel();
                finish();
            }

            @Override
            public void onNegativeButtonClick(AppCompatDialog dialogInterface) {
                dialogInterface.cancel();
            }
        });
    }

    private void synckOfflineToServer(OfflineTransactionModel offlineTransactionModel) {
        // Captured as final so the callback deletes the same row that was sent, even though the
        // replies can arrive in any order.
        final String id = offlineTransactionModel.getId();
        String stringJson = offlineTransactionModel.getTransaction();
        // The stored transaction string is sent as the JSON request body without any changes.
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), stringJson);
        if (ApiClient.getInstance(BeatPlanActivity.this) != null) {
            ApiClient.getInstance(BeatPlanActivity.this).sendTransactionToServer(body).enqueue(new Callback<TransactionApiResponse>() {
                @Override
                public void onResponse(Call<TransactionApiResponse> call, Response<TransactionApiResponse> response) {
                    try {

                        hideProgressDialog();
                        // For an error reply with a body, the message comes from the body's
                        // "response" object. A body that is not JSON, or lacks that key, throws
                        // and is caught below.
                        if (!response.isSuccessful() && response.errorBody() != null) {

                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Toast.makeText(BeatPlanActivity.this, jObjError.getJSONObject("response").getString("message"), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Only a "success" status deletes the local row, and the toast shows
                            // that status word. Any other reply leaves the row in place for the
                            // next sync.
                            if (response.body() != null && response.body().getResponse().getStatus().equals("success")) {

                                DatabaseHandler.getInstance(BeatPlanActivity.this).deleteOfflineTransaction(id);
                                Toast.makeText(BeatPlanActivity.this, response.body().getResponse().getStatus(), Toast.LENGTH_LONG).show();

                            } else if (response.body() != null && response.body().getResponse().getStatus().equals("failed") && response.body().getResponse().getStatus() != null) {
                                Toast.makeText(BeatPlanActivity.this, response.body().getResponse().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception pE) {
                        pE.printStackTrace();

                    }
                }

                @Override
                public void onFailure(Call<TransactionApiResponse> call, Throwable t) {
                    // On network failure the row stays in the database and the throwable's message
                    // is shown.
                    hideProgressDialog();
                    Toast.makeText(BeatPlanActivity.this, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                }
            });
        }
    }

    /**
     * Page and Limit are sent as strings. The progress dialog is shown only when the PAGE_NO field
     * is 1, so the first load blocks and later pages use the progress bar.
     */
    private void getBeatListData(final int Page, final int Limit) {
        if (ApiClient.getInstance(BeatPlanActivity.this) != null) {
            if (PAGE_NO == 1) {
                showProgressDialog(true);
            }
            ApiClient.getInstance(BeatPlanActivity.this).getBeatPlan(Page + "", Limit + "")
                    .enqueue(new Callback<BeatApiResponse>() {
                        @Override
                        public void onResponse(Call<BeatApiResponse> call, Response<BeatApiResponse> response) {
                            try {
                                hideProgressDialog();
                                // Any reply ends the request, so further scrolling can ask again.
                                loading = false;
                                progressBar.setVisibility(View.GONE);
                                // An error reply puts the server's message in the empty-state view
                                // instead of an alert.
                                if (!response.isSuccessful() && response.errorBody() != null) {

                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    emptyTextView.setText(jObjError.getJSONObject("response").getString("message"));
                                    emptyData.setVisibility(View.VISIBLE);
                                } else {
                                    if (response.body() != null && response.body().getBeatResponse().getStatus().equals("success")) {
                                        // Raised before parsing. For example, after page 1 is
                                        // accepted PAGE_NO is 2, and the next scroll trigger asks
                                        // for page 2.
                                        PAGE_NO++;
                                        parseBeatList(response);


                                    } else {
                                        // A null body or a status other than "success" shows a
                                        // service error and leaves PAGE_NO as it was.
                                        showAlertDialog(getString(R.string.service_error), true, null);
                                    }
                                }

                            } catch (Exception pE) {
                                pE.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(Call<BeatApiResponse> call, Throwable t) {
                            // Clearing loading lets the next qualifying scroll retry the same
                            // page, because PAGE_NO was not raised.
                            loading = false;
                            progressBar.setVisibility(View.GONE);
                            showAlertDialog(getString(R.string.service_error), true, null);
                            hideProgressDialog();

                        }
                    });
        }

    }

    /**
     * Appends a page to beatArrayList, creating the list when setAdapter has set it to null. For
     * example, pages of 10, 4 and 0 items give a list of 14. The empty third page marks the end,
     * and setData only notifies the adapter.
     */
    private void parseBeatList(Response<BeatApiResponse> response) {
        List<BeatListItem> nextBeatList = response.body().getBeatResponse().getSalesListItems();

        if (nextBeatList == null || nextBeatList.isEmpty()) {
            IS_REACHED_END = true;
        }

        if (beatArrayList == null) {
            beatArrayList = new ArrayList<>();

            if (nextBeatList != null) {
                beatArrayList.addAll(nextBeatList);
            }

        } else {
            if (nextBeatList != null) {
                beatArrayList.addAll(nextBeatList);
            }
        }

        try {

            // The visited count is shown in parentheses unless the server sends the literal text
            // "null". A missing value throws here and is caught, and the label is left as it was.
            if (!response.body().getBeatResponse().getVisited().equalsIgnoreCase("null")) {
                totalBeats.setText("(" + response.body().getBeatResponse().getVisited() + ")");
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }

        // When no items exist at all, the adapter is removed, the empty-state view is shown and
        // the floating button is hidden.
        if (beatArrayList.size() != 0) {
            setData();
            emptyData.setVisibility(View.GONE);
            newShopButton.setVisibility(View.VISIBLE);
        } else {
            recycler_shop_list.setAdapter(null);
            emptyData.setVisibility(View.VISIBLE);
            newShopButton.setVisibility(View.GONE);
        }
    }

    private void setAdapter() {
        // Dropping the adapter and the list makes the next setData build a new adapter from a
        // fresh list, with the search text applied again.
        beatsAdapter = null;
        beatArrayList = null;
        PAGE_NO = 1;
        IS_REACHED_END = false;
        if (CheckConnection.isConnected(this)) {
            getBeatListData(PAGE_NO, LIMIT);
        } else {
            Toast.makeText(getBaseContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * The list handed to the adapter when it is built. Later pages are appended to it, and setData
     * then notifies the adapter.
     */
    private List<BeatListItem> beatArrayList;

    public void setData() {
        // The first call after a reset applies the current search text, so anything typed before
        // page one arrived filters the new list. It also installs the layout manager that the
        // scroll listener reads.
        if (beatsAdapter == null) {
            beatsAdapter = new BeatsAdapter(beatArrayList, BeatPlanActivity.this);
            beatsAdapter.getFilter().filter(searchView.getText().toString());
            linearLayout = new LinearLayoutManager(BeatPlanActivity.this);
            recycler_shop_list.setLayoutManager(linearLayout);
            recycler_shop_list.setItemAnimator(new DefaultItemAnimator());
            recycler_shop_list.setAdapter(beatsAdapter);
            recycler_shop_list.addOnScrollListener(recyclerViewOnScrollListener);
        } else {
            // Later pages only notify the existing adapter, keeping its filter and scroll
            // position.
            beatsAdapter.notifyDataSetChanged();
            recycler_shop_list.invalidate();
        }

    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only downward scrolls can start a fetch, and only while more pages may exist.
            if (dy > 0) { //check for scroll down
                if (!IS_REACHED_END) {
                    int VISIBLE_THRESHOLD = 2;

                    int totalItemCount = linearLayout.getItemCount();
                    int lastVisibleItem = linearLayout.findLastVisibleItemPosition();
                    // A fetch starts when the last visible row is within two of the end. With 10
                    // items, last visible position 8 gives 10 <= 10 and fetches, while position 7
                    // gives 10 <= 9 and does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                        progressBar.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // PAGE_NO is read when the runnable runs, one second after the
                                // trigger, not when the runnable is posted.
                                getBeatListData(PAGE_NO, LIMIT);
                            }
                        }, 1000);
                        // Set at once rather than in the delayed runnable, so scroll events during
                        // the 1000 ms wait do not post more fetches. It is cleared by any reply or
                        // by onFailure.
                        loading = true;
                    }
                }
            }
        }
    };

    //EventBus message receiver method
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String clientId) {
        // The posted string is only logged. Any String event on the default bus reloads the list
        // from page one.
        Log.e("", "### update user name = " + clientId);
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate, so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        // The service was started as well, so it keeps running once this binding is released.
        if (isServiceBound) {
            getApplication().unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
