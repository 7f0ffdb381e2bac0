// Stand-in for MPAndroidChart (com.github.mikephil.charting): a y axis; with granularity on, its range is widened to multiples of the granularity.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float granularity = 1f;
    private boolean granularityEnabled;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public float floor(float value) {
        return granularityEnabled && granularity > 0 ? (float) Math.floor(value / granularity) * granularity : value;
    }

    public float ceil(float value) {
        return granularityEnabled && granularity > 0 ? (float) Math.ceil(value / granularity) * granularity : value;
    }
}
