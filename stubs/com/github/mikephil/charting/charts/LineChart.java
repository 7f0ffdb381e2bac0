// Stand-in for MPAndroidChart (com.github.mikephil.charting): a view drawing each data set's entries as a line (straight or
// horizontally curved) scaled into the view, with circles, values and min/max axis labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The stand-in has no gestures; this only decides whether the chart takes touches at all. */
    public void setTouchEnabled(boolean enabled) {
        setClickable(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
                for (Entry e : set.getEntries()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        drawFooter(canvas, labels, colors);
        if (minX > maxX) {
            return;
        }
        minY = axisLeft.floor(minY);
        maxY = axisLeft.ceil(maxY);
        String minYLabel = format(minY), maxYLabel = format(maxY);
        float size = textPaint.getTextSize();
        float labelWidth = Math.max(textPaint.measureText(minYLabel), textPaint.measureText(maxYLabel)) + size;
        float left = labelWidth, top = size * 2, right = getWidth() - labelWidth;
        float bottom = getHeight() - footerHeight() - size * 1.5f;
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;

        // Only the minimum and maximum of each axis get a label and no grid lines are drawn;
        // MPAndroidChart instead spreads several labels, with grid lines, along each axis by
        // default.
        drawLabel(canvas, axisLeft.getTextColor(), Paint.Align.RIGHT, maxYLabel, left - size * 0.5f, top + size * 0.4f);
        drawLabel(canvas, axisLeft.getTextColor(), Paint.Align.RIGHT, minYLabel, left - size * 0.5f, bottom + size * 0.4f);
        drawLabel(canvas, axisRight.getTextColor(), Paint.Align.LEFT, maxYLabel, right + size * 0.5f, top + size * 0.4f);
        drawLabel(canvas, axisRight.getTextColor(), Paint.Align.LEFT, minYLabel, right + size * 0.5f, bottom + size * 0.4f);
        drawLabel(canvas, xAxis.getTextColor(), Paint.Align.LEFT, xLabel(minX), left, bottom + size * 1.2f);
        drawLabel(canvas, xAxis.getTextColor(), Paint.Align.RIGHT, xLabel(maxX), right, bottom + size * 1.2f);

        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            float lastX = 0, lastY = 0;
            List<float[]> points = new ArrayList<>();
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = bottom - (e.getY() - minY) / spanY * (bottom - top);
                if (points.isEmpty()) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float midX = (lastX + x) / 2;
                    path.cubicTo(midX, lastY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                points.add(new float[]{x, y, e.getY()});
                lastX = x;
                lastY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (float[] p : points) {
                float radius = 0;
                if (set.isDrawCircles()) {
                    radius = set.getCircleRadius() * density;
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(p[0], p[1], radius, paint);
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(p[0], p[1], set.getCircleHoleRadius() * density, paint);
                }
                if (data.isDrawValues()) {
                    drawLabel(canvas, data.getValueTextColor(), Paint.Align.CENTER, format(p[2]), p[0], p[1] - radius - size * 0.3f);
                }
            }
        }
    }

    private String xLabel(float value) {
        return xAxis.getValueFormatter() == null ? format(value) : xAxis.getValueFormatter().getFormattedValue(value);
    }

    private void drawLabel(Canvas canvas, int color, Paint.Align align, String text, float x, float y) {
        textPaint.setColor(color);
        textPaint.setTextAlign(align);
        canvas.drawText(text, x, y, textPaint);
    }
}
