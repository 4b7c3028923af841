package com.ralrolia.telepathy.utils.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws each line through its points. X runs from the smallest to the largest x of all points,
 * Y over the range set by setRangeY, bottom to top. The line chosen by setLineToFill is also
 * filled down to the bottom edge in a lighter shade of its colour.
 */
public class LineGraph extends View {

    private final ArrayList<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float minY;
    private float maxY;
    private int lineToFill = -1;

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        invalidate();
    }

    public void setLineToFill(int index) {
        lineToFill = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint p : line.getPoints()) {
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
            }
        }
        float stroke = 2 * getResources().getDisplayMetrics().density;
        // A stroke's width of margin keeps the lines at the edges fully visible.
        float left = stroke;
        float bottom = getHeight() - stroke;
        float width = getWidth() - 2 * stroke;
        float height = getHeight() - 2 * stroke;
        paint.setStrokeWidth(stroke);
        // Two passes: the fill first, so every line is drawn over it.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                if ((pass == 0 && i != lineToFill) || line.getPoints().isEmpty()) {
                    continue;
                }
                path.reset();
                float firstX = 0;
                float x = 0;
                for (int j = 0; j < line.getPoints().size(); j++) {
                    LinePoint p = line.getPoints().get(j);
                    // A zero range puts every point at the left or bottom edge.
                    x = left + (maxX > minX ? (p.getX() - minX) / (maxX - minX) * width : 0);
                    float y = bottom - (maxY > minY ? (p.getY() - minY) / (maxY - minY) * height : 0);
                    if (j == 0) {
                        firstX = x;
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                paint.setColor(line.getColor());
                if (pass == 0) {
                    path.lineTo(x, bottom);
                    path.lineTo(firstX, bottom);
                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(80);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawPath(path, paint);
            }
        }
    }
}
