package com.ralrolia.telepathy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.model.ProductCategoryList;
import com.ralrolia.telepathy.model.Products;

import java.util.List;

// Rows for a mixed list of categories and products, each shown by its name.
public class NewProductsAdapter extends BaseAdapter {

    private Activity activity;
    private List<?> list;

    public NewProductsAdapter(Activity activity, List<?> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_purpose, parent, false);
        }
        Object item = list.get(position);
        String name = "";
        if (item instanceof ProductCategoryList) {
            name = ((ProductCategoryList) item).getName();
        } else if (item instanceof Products) {
            name = ((Products) item).getName();
        }
        ((TextView) convertView).setText(name);
        return convertView;
    }
}
