package com.ralrolia.telepathy.utils.holographlibrary;

import java.util.ArrayList;

/**
 * A line of a LineGraph: its points, joined in the order they were added, and its colour.
 */
public class Line {

    private final ArrayList<LinePoint> points = new ArrayList<>();
    private int color;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public ArrayList<LinePoint> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
