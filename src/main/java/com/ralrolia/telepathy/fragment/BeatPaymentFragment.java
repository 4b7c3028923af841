/*
 * Records a payment from one beat shop against a chosen product and hands it to SyncUtils for
 * upload. onCreate parses the shop from the fragment arguments. onCreateView inflates the form and
 * starts a background load of product labels from the local database. onClick routes taps to the
 * product and mode pickers, a shared date picker and the submit button. The chosen mode sets,
 * through showLayout, which input section is visible, and that visibility tells updateDate which
 * date field to fill. On submit, checkValidation reads the fields into a JSONObject or returns
 * null, and only a non-null object is synced.
 */
package com.ralrolia.telepathy.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.Products;
import com.ralrolia.telepathy.network.CheckConnection;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SyncUtils;
import com.ralrolia.telepathy.utils.Utils;
import com.ralrolia.telepathy.utils.ValidationUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BeatPaymentFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * The three date views are written only by updateDate; product and mode hold the visible
     * selections that checkValidation reads back as text.
     */
    CustomTextView cheque_date, rtgs_date, neft_date, product, mode;
    /**
     * Parsed in onCreate; its id becomes client_id in every request built by checkValidation, and
     * the item itself is passed to the sync call.
     */
    BeatListItem beatListItem;
    private CustomEditText cash_amount, rtgs_amount, neft_amount, rtgs_transaction_id, neft_transaction_id,
            cheque_amount, cheque_number, cheque_bank;
    private ArrayList<Products> productList = new ArrayList<>();
    private ArrayList<String> productStringList = new ArrayList<>();

    /**
     * Sections toggled by showLayout, which leaves exactly one of them visible for positions 0 to
     * 3; updateDate reads their visibility to pick the date field.
     */
    private View layout_cash, layout_rtgs, layout_neft, layout_cheque;

    /**
     * Returns null when args is null, so callers must pass a bundle; onCreate expects it to hold
     * the shop JSON under shopJsonObj.
     */
    public static BeatPaymentFragment newInstance(Bundle args) {
        BeatPaymentFragment fragment = null;
        if (args != null) {
            fragment = new BeatPaymentFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // Reads the bundle set by newInstance and turns the JSON string back into the shop item.
        beatListItem = gson.fromJson(getArguments().getString("shopJsonObj"), BeatListItem.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_beat_payment, container, false);
        initView();
        return view;
    }

    private void initView() {
        product = (CustomTextView) view.findViewById(R.id.product);
        mode = (CustomTextView) view.findViewById(R.id.mode);
        cash_amount = (CustomEditText) view.findViewById(R.id.cash_amount);
        rtgs_amount = (CustomEditText) view.findViewById(R.id.rtgs_amount);
        neft_amount = (CustomEditText) view.findViewById(R.id.neft_amount);
        rtgs_transaction_id = (CustomEditText) view.findViewById(R.id.rtgs_transaction_id);
        neft_transaction_id = (CustomEditText) view.findViewById(R.id.neft_transaction_id);
        cheque_amount = (CustomEditText) view.findViewById(R.id.cheque_amount);
        cheque_number = (CustomEditText) view.findViewById(R.id.cheque_number);
        cheque_bank = (CustomEditText) view.findViewById(R.id.cheque_bank);
        cheque_date = (CustomTextView) view.findViewById(R.id.cheque_date);
        rtgs_date = (CustomTextView) view.findViewById(R.id.rtgs_date);
        neft_date = (CustomTextView) view.findViewById(R.id.neft_date);

        layout_cash = view.findViewById(R.id.layout_cash);
        layout_rtgs = view.findViewById(R.id.layout_rtgs);
        layout_neft = view.findViewById(R.id.layout_neft);
        layout_cheque = view.findViewById(R.id.layout_cheque);

        cheque_date.setOnClickListener(this);
        rtgs_date.setOnClickListener(this);
        neft_date.setOnClickListener(this);
        product.setOnClickListener(this);
        // Mode is picked by tapping its surrounding layout, so onClick matches R.id.modeLayout
        // rather than the mode text view.
        view.findViewById(R.id.modeLayout).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);

        // The product list fills on a background thread. A product dialog opened before loading
        // ends shows only the products added so far. A view made again starts an empty list.
        productList.clear();
        productStringList.clear();
        inflateProductList();
    }

    private void inflateProductList() {
        // The database read runs off the UI thread, and addProductItem posts each product back to
        // the UI thread, so the lists grow while the form is already usable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity() is called from the worker thread; any exception during the
                    // walk is printed and ends loading, leaving the lists with what was added so
                    // far.
                    List<ProductCategoryList> categoryList = DatabaseHandler.getInstance(
                            getActivity()).getCategories();

                    // For each top-level category, products of nested categories are added before
                    // the category's own products. Example: category Oils with child Mustard
                    // holding P1 and own product P2 yields P1 and then P2.
                    for (ProductCategoryList category : categoryList) {
                        if (category.getChilds() != null && category.getChilds().size() > 0) {
                            String preText = category.getName();
                            iterateModels(preText, category.getChilds());
                        }
                        if (category.getProducts() != null && category.getProducts().size() > 0) {
                            for (Products product : category.getProducts()) {
                                addProductItem(category.getName(), product);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Recurses through child categories in list order, adding each child's nested products before
     * its own products.
     */
    private void iterateModels(String preText, List<ProductCategoryList> childs) {
        for (ProductCategoryList category : childs) {
            if (category.getChilds() != null && category.getChilds().size() > 0) {
                preText = preText + " " + category.getName();
                iterateModels(preText, category.getChilds());
            }
            if (category.getProducts() != null && category.getProducts().size() > 0) {
                for (Products product : category.getProducts()) {
                    addProductItem(preText, product);
                }
            }
        }
    }

    /**
     * productList and productStringList are parallel lists: entry i of one belongs to entry i of
     * the other. checkValidation relies on this to map the chosen label back to a product id. A
     * product named "Soap" with SKU "S1" is labelled "Soap (S1)". Both are filled on the UI thread,
     * which also reads them.
     */
    private void addProductItem(final String preText, final Products product) {
        // Both adds run inside one runnable on the UI thread, so a UI-thread read never sees the
        // two lists at different lengths.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productList.add(product);
                productStringList.add(product.getName() + " (" + product.getSku() + ")");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product:
                Utils.hideKeyboard(getActivity());
                // Takes a snapshot of the labels loaded so far; products added after the dialog
                // opens do not appear in it.
                String[] productArray = new String[productStringList.size()];
                productStringList.toArray(productArray);
                Utils.showSelectionDialog(getActivity(), product, productArray, null);
                break;
            case R.id.modeLayout:
                Utils.hideKeyboard(getActivity());
                // The callback gets the chosen index into Constants.MODE_LIST, and showLayout uses
                // that index for both the mode text and the visible section.
                Utils.showSelectionDialog(getActivity(), mode, Constants.MODE_LIST,
                        new Utils.OnModeClickListner() {
                            @Override
                            public void onModeClick(int position) {
                                showLayout(position);
                            }
                        });
                break;
            // All three date fields open the same picker; updateDate then decides from the visible
            // section which field receives the picked date.
            case R.id.cheque_date:
                onClickCalender();
                break;

            case R.id.rtgs_date:
                onClickCalender();

                break;
            case R.id.neft_date:
                onClickCalender();

                break;
            case R.id.submit:
                // Connectivity is checked before validation, so a tap while offline shows only the
                // connection toast and builds nothing.
                if (CheckConnection.isConnected(getContext())) {
                    // Null means validation failed or building the JSON threw, and in that case
                    // nothing is sent.
                    final JSONObject requestJson = checkValidation();
                    if (requestJson != null) {
                        SyncUtils.checkPermissionAndSyncToServer(getContext(), requestJson, beatListItem, getActivity());
                        // Removes the submit listener after a send so that taps within the next
                        // 2000 ms do nothing. The restore is wrapped in try because the view may
                        // no longer be usable by then.
                        view.findViewById(R.id.submit).setOnClickListener(null);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    view.findViewById(R.id.submit).setOnClickListener(BeatPaymentFragment.this);
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);
                    }
                } else {
                    Toast.makeText(getContext(), "Please Check Your Internet Connection To Submit This Transaction", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * One Calendar is shared by all three date fields. It starts at the current time and keeps the
     * last picked date, so the next picker opens on that date whichever field was tapped.
     */
    final Calendar calendar = Calendar.getInstance();

    {
        // Instance initializer: the listener is built when the fragment object is constructed,
        // before any view exists.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. The
                // calendar is fully set before updateDate formats it.
                updateDate();

            }
        };
    }


    private void onClickCalender() {
        new DatePickerDialog(getContext(), dateSetListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Formats the shared calendar with Constants.DATE_FORMAT and writes it to the cheque field if
     * that section is visible, else to RTGS if visible, with NEFT as the fallback. Example: after
     * mode position 2, layout_rtgs is visible, so the date goes to rtgs_date.
     */
    private void updateDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);

        if (layout_cheque.getVisibility() == View.VISIBLE) {

            cheque_date.setText(sdf.format(calendar.getTime()));
        } else if (layout_rtgs.getVisibility() == View.VISIBLE) {

            rtgs_date.setText(sdf.format(calendar.getTime()));
        } else {

            neft_date.setText(sdf.format(calendar.getTime()));
        }

    }

    /**
     * Builds the payment request, or returns null. The product must pass
     * ValidationUtils.blankValidation and differ from the placeholder text product, compared
     * ignoring case. Each mode branch then requires its own fields to pass blankValidation. Every
     * request carries client_id, product_id, type PAYMENT, mode and amount; non-cash modes add
     * ref_num and the picked date, and cheque adds bank.
     */
    private JSONObject checkValidation() {
        JSONObject jsonObject = null;
        String productId = "";
        if (ValidationUtils.blankValidation(product) && !product.getText().toString().equalsIgnoreCase("product")) {
            // Uses the parallel lists: the label's index in productStringList is read from
            // productList to get the id. Example: "Soap (S1)" at index 3 gives
            // productList.get(3).getId().
            int selectedIndex = productStringList.indexOf(product.getText().toString());
            productId = productList.get(selectedIndex).getId();

            String paymentMode = mode.getText().toString();

            jsonObject = new JSONObject();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
                // Defaults date to today. Cash keeps this value, while NEFT, RTGS and cheque
                // overwrite it with the picked date, since put replaces an existing key.
                jsonObject.put("date", sdf.format(Calendar.getInstance().getTime()));
                // Matching uses the mode view's text and ignores case, so it depends on the labels
                // that showLayout copies from Constants.MODE_LIST.
                if (paymentMode.equalsIgnoreCase("Cash")) {
                    if (!ValidationUtils.blankValidation(cash_amount)) {
                        jsonObject = null;
                    } else {
                        String cashAmt = cash_amount.getText().toString();

                        jsonObject.put("client_id", beatListItem.getId());
                        jsonObject.put("product_id", productId);
                        jsonObject.put("type", "PAYMENT");
                        jsonObject.put("mode", "CASH");
                        jsonObject.put("amount", cashAmt);
                    }
                } else if (paymentMode.equalsIgnoreCase("NEFT")) {
                    if (ValidationUtils.blankValidation(neft_amount) &&
                            ValidationUtils.blankValidation(neft_transaction_id) &&
                            ValidationUtils.blankValidation(neft_date)) {
                        if (neft_date.getText().toString().equals("")) {
                            Toast.makeText(getContext(), "Please insert date", Toast.LENGTH_LONG).show();
                        }
                        String neftAmt = neft_amount.getText().toString();
                        String transaction = neft_transaction_id.getText().toString();
                        String neftDate = neft_date.getText().toString();

                        jsonObject.put("client_id", beatListItem.getId());
                        jsonObject.put("product_id", productId);
                        jsonObject.put("type", "PAYMENT");
                        jsonObject.put("mode", "NEFT");
                        jsonObject.put("date", neftDate);
                        jsonObject.put("amount", neftAmt);
                        jsonObject.put("ref_num", transaction);
                    } else {
                        jsonObject = null;
                    }
                } else if (paymentMode.equalsIgnoreCase("RTGS")) {
                    if (ValidationUtils.blankValidation(rtgs_amount) &&
                            ValidationUtils.blankValidation(rtgs_transaction_id) &&
                            ValidationUtils.blankValidation(rtgs_date)) {
                        if (rtgs_date.getText().toString().equals("")) {
                            Toast.makeText(getContext(), "Please insert date", Toast.LENGTH_LONG).show();
                        }
                        String rtgsAmt = rtgs_amount.getText().toString();
                        String transaction = rtgs_transaction_id.getText().toString();
                        String rtgsDate = rtgs_date.getText().toString();

                        jsonObject.put("client_id", beatListItem.getId());
                        jsonObject.put("product_id", productId);
                        jsonObject.put("type", "PAYMENT");
                        jsonObject.put("mode", "RTGS");
                        jsonObject.put("date", rtgsDate);
                        jsonObject.put("amount", rtgsAmt);
                        jsonObject.put("ref_num", transaction);
                    } else {
                        jsonObject = null;
                    }
                } else {
                    // Any mode text other than Cash, NEFT or RTGS falls through to this cheque
                    // branch.
                    if (ValidationUtils.blankValidation(cheque_amount) &&
                            ValidationUtils.blankValidation(cheque_number) &&
                            ValidationUtils.blankValidation(cheque_bank) &&
                            ValidationUtils.blankValidation(cheque_date)) {
                        if (cheque_date.getText().toString().equals("")) {
                            Toast.makeText(getContext(), "Please insert date", Toast.LENGTH_LONG).show();
                        }
                        String chequeAmt = cheque_amount.getText().toString();
                        String chequeNumber = cheque_number.getText().toString();
                        String chequeBank = cheque_bank.getText().toString();
                        String chequeDate = cheque_date.getText().toString();

                        jsonObject.put("client_id", beatListItem.getId());
                        jsonObject.put("product_id", productId);
                        jsonObject.put("type", "PAYMENT");
                        jsonObject.put("mode", "CHEQUE");
                        jsonObject.put("amount", chequeAmt);
                        jsonObject.put("ref_num", chequeNumber);
                        jsonObject.put("date", chequeDate);
                        jsonObject.put("bank", chequeBank);
                    } else {
                        jsonObject = null;
                    }
                }
            } catch (Exception e) {
                // A JSONException or any other failure while filling the object discards the
                // partial request.
                e.printStackTrace();
                jsonObject = null;
            }
        } else {
            Toast.makeText(getActivity(), "Select a product", Toast.LENGTH_SHORT).show();
        }

        return jsonObject;
    }


    /**
     * Position 0 shows cash, 1 NEFT, 2 RTGS and 3 cheque. The mode text comes from the same index,
     * so the text checkValidation branches on and the section updateDate checks agree only if
     * MODE_LIST lists the modes in this order.
     */
    private void showLayout(int position) {
        mode.setText(Constants.MODE_LIST[position]);

        switch (position) {
            case 0:
                layout_cash.setVisibility(View.VISIBLE);
                layout_rtgs.setVisibility(View.GONE);
                layout_neft.setVisibility(View.GONE);
                layout_cheque.setVisibility(View.GONE);
                break;
            case 1:
                layout_cash.setVisibility(View.GONE);
                layout_rtgs.setVisibility(View.GONE);
                layout_neft.setVisibility(View.VISIBLE);
                layout_cheque.setVisibility(View.GONE);
                break;
            case 2:
                layout_cash.setVisibility(View.GONE);
                layout_rtgs.setVisibility(View.VISIBLE);
                layout_neft.setVisibility(View.GONE);
                layout_cheque.setVisibility(View.GONE);
                break;
            case 3:
                layout_cash.setVisibility(View.GONE);
                layout_rtgs.setVisibility(View.GONE);
                layout_neft.setVisibility(View.GONE);
                layout_cheque.setVisibility(View.VISIBLE);
                break;
        }
    }
}
