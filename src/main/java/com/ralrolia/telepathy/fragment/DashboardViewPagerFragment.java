/*
 * Renders one KPI report page from the JSON string passed as the "kpiReport" argument.
 * onCreateView inflates the page, binds the graph and row container, and then addKpi builds one
 * row per "kpi_data" entry. Each row carries an optional up or down arrow icon. addKpi then draws
 * a line graph, with three lines running from the origin to target, projection and achieved, and a
 * pie with achieved and balance slices. All numbers come from the nested "graph" object.
 */
package com.ralrolia.telepathy.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.utils.holographlibrary.Line;
import com.ralrolia.telepathy.utils.holographlibrary.LineGraph;
import com.ralrolia.telepathy.utils.holographlibrary.LinePoint;
import com.ralrolia.telepathy.utils.holographlibrary.PieGraph;
import com.ralrolia.telepathy.utils.holographlibrary.PieSlice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardViewPagerFragment extends Fragment {

    String kpiReportJson;

    PieGraph pieGraph;
    LineGraph lineGraph;

    LinearLayout layout_items;

    private float thickness;

    private View view;

    /**
     * Returns null when bundle is null; onCreate reads "kpiReport" from the arguments without
     * checking.
     */
    public static DashboardViewPagerFragment newInstance(Bundle bundle) {
        DashboardViewPagerFragment fragment = null;

        if (bundle != null) {
            fragment = new DashboardViewPagerFragment();
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kpiReportJson = getArguments().getString("kpiReport");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView finds its children through it, so initView must run
        // after this inflate.
        view = inflater.inflate(R.layout.item_fos_report, container, false);
        initView();
        try {
            // Malformed JSON is caught here, and the page is returned with no rows and empty
            // graphs.
            JSONObject jsonObject = new JSONObject(kpiReportJson);
            addKpi(jsonObject, inflater);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView() {
        pieGraph = (PieGraph) view.findViewById(R.id.pieGraph);
        lineGraph = (LineGraph) view.findViewById(R.id.lineGraph);
        layout_items = (LinearLayout) view.findViewById(R.id.layout_items);
        float density = getResources().getDisplayMetrics().density;
        // Converts 30 dp to pixels for the pie ring, e.g. density 2.0 gives 60 px; handlePieGraph
        // relies on this having run first.
        thickness = 30 * density;
    }

    private void addKpi(JSONObject child, LayoutInflater inflater) {
        String title, value, arrow;
        // A missing or null "kpi_data" adds no rows; the graphs are still drawn.
        JSONArray items = child.optJSONArray("kpi_data");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            title = item.optString("title");
            value = item.optString("value");
            arrow = item.optString("arrow");
            // optString gives an empty string for a missing "value", so such items add no row.
            if (((value == null) || (value.length() == 0))) {
                continue;
            }

            // Inflated with no parent, so layout_items supplies the row's layout params when
            // addView adds it.
            View v = inflater.inflate(R.layout.item_fos_report_item, null);
            CustomTextView text_title = (CustomTextView) v.findViewById(R.id.title);
            text_title.setText(title);
            CustomTextView text_value = (CustomTextView) v.findViewById(R.id.value);
            text_value.setText(value);
            // Only "up" or "down", in any case, adds a left arrow with 10 px padding; any other
            // value leaves plain text.
            if (arrow == null) {

            } else if (arrow.equalsIgnoreCase("up")) {
                ((CustomTextView) v.findViewById(R.id.value))
                        .setCompoundDrawablePadding(10);
                ((CustomTextView) v.findViewById(R.id.value))
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_up_arrow, 0, 0, 0);

            } else if (arrow.equalsIgnoreCase("down")) {
                ((CustomTextView) v.findViewById(R.id.value))
                        .setCompoundDrawablePadding(10);
                ((CustomTextView) v.findViewById(R.id.value))
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_down_arrow, 0, 0, 0);
            }
            layout_items.addView(v);
        }
        try {
            // A missing "graph" passes null, and handleLineGraph then throws at its first optInt
            // before touching the graph; the catch keeps the rows and leaves both graphs empty.
            handleGraph(child.optJSONObject("graph"), pieGraph, lineGraph);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleGraph(JSONObject jsonObject, PieGraph pieGraph, LineGraph lineGraph) {
        // The line graph is drawn before the pie, so an exception in it skips the pie as well.
        handleLineGraph(jsonObject, lineGraph);
        handlePieGraph(jsonObject, pieGraph);
    }

    private void handlePieGraph(JSONObject jsonObject, PieGraph pg) {
        pg.setThickness((int) thickness);
        PieSlice achievedSlice = new PieSlice();
        achievedSlice.setColor(Color.parseColor("#27ae60"));
        // optInt returns 0 for a missing or non-numeric key, so absent values give zero-sized
        // slices.
        achievedSlice.setValue(jsonObject.optInt("achieved"));
        achievedSlice.setTitle("Achieved");

        PieSlice balanceSlice = new PieSlice();
        balanceSlice.setColor(Color.parseColor("#e74c3c"));
        balanceSlice.setValue(jsonObject.optInt("balance"));
        balanceSlice.setTitle("Balance");

        pg.addSlice(achievedSlice);
        pg.addSlice(balanceSlice);
    }

    private void handleLineGraph(JSONObject jsonObject, LineGraph li) {
        // Every line runs from (0,0) to (1,value), so the three are compared only by their end
        // heights.
        Line l = new Line();
        LinePoint p = new LinePoint();
        p.setX(0);
        p.setY(0);
        l.addPoint(p);
        p = new LinePoint();
        p.setX(1);
        p.setY(jsonObject.optInt("target"));
        l.addPoint(p);
        l.setColor(Color.parseColor("#2980b9"));

        Line l2 = new Line();
        p = new LinePoint();
        p.setX(0);
        p.setY(0);
        l2.addPoint(p);
        p = new LinePoint();
        p.setX(1);
        p.setY(jsonObject.optInt("projection"));
        l2.addPoint(p);
        l2.setColor(Color.parseColor("#f1c40f"));


        Line l3 = new Line();
        p = new LinePoint();
        p.setX(0);
        p.setY(0);
        l3.addPoint(p);
        p = new LinePoint();
        p.setX(1);
        p.setY(jsonObject.optInt("achieved"));
        l3.addPoint(p);
        l3.setColor(Color.parseColor("#27ae60"));

        li.addLine(l);
        li.addLine(l2);
        li.addLine(l3);
        // max starts at 0, so the Y range never drops below zero; e.g. target 100, projection 120
        // and achieved 80 give a range of 0 to 120.
        int max = 0;
        if (jsonObject.optInt("target") > max) {
            max = jsonObject.optInt("target");
        }
        if (jsonObject.optInt("projection") > max) {
            max = jsonObject.optInt("projection");
        }
        if (jsonObject.optInt("achieved") > max) {
            max = jsonObject.optInt("achieved");
        }
        li.setRangeY(0, max);
        // Index 0 is the first line added, the target line.
        li.setLineToFill(0);
    }

}
