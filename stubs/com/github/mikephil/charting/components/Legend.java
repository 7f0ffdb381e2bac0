// Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart legend (its text colour).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
