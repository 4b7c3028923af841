/*
 * Binds a list of DailyTargetModel entries to RecyclerView rows, one row per entry, each showing a
 * KPI name beside its value. RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * two TextViews in MyViewHolder, onBindViewHolder to fill them for a position, and getItemCount to
 * learn how many positions exist.
 */
package com.ralrolia.telepathy.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.model.DailyTargetModel;

import java.util.ArrayList;

public class DailyTargetAdapter extends RecyclerView.Adapter<DailyTargetAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<DailyTargetModel> dailyTargetModels;

    public DailyTargetAdapter(ArrayList<DailyTargetModel> dailyTargetModels, Context context) {
        this.dailyTargetModels = dailyTargetModels;
        this.context = context;
    }



    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dailytask,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DailyTargetModel dailyTargetModel =  dailyTargetModels.get(position);
        holder.kpiName.setText(dailyTargetModel.getKPI());
        holder.kpiValue.setText(dailyTargetModel.getValue());

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of throwing.
        return dailyTargetModels == null ? 0 : dailyTargetModels.size();
    }

    /**
     * Both TextViews are looked up once per inflated row, so binding a recycled row needs no
     * findViewById call.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView kpiName,kpiValue;
        MyViewHolder(View view) {
            super(view);
            kpiName = (TextView) view.findViewById(R.id.kpiName);
            kpiValue = (TextView) view.findViewById(R.id.kpiValue);

        }
    }

}
