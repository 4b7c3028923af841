/*
 * Builds a stock-entry form for one shop, with one labelled EditText per product in the category
 * tree read from the local database. On submit, the typed values become a "STOCK" JSON request
 * that SyncUtils sends. The shop arrives as JSON in the "shopJsonObj" argument and is parsed in
 * onCreate; onCreateView inflates the layout and initView loads the categories and starts a worker
 * thread to walk them. Each product row is recorded in tagList, so that iterateTagList can later
 * find every EditText by its tag and read its text.
 */
package com.ralrolia.telepathy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.database.DatabaseHandler;
import com.ralrolia.telepathy.model.BeatListItem;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.Products;
import com.ralrolia.telepathy.network.CheckConnection;
import com.ralrolia.telepathy.utils.Constants;
import com.ralrolia.telepathy.utils.SyncUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeatInventoryFragment extends Fragment implements View.OnClickListener {

    /**
     * The shop this form belongs to; its id becomes client_id in the request.
     */
    BeatListItem beatListItem;
    private ArrayList<Object> tagList = new ArrayList<>();
    /**
     * Product ids that already have a row. Because addProductItem checks this list, a product
     * listed under several categories gets a single field.
     */
    private ArrayList<String> idList = new ArrayList<>();
    private View view;
    private LinearLayout baseLayout;
    private LayoutInflater inflater;
    private List<ProductCategoryList> productList;

    public BeatInventoryFragment() {
    }

    /**
     * Returns null when bundle is null, since a fragment without arguments would fail in onCreate
     * when it reads "shopJsonObj".
     */
    public static BeatInventoryFragment newInstance(Bundle bundle) {
        BeatInventoryFragment fragment = null;
        if (bundle != null) {
            fragment = new BeatInventoryFragment();
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        Gson gson = new Gson();
        // Gson maps the shop JSON string onto a BeatListItem; the key must match the one the
        // caller put in the bundle.
        beatListItem = gson.fromJson(getArguments().getString("shopJsonObj"), BeatListItem.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_beat_inventory, container, false);
        initView(view);
        return view;

    }

    private void initView(View view) {
        view.findViewById(R.id.submit).setOnClickListener(this);
        inflater = getActivity().getLayoutInflater();
        baseLayout = (LinearLayout) view.findViewById(R.id.layout_base);
        productList = DatabaseHandler.getInstance(getActivity()).getCategories();
        // A view made again for the kept fragment builds all its rows again.
        idList.clear();
        tagList.clear();
        addProductsList();
    }

    private void addProductsList() {

        // The tree is walked and rows are inflated on this worker thread. Only addView and the
        // tagList entry are posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // For each top-level category, a category with children is walked recursively
                    // with its name as the starting prefix, and then its own products are added.
                    for (ProductCategoryList model : productList) {


                        String preText = "";
                        if (model.getChilds() != null && model.getChilds().size() > 0) {
                            preText += model.getName();
                            iterateModels(preText, model.getChilds());
                        }

                        if (model.getProducts() != null && model.getProducts().size() > 0) {
                            for (Products products : model.getProducts()) {
                                addProductItem(model.getName(), products);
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
     * Depth-first walk over the child categories. Each child's subtree is visited before that
     * child's own products are added, so rows appear in tree order.
     */
    private void iterateModels(String preText, List<ProductCategoryList> models) {

        for (ProductCategoryList model : models) {
            if (model.getChilds() != null && model.getChilds().size() > 0) {
                preText += " " + model.getName();
                iterateModels(preText, model.getChilds());
            }

            if (model.getProducts() != null && model.getProducts().size() > 0) {
                for (Products products : model.getProducts()) {
                    addProductItem(preText, products);
                }
            }

        }
    }

    private void addProductItem(String preText, final Products products) {
        // idList is updated on the worker thread right away, so the duplicate check sees the id
        // before the posted addView has run.
        if (!idList.contains(products.getId())) {
            final View itemView = inflater.inflate(R.layout.item_stock_update_field, null);
            EditText inputText = (EditText) itemView.findViewById(R.id.inputText);
            TextView label = (TextView) itemView.findViewById(R.id.label);
            // The Products object is the tag that iterateTagList uses to find this EditText again.
            // tagList keeps the same order as the rows and holds only rows already added.
            inputText.setTag(products);
            // The label joins name and SKU; for example, product "Soap" with SKU "S12" reads "Soap
            // (S12)".
            label.setText(products.getName() + " (" + products.getSku() + ")");
            idList.add(products.getId());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        baseLayout.addView(itemView);
                        tagList.add(products);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit goes ahead only with a connection; otherwise a toast is shown and no
                // request is built.
                if (CheckConnection.isConnected(getContext())) {
                    JSONObject jsonObject = iterateTagList();
                    if (jsonObject != null) {
                        SyncUtils.checkPermissionAndSyncToServer(getContext(), jsonObject, beatListItem, getActivity());
                        // block repeated submits for a short while
                        view.findViewById(R.id.submit).setOnClickListener(null);
                        // The listener is re-attached after 2000 ms. Any exception at that point,
                        // such as the button lookup returning null, is ignored.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    view.findViewById(R.id.submit).setOnClickListener(BeatInventoryFragment.this);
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

    /**
     * Builds {"client_id", "type":"STOCK", "data", "date"}, where data holds one object per
     * tagList entry with product_id, type and value as strings. For example, a field holding 12
     * for product 7 gives "product_id":"7","value":"12". The date is the current time in
     * Constants.DATE_FORMAT with Locale.US. On a JSONException the method returns an empty
     * JSONObject, not null.
     */
    private JSONObject iterateTagList() {
        JSONObject requestJson = null;
        try {

            JSONArray jsonArray = new JSONArray();
            for (Object object : tagList) {
                // findViewWithTag compares tags with equals, so the Products object set as the tag
                // finds its own EditText under the fragment's root view.
                EditText editView = (EditText) view.findViewWithTag(object);
                if (object instanceof Products) {
                    Products data = (Products) object;
                    JSONObject json = new JSONObject();
                    json.put("product_id", "" + data.getId());
                    json.put("type", "" + data.getType());
                    json.put("value", "" + editView.getText());
                    jsonArray.put(json);
                }
            }
            requestJson = new JSONObject();
            requestJson.put("client_id", beatListItem.getId());
            requestJson.put("type", "STOCK");
            requestJson.put("data", jsonArray);
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
            String formattedDate = sdf.format(Calendar.getInstance().getTime());
            requestJson.put("date", formattedDate);
        } catch (JSONException e) {
            e.printStackTrace();
            requestJson = new JSONObject();
        }
        return requestJson;
    }
}
