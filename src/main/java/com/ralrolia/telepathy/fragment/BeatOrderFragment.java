/*
 * Builds an order-entry screen for a single BeatListItem, read from the fragment arguments in
 * onCreate. The user adds rows to mainLinear. In each row, a chain of DialogPlus pickers drills
 * from categories down to a product, nesting one picker level per chosen category. The product's
 * id and price are stored as view tags on the row. On submit, the rows are walked into a JSON
 * object with client_id, type "ORDER" and a data array, which is handed to SyncUtils. The order of
 * steps matters: onCreate parses the arguments, onCreateView assigns view, and initView sets
 * inflater before the first addBlock call uses it.
 */
package com.ralrolia.telepathy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.adapter.NewProductsAdapter;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.ProductChild;
import com.ralrolia.telepathy.model.Products;
import com.ralrolia.telepathy.network.CheckConnection;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SyncUtils;
import com.ralrolia.telepathy.utils.Utils;
import com.ralrolia.telepathy.utils.ValidationUtils;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views hold all order state. Each row is a child of mainLinear, and the picked product's id
 * and price live as tags on that row's linearRecyParent until traverseListAndAddToJson reads them
 * back.
 */
public class BeatOrderFragment extends Fragment implements View.OnClickListener {
    private LayoutInflater inflater;
    BeatListItem beatListItem;
    ArrayList<ProductChild> productArrayList;
    private View view;
    private LinearLayout mainLinear;
    /**
     * Recreated on each traverseListAndAddToJson call and filled with one object per row, indexed
     * by the row's position.
     */
    JSONArray newProdArray;
    /**
     * Points to the latest instance that has a live view, and is null once that view is destroyed.
     */
    public static BeatOrderFragment beatOrderFragment;

    /**
     * Returns null when bundle is null, so callers must pass a bundle; onCreate reads the
     * "shopJsonObj" string from it.
     */
    public static BeatOrderFragment newInstance(Bundle bundle) {
        BeatOrderFragment fragment = null;
        if (bundle != null) {
            fragment = new BeatOrderFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // The id of this parsed item becomes client_id in the submitted JSON.
        beatListItem = gson.fromJson(getArguments().getString("shopJsonObj"), BeatListItem.class);
        productArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_beat_order, container, false);
        // view must be assigned before initView, because initView looks up its children through
        // it.
        initView();

        // The static reference is replaced every time a view is created and cleared when that
        // view is destroyed, so it points to the most recent instance that has a view.
        beatOrderFragment=this;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (beatOrderFragment == this)
            beatOrderFragment = null;
    }

