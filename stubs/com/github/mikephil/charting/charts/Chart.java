// Stand-in for MPAndroidChart (com.github.mikephil.charting): base of the chart views; keeps the data and description, and draws the
// legend (bottom left) and, on the line above it, the description (right) below the plot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

import java.util.List;

public abstract class Chart<T> extends View {
    protected T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Height of the footer below the plot: the legend's line, and the description's above it. */
    protected float footerHeight() {
        return textPaint.getTextSize() * (hasDescription() ? 2.7f : 1.5f);
    }

    /**
     * A new Description has null text here, so nothing is drawn until setText is called;
     * MPAndroidChart's Description starts with a default label text that shows unless it is
     * disabled.
     */
    private boolean hasDescription() {
        return description.isEnabled() && description.getText() != null;
    }

    protected void drawFooter(Canvas canvas, List<String> labels, List<Integer> colors) {
        float size = textPaint.getTextSize();
        float y = getHeight() - size * 0.4f;
        float x = size * 0.5f;
        Paint box = new Paint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(legend.getTextColor());
        for (int i = 0; i < labels.size(); i++) {
            box.setColor(colors.get(i));
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, box);
            x += size * 1.2f;
            String label = labels.get(i) == null ? "" : labels.get(i);
            canvas.drawText(label, x, y, textPaint);
            x += textPaint.measureText(label) + size;
        }
        if (hasDescription()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), getWidth() - size * 0.5f, y - size * 1.2f, textPaint);
        }
    }

    static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
