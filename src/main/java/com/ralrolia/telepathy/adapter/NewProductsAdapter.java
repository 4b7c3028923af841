package com.ralrolia.telepathy.adapter;

import android.app.Activity;

import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.Products;

import java.util.List;

/**
 * Rows for a mixed list of categories and products, each shown by its name.
 */
public class NewProductsAdapter extends PurposeAdapter {

    public NewProductsAdapter(Activity activity, List<?> list) {
        super(activity, list);
    }

    @Override
    protected String text(Object item) {
        if (item instanceof ProductCategoryList) {
            return ((ProductCategoryList) item).getName();
        }
        return ((Products) item).getName();
    }
}
