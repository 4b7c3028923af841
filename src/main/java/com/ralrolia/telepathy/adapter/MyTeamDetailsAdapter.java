/*
 * Shows a searchable list of shops (BeatListItem) with owner, address, visit time, deviation and a
 * visited marker, and opens a transaction screen for a tapped shop. beatList holds every shop and
 * beatListFiltered holds what the RecyclerView shows; both start as the same list. The Filter from
 * getFilter builds a subset of beatList, and publishResults swaps it into beatListFiltered and
 * calls notifyDataSetChanged. Because getItemCount, onBindViewHolder and the click handler all
 * read beatListFiltered, positions always refer to the filtered list.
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
import com.ralrolia.telepathy.activity.MyTeamTransactionActivity;
import com.ralrolia.telepathy.model.BeatListItem;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyTeamDetailsAdapter extends RecyclerView.Adapter<MyTeamDetailsAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private List<BeatListItem> beatList;
    /**
     * The subset currently displayed. Positions handed out by RecyclerView index into this list,
     * not into beatList.
     */
    private List<BeatListItem> beatListFiltered;

    public MyTeamDetailsAdapter(List<BeatListItem> beatList, Context context) {
        this.beatList = beatList;
        this.beatListFiltered = beatList;
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView shopName,shopOwner,shopAddress;
        RelativeLayout visited;
        LinearLayout timeLinearLayout;
        CustomTextView time,deviation;
        LinearLayout deviationLinear;

        MyViewHolder(View view){
            super(view);
            shopName = (TextView)view.findViewById(R.id.shopName);
            timeLinearLayout = (LinearLayout)view.findViewById(R.id.timeLinearLayout);
            shopOwner = (TextView)view.findViewById(R.id.shopOwner);
            shopAddress = (TextView)view.findViewById(R.id.shopAddress);
            visited = (RelativeLayout)view.findViewById(R.id.visited);
            time = (CustomTextView)view.findViewById(R.id.time);
            deviation = (CustomTextView)view.findViewById(R.id.deviation);
            deviationLinear = (LinearLayout)view.findViewById(R.id.deviationLinear);


        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shop_list,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position){
        BeatListItem shop =  beatListFiltered.get(position);
        holder.shopName.setText(shop.getShopName());
        holder.shopOwner.setText(shop.getOwner());
        holder.shopAddress.setText(shop.getAddress());
        // The deviation row is shown only for a non-null value other than the literal "-". Each
        // branch sets visibility explicitly because a recycled holder keeps whatever visibility
        // the previous row left.
        if (shop.getDeviation()!=null && !shop.getDeviation().equals("-")) {
            holder.deviation.setText(shop.getDeviation());
            holder.deviationLinear.setVisibility(View.VISIBLE);
        }else {

            holder.deviationLinear.setVisibility(View.GONE);
        }

        if (shop.getVisited_at()!=null) {
            holder.time.setText(convertDateToTime(shop.getVisited_at()));
            holder.timeLinearLayout.setVisibility(View.VISIBLE);
        }else {
            holder.timeLinearLayout.setVisibility(View.GONE);
        }

        // Only the string "1" marks a shop as visited. INVISIBLE rather than GONE keeps the
        // badge's space in the layout.
        if (shop.getIs_visited() != null && shop.getIs_visited().equals("1")) {
            holder.visited.setVisibility(View.VISIBLE);

        } else {
            holder.visited.setVisibility(View.INVISIBLE);
        }



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Intent intent = new Intent(context, MyTeamTransactionActivity.class);
                    // The shop is read from beatListFiltered at the position captured at bind time
                    // and passed as the "shopObj" extra. If the cast to Serializable fails, the
                    // catch below swallows it and no screen opens.
                    intent.putExtra("shopObj", (Serializable) beatListFiltered.get(position));
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp to its 12-hour time and drops the date part. For
     * example, a value whose time part is 14:05:09 becomes "02:05:09 PM" in an English default
     * locale. A value that fails to parse yields the empty string, so the row shows a blank time.
     */
    private String convertDateToTime(String visited_at) {
        String time = "";
        try {
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = f.parse(visited_at);
            DateFormat date = new SimpleDateFormat("yyyy/MM/dd");
            DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
            System.out.println("Date: " + date.format(d));
            System.out.println("Time: " + timeFormat.format(d));
            time = timeFormat.format(d);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;

    }

    @Override
    public int getItemCount() {
        return beatListFiltered == null ? 0 : beatListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is case-insensitive because both the query and each field are
                // lowercased, so "RAM" matches an owner "Ramesh".
                String charString = charSequence.toString().toLowerCase();
                List<BeatListItem> result;
                // An empty query puts back the full list itself, not a copy.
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
                // publishResults runs on the UI thread, so the displayed list is replaced and the
                // adapter notified on the same thread that RecyclerView reads from.
                beatListFiltered = (ArrayList<BeatListItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
