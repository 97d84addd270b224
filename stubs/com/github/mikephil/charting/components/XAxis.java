/* Stand-in for MPAndroidChart, which no registry here serves. */
package com.github.mikephil.charting.components;

public class XAxis {

    private int textColor;
    private boolean drawGridLines = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
