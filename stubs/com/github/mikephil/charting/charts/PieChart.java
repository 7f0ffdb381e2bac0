// Stand-in for MPAndroidChart (com.github.mikephil.charting): a view drawing the slices as a ring of arcs sized by value in the
// data set colours, with the values on the slices, a hole in the hole colour and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText;
    private int holeColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(14 * density);
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerPaint.setTypeface(typeface);
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        float total = 0;
        if (set != null) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                labels.add(set.getEntries().get(i).getLabel());
                colors.add(set.getColor(i));
                total += set.getEntries().get(i).getValue();
            }
        }
        drawFooter(canvas, labels, colors);
        float cx = getWidth() / 2f, cy = (getHeight() - footerHeight()) / 2f;
        float radius = Math.min(cx, cy) * 0.9f, hole = radius * 0.5f, ring = (radius + hole) / 2;
        if (total > 0) {
            RectF oval = new RectF(cx - ring, cy - ring, cx + ring, cy + ring);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius - hole);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(data.getValueTextColor());
            float angle = -90;
            for (int i = 0; i < set.getEntries().size(); i++) {
                PieEntry entry = set.getEntries().get(i);
                float sweep = entry.getValue() / total * 360;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, false, paint);
                double middle = Math.toRadians(angle + sweep / 2);
                // Only the value is written on a slice; MPAndroidChart by default also writes each
                // entry's label on its slice.
                canvas.drawText(format(entry.getValue()), cx + ring * (float) Math.cos(middle),
                        cy + ring * (float) Math.sin(middle) + textPaint.getTextSize() / 3, textPaint);
                angle += sweep;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, hole, paint);
        if (centerText != null) {
            canvas.drawText(centerText.toString(), cx, cy - (centerPaint.ascent() + centerPaint.descent()) / 2, centerPaint);
        }
    }
}
