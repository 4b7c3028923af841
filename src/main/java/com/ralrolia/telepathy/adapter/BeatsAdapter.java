/*
 * Lists the shops of a beat in a RecyclerView with text search. beatList keeps every shop and
 * beatListFiltered holds what is displayed; the filter builds a new subset from beatList, and
 * publishResults swaps it in and refreshes the list. Binding fills name, owner and address, and
 * shows deviation, visit time and a visited marker only when their data is present. A tap
 * serializes the shop to JSON with Gson and starts BeatTaskActivity with it under "shopJsonObj".
 */
package com.ralrolia.telepathy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.BeatTaskActivity;
import com.ralrolia.telepathy.model.BeatListItem;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeatsAdapter extends RecyclerView.Adapter<BeatsAdapter.MyViewHolder> implements Filterable {
    private List<BeatListItem> beatList;
    /**
     * Starts as the same list object as beatList, so both show everything until a filter runs; an
     * empty query later points it back at beatList.
     */
    private List<BeatListItem> beatListFiltered;
    private Context context;

    public BeatsAdapter(List<BeatListItem> beatList, Context context) {
        this.beatList = beatList;
        this.beatListFiltered = beatList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_shop_list, parent, false);

        return new BeatsAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final BeatListItem shop = beatListFiltered.get(position);

        holder.shopName.setText(shop.getShopName());
        holder.shopOwner.setText(shop.getOwner());
        holder.shopAddress.setText(shop.getAddress());

        // A deviation of null or "-" hides the whole deviation row.
        if (shop.getDeviation() != null && !shop.getDeviation().equals("-")) {
            holder.deviation.setText(shop.getDeviation());
            holder.deviationLinear.setVisibility(View.VISIBLE);
        } else {
            holder.deviationLinear.setVisibility(View.GONE);
        }

        if (shop.getVisited_at() != null) {
            holder.time.setText(convertDateToTime(shop.getVisited_at()));
            holder.timeLinearLayout.setVisibility(View.VISIBLE);
        } else {
            holder.timeLinearLayout.setVisibility(View.GONE);
        }
        // Only the string "1" counts as visited. INVISIBLE rather than GONE keeps the marker's
        // space so rows line up.
        if (shop.getIs_visited() != null && shop.getIs_visited().equals("1")) {
            holder.visited.setVisibility(View.VISIBLE);
        } else {
            holder.visited.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Gson gson = new Gson();
                    // Uses the position captured at bind time to index the currently displayed
                    // list.
                    String json = gson.toJson(beatListFiltered.get(position));
                    Intent intent = new Intent(context, BeatTaskActivity.class);
                    intent.putExtra("shopJsonObj", json);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Parses a timestamp in "yyyy-MM-dd HH:mm:ss" form and returns only its 12-hour clock time.
     * For example, a time part of 14:05:09 becomes "02:05:09 PM", with the AM/PM text following
     * the default locale. An unparsable or null input is caught and returns an empty string,
     * leaving the time field blank.
     */
    private String convertDateToTime(String visited_at) {
        Date d;
        
        String s = "";
        try {

            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = f.parse(visited_at);
            DateFormat date = new SimpleDateFormat("yyyy/MM/dd");
            DateFormat time = new SimpleDateFormat("hh:mm:ss a");

            System.out.println("Date: " + date.format(d));
            System.out.println("Time: " + time.format(d));

            s = time.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return s;
    }

    @Override
    public int getItemCount() {
        // Returns zero when the displayed list is null, so a null list shows nothing rather than
        // failing.
        return beatListFiltered == null ? 0 : beatListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lower-cased once, and each field is lower-cased before the contains
                // check, so matching ignores case.
                String charString = charSequence.toString().toLowerCase();
                List<BeatListItem> result;
                if (charString.isEmpty()) {
                    result = beatList;
                } else {
                    List<BeatListItem> filteredList = new ArrayList<>();
                    for (BeatListItem row : beatList) {
                        // match on shop name, owner or address
                        if (row.getShopName().toLowerCase().contains(charString.toLowerCase()) || row.getOwner().toLowerCase().contains(charString) || row.getAddress().toLowerCase().contains(charString)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android runs publishResults on the UI thread after performFiltering finishes in
                // the background, so the displayed list is only replaced here, followed by a full
                // refresh.
                beatListFiltered = (ArrayList<BeatListItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView shopName, shopOwner, shopAddress;
        RelativeLayout visited;
        CustomTextView time;
        CustomTextView deviation;
        LinearLayout timeLinearLayout, deviationLinear;

        MyViewHolder(View view) {
            super(view);
            shopName = view.findViewById(R.id.shopName);
            timeLinearLayout = view.findViewById(R.id.timeLinearLayout);
            shopOwner = view.findViewById(R.id.shopOwner);
            shopAddress = view.findViewById(R.id.shopAddress);
            visited = view.findViewById(R.id.visited);
            time = view.findViewById(R.id.time);
            deviation = view.findViewById(R.id.deviation);
            deviationLinear = view.findViewById(R.id.deviationLinear);
        }
    }
}
