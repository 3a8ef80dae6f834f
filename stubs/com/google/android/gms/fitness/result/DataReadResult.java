// Stand-in for Fit's DataReadResult: the status, the data set of each read type and the aggregate's buckets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;
import java.util.Map;

public class DataReadResult {
    private final Status status;
    private final Map<DataType, DataSet> dataSets;
    private final List<Bucket> buckets;

    public DataReadResult(Status status, Map<DataType, DataSet> dataSets, List<Bucket> buckets) {
        this.status = status;
        this.dataSets = dataSets;
        this.buckets = buckets;
    }

    public Status getStatus() {
        return status;
    }

    public DataSet getDataSet(DataType type) {
        // A type not read gives null in this stub, unlike Play services, which returns an empty
        // data set.
        return dataSets.get(type);
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }
}
