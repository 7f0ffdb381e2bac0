// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data sets of a line chart and how their values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() { return dataSets; }
    public boolean isDrawValues() { return drawValues; }
    public int getValueTextColor() { return valueTextColor; }

    public void setDrawValues(boolean draw) { drawValues = draw; }
    public void setValueTextColor(int color) { valueTextColor = color; }
}
