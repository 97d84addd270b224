/* Stand-in for MPAndroidChart, which no registry here serves. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    void addEntry(Entry entry);
}
