/*
 * Backs a list with one TextView row per element of a list whose element type is left open.
 * getView reuses a recycled row when one is passed in, and gets the row's text from text(), which
 * subclasses such as NewProductsAdapter override.
 */
package com.ralrolia.telepathy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolia.telepathy.R;

import java.util.List;

/**
 * One text row per element, for the selection dialogs.
 */
public class PurposeAdapter extends BaseAdapter {

    private Activity activity;
    private List<?> list;

    public PurposeAdapter(Activity activity, List<?> list) {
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
        // The position doubles as the id, so ids move with the rows when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given, and getView casts the layout's
        // root straight to TextView.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_purpose, parent, false);
        }
        ((TextView) convertView).setText(text(list.get(position)));
        return convertView;
    }

    /**
     * The default label comes from String.valueOf, so a null element shows as the text null
     * instead of throwing.
     */
    protected String text(Object item) {
        return String.valueOf(item);
    }
}
