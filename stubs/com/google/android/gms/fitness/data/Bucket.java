// Stand-in for Fit's Bucket: the data set aggregated over one period of a read's range.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class Bucket {
    private final List<DataSet> dataSets;

    public Bucket(DataSet dataSet) {
        this.dataSets = Collections.singletonList(dataSet);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
