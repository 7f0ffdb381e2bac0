// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data set of a pie chart and the colour of its value texts.
package com.github.mikephil.charting.data;

import android.graphics.Color;

public class PieData {
    private PieDataSet dataSet;
    private int valueTextColor = Color.BLACK;

    public PieDataSet getDataSet() { return dataSet; }
    public int getValueTextColor() { return valueTextColor; }

    public void setDataSet(PieDataSet dataSet) { this.dataSet = dataSet; }
    public void setValueTextColor(int color) { valueTextColor = color; }
}
