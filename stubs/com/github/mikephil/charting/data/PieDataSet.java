// Stand-in for MPAndroidChart (com.github.mikephil.charting): the slices of a pie chart and the colours they use in turn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
        colors.add(Color.GRAY);
    }

    public List<PieEntry> getEntries() { return entries; }
    public String getLabel() { return label; }

    public void resetColors() {
        colors.clear();
    }

    public void addColor(int color) {
        colors.add(color);
    }

    /** Colour of slice i; the colours repeat when there are more slices. */
    public int getColor(int i) {
        return colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size());
    }
}
