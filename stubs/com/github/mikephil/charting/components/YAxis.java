/* Stand-in for MPAndroidChart, which no registry here serves. */
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** The y axis that a data set is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
