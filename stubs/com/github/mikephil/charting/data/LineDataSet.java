// Stand-in for MPAndroidChart (com.github.mikephil.charting): a labelled series of entries with its line and circle style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    /**
     * Only two modes exist here; MPAndroidChart's LineDataSet.Mode also has STEPPED and
     * CUBIC_BEZIER.
     */
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private int color = Color.BLUE;
    private boolean drawCircles = true;
    private int circleColor = Color.BLUE;
    private int circleHoleColor = Color.WHITE;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public Mode getMode() { return mode; }
    public float getLineWidth() { return lineWidth; }
    public int getColor() { return color; }
    public boolean isDrawCircles() { return drawCircles; }
    public int getCircleColor() { return circleColor; }
    public int getCircleHoleColor() { return circleHoleColor; }
    public float getCircleRadius() { return circleRadius; }
    public float getCircleHoleRadius() { return circleHoleRadius; }

    public void setMode(Mode mode) { this.mode = mode; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void setColor(int color) { this.color = color; }
    public void setDrawCircles(boolean draw) { drawCircles = draw; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setCircleHoleColor(int color) { circleHoleColor = color; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
    public void setCircleHoleRadius(float radius) { circleHoleRadius = radius; }
}
