package com.ralrolia.telepathy.utils.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws its slices as a ring, starting at the top and going clockwise. The ring is thickness
 * pixels wide, measured in from the outer edge.
 */
public class PieGraph extends View {

    private final ArrayList<PieSlice> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int thickness = 50;

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        invalidate();
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative value, e.g. a balance once the target is passed, gets no share.
        float total = 0;
        for (PieSlice slice : slices) {
            total += Math.max(0, slice.getValue());
        }
        // Nothing to share out, e.g. achieved and balance both 0.
        if (total <= 0) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = Math.min(thickness, radius);
        // The stroke is centred on the arc, so the arc runs half a stroke inside the outer edge.
        float r = radius - stroke / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        float start = -90;
        for (PieSlice slice : slices) {
            float sweep = Math.max(0, slice.getValue()) / total * 360;
            paint.setColor(slice.getColor());
            canvas.drawArc(rect, start, sweep, false, paint);
            start += sweep;
        }
    }
}