    private void initView() {
        // The inflater is replaced on each view creation.
        inflater = getActivity().getLayoutInflater();
        mainLinear = (LinearLayout) view.findViewById(R.id.mainLinear);
        view.findViewById(R.id.submit).setOnClickListener(this);
        view.findViewById(R.id.add_order).setOnClickListener(this);
        // inflater is set above because addBlock inflates every new row with it; the screen starts
        // with one empty row.
        addBlock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_order:
                addBlock();
                break;
            case R.id.submit:
                // Submit needs connectivity. A null result means there were no rows or a row
                // failed validation, so in the failure case this toast follows the validation
                // toast.
                if(CheckConnection.isConnected(getContext())) {
                    JSONObject jsonObject = traverseListAndAddToJson(mainLinear);
                    if (jsonObject != null) {
                        SyncUtils.checkPermissionAndSyncToServer(this.getContext(),jsonObject,beatListItem,this.getActivity());

                        // Block repeated submits for a short while
                        v.setOnClickListener(null);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    view.findViewById(R.id.submit).setOnClickListener(BeatOrderFragment.this);
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);

                    } else
                        Toast.makeText(getContext(),"Please add atleast 1 item",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext(),"Please Check Your Internet Connection To Submit This Transaction",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Each row is inflated from item_new_order. The category picker is wired only when the
     * database returns at least one category. The remove button detaches the row, which also drops
     * it from the submit traversal.
     */
    private void addBlock() {
        final View itemView = inflater.inflate(R.layout.item_new_order, null);
        final List<ProductCategoryList> categories = DatabaseHandler.getInstance(getActivity()).getCategories();
        if (categories.size() > 0)
            addCategories(categories, itemView);
        mainLinear.addView(itemView);
        // Focus moves to the new row after a 200 ms delay, and any exception from that is ignored.
        mainLinear.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    itemView.requestFocus();
                } catch (Exception e) {
                }
            }
        }, 200);
        itemView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mainLinear.removeView(itemView);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Tapping the row's productList label opens the top-level category dialog, and the selection
     * fills modelLinear.
     */
    private void addCategories(final List<ProductCategoryList> categories, final View itemView) {
        final TextView productListText = (TextView) itemView.findViewById(R.id.productList);
        final LinearLayout modelLinear = (LinearLayout) itemView.findViewById(R.id.modelLinear);
        final LinearLayout linearRecyParent = (LinearLayout) itemView.findViewById(R.id.linearRecyParent);
        productListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductDialog(itemView, productListText, modelLinear, categories, linearRecyParent);
            }
        });
    }

    /**
     * Adds one picker level to modelLinear. Tapping it opens a dialog over subChildList that fills
     * this level's linearChild, so each chosen category nests a new level inside the last. The row
     * (itemViewParent) and linearRecyParent are passed down, so a product picked at any depth
     * still updates the row's fields and tags.
     */
    private void addSubChild(final View itemViewParent, final LinearLayout modelLinear, final List<Object> subChildList, final LinearLayout linearRecyParent) {
        final View itemView = inflater.inflate(R.layout.item_view, null);
        final TextView productListText = (TextView) itemView.findViewById(R.id.productModel);
        final LinearLayout childView = (LinearLayout) itemView.findViewById(R.id.linearChild);
        modelLinear.addView(itemView);
        modelLinear.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    itemView.requestFocus();
                } catch (Exception e) {
                }
            }
        }, 200);

        productListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductDialog(itemViewParent, productListText, childView, subChildList, linearRecyParent);
            }
        });
    }


    public void showProductDialog(final View itemView, final TextView productListText, final LinearLayout modelLinear, final List list, final LinearLayout linearRecyParent) {
        final Activity activity = getActivity();
        // The expanded dialog height is the screen height minus the width; for example, 1920 and
        // 1080 give 840.
        final int dialogHeight = Constants.DEVICE_HEIGHT - Constants.DEVICE_WIDTH;
        Utils.hideKeyboard(activity);
        final NewProductsAdapter adapter = new NewProductsAdapter(activity, list);
        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentBackgroundResource(R.drawable.bg_dialog_header)
                .setOverlayBackgroundResource(0)
                .setOutMostMargin(0, 0, 0, 0)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        try {
                            productListText.setError(null);
                            // Clearing the level below discards deeper picks whenever a choice at
                            // this level changes, so stale sub-levels never reach validation.
                            modelLinear.removeAllViews();
                            Object selItem = adapter.getItem(position);
                            // For a category, child categories are listed before its products, and
                            // a new picker level is added under the current one.
                            if (selItem instanceof ProductCategoryList) {
                                productListText.setText(((ProductCategoryList) selItem).getName());
                                List<Object> subChildList = new ArrayList<>();
                                subChildList.addAll(((ProductCategoryList) selItem).getChilds());
                                subChildList.addAll(((ProductCategoryList) selItem).getProducts());
                                addSubChild(itemView, modelLinear, subChildList, linearRecyParent);
                            } else if (selItem instanceof Products) {
                                productListText.setText(((Products) selItem).getName());
                                String id = ((Products) selItem).getId();
                                String type = ((Products) selItem).getType();
                                String price = ((Products) selItem).getPrice();
                                // These tags are the only link between the picked product and the
                                // submit code, which reads the id and price back by the same keys.
                                linearRecyParent.setTag(R.string.prd_price, price);
                                linearRecyParent.setTag(R.string.prd_id, id);

                                // A product of type "RECHARGE" hides qtyParent and shows type_2;
                                // any other type does the reverse.
                                if (type.equalsIgnoreCase("RECHARGE")) {

                                    itemView.findViewById(R.id.qtyParent).setVisibility(View.GONE);
                                    itemView.findViewById(R.id.type_2).setVisibility(View.VISIBLE);

                                } else {
                                    itemView.findViewById(R.id.qtyParent).setVisibility(View.VISIBLE);
                                    itemView.findViewById(R.id.type_2).setVisibility(View.GONE);
                                }
                            }
                            Utils.hideKeyboard(activity);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setExpanded(true, dialogHeight)
                .setHeader(R.layout.item_dialog_button_done)
                .create();
        dialog.show();
        // The header's done button closes the dialog without changing any selection.
        dialog.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(activity);
                dialog.dismiss();
            }
        });
    }

    /**
     * Rows are walked in order. The method returns null when there are no rows, when any picker
     * level is blank, or when a row fails the field check. Otherwise it returns an object with
     * client_id, type "ORDER" and the data array.
     */
    public JSONObject traverseListAndAddToJson(LinearLayout linearLayout) {
        JSONObject jsonObject = new JSONObject();
        int count = linearLayout.getChildCount();
        newProdArray = new JSONArray();
         if (count > 0) {

            for (int i = 0; i < count; i++) {
                View v = linearLayout.getChildAt(i);

                JSONObject dataJsonObj = new JSONObject();
                LinearLayout linearRecyParent = (LinearLayout) v.findViewById(R.id.linearRecyParent);
                CustomTextView productList = (CustomTextView) v.findViewById(R.id.productList);
                CustomEditText product_qty = (CustomEditText) v.findViewById(R.id.productQty);
                final LinearLayout modelLinear = (LinearLayout) v.findViewById(R.id.modelLinear);
                // Nested picker levels are checked first, and one blank level aborts the whole
                // submit.
                boolean isEmpty = traverseModelForValidation(modelLinear);
                if (isEmpty)
                    return null;
                else {

                    CustomEditText total_amount = (CustomEditText) v.findViewById(R.id.amount);
                    CustomEditText comments = (CustomEditText) v.findViewById(R.id.comments);
                    String prd_name = productList.getText().toString();
                    String product_qty_text = product_qty.getText().toString();
                    String total_amount_text = total_amount.getText().toString();
                    String comments_text = comments.getText().toString();
                    String id, quantity, amount;
                    // A row passes if it has amount text, or if its quantity passes
                    // ValidationUtils.blankValidation and its label no longer reads "Product".
                    if (!total_amount_text.equals("") || (ValidationUtils.blankValidation(product_qty) && !prd_name.equalsIgnoreCase("Product"))) {
                        try {
                            // getTag returns null when no product was picked, so a row filled by
                            // amount alone carries a null product_id.
                            id = (String) linearRecyParent.getTag(R.string.prd_id);
                            BigDecimal price = BigDecimal.ZERO;

                            if (linearRecyParent.getTag(R.string.prd_price) != null)
                                price = new BigDecimal((String) linearRecyParent.getTag(R.string.prd_price));
                            // An entered quantity takes priority and the amount is computed from
                            // it. With no quantity, the row sends quantity "1" and the typed
                            // amount unchanged; for example, amount "200" gives quantity "1" and
                            // amount "200".
                            if (!product_qty_text.equals("")) {
                                quantity = product_qty_text;
                                // Quantity times unit price; for example qty "3" at price "50"
                                // gives amount "150", and at price "49.50" gives "148.50".
                                // Without a stored price, price stays 0 and amount is "0".
                                amount = new BigDecimal(product_qty_text).multiply(price).toPlainString();
                            } else {
                                quantity = "1";
                                amount = total_amount_text;
                            }
                            dataJsonObj.put("product_id", id);
                            dataJsonObj.put("quantity", quantity);
                            dataJsonObj.put("amount", amount);
                            dataJsonObj.put("comments", comments_text);
                            // Because each row is put at its own index, a row skipped by the catch
                            // below leaves a gap that the JSON array fills with null.
                            newProdArray.put(i, dataJsonObj);
                            // These top-level fields are rewritten with the same values for each
                            // accepted row.
                            jsonObject.put("client_id", beatListItem.getId());
                            jsonObject.put("type", "ORDER");
                            jsonObject.put("data", newProdArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The amount field is validated and the product label gets the blank-field
                        // error and focus before the method returns null.
                        ValidationUtils.blankValidation(total_amount);
                        productList.requestFocus();
                        productList.setFocusable(true);
                        productList.setFocusableInTouchMode(true);
                        productList.setError(productList.getContext().getString(R.string.error_text_blank));
                        Toast.makeText(getContext(), "Please enter all the required field", Toast.LENGTH_LONG).show();
                        return null;
                    }
                }

            }
        } else
            return null;
        return jsonObject;
    }

    /**
     * Checks the picker levels depth first: each level's productModel must have text. The first
     * blank level gets an error, focus and a toast, and ends the search with true. An empty layout
     * returns false.
     */
    private boolean traverseModelForValidation(LinearLayout linearLayout) {
        int count = linearLayout.getChildCount();
        boolean isEmpty = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = linearLayout.getChildAt(i);
                LinearLayout linearChild = (LinearLayout) v.findViewById(R.id.linearChild);
                CustomTextView productModel = (CustomTextView) v.findViewById(R.id.productModel);
                if (productModel.getText().toString().equalsIgnoreCase("")) {
                    isEmpty = true;
                    productModel.requestFocus();
                    productModel.setError(productModel.getContext().getString(R.string.error_text_blank));
                    Toast.makeText(getContext(), "Please enter all the required field", Toast.LENGTH_LONG).show();
                    return isEmpty;
                } else
                    isEmpty = traverseModelForValidation(linearChild);
            }
        }
        return isEmpty;
    }
}
