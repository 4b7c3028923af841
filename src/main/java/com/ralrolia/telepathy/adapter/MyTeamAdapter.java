/*
 * Lists team members by name in a RecyclerView and opens a details screen for the member whose row
 * is tapped. onCreateViewHolder inflates a row, and onBindViewHolder fills it and attaches a click
 * listener. The listener uses the Context given to the constructor to start MyTeamDetailsActivity,
 * with the tapped MyTeam object as an extra.
 */
package com.ralrolia.telepathy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.activity.MyTeamDetailsActivity;
import com.ralrolia.telepathy.model.MyTeam;

import java.util.ArrayList;

public class MyTeamAdapter extends RecyclerView.Adapter<MyTeamAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<MyTeam> myTeamsArrayList;

    public MyTeamAdapter(ArrayList<MyTeam> myTeamsArrayList, Context context) {
        this.myTeamsArrayList = myTeamsArrayList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_myteam,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The listener captures this final MyTeam, so a tap sends the object that was bound to the
        // row at bind time.
        final MyTeam myTeam =  myTeamsArrayList.get(position);
        holder.teamMemberName.setText(myTeam.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, MyTeamDetailsActivity.class);
                    // Putting the object as an extra under the "myTeam" key compiles only because
                    // MyTeam is Serializable or Parcelable.
                    intent.putExtra("myTeam", myTeam);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return myTeamsArrayList == null ? 0 : myTeamsArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView teamMemberName;
        MyViewHolder(View view) {
            super(view);
            teamMemberName = (TextView) view.findViewById(R.id.teamMemberName);
        }
    }
}
