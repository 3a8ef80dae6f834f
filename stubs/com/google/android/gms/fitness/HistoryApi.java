// Stand-in for Fit's history API: answers read requests from FitStandIn's in-memory history.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryApi {
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        // Read types get the points that lie wholly inside the range.
        Map<DataType, DataSet> dataSets = new HashMap<>();
        for (DataType type : request.readTypes)
            dataSets.put(type, new DataSet(select(type, request.start, request.end, false)));

        // An aggregate gets one bucket per period of the range, holding the points that start in it.
        List<Bucket> buckets = new ArrayList<>();
        if (request.aggregateType != null) {
            // These buckets hold the raw points that start in each period, not the summary points
            // that a real aggregate returns.
            for (long from = request.start; from < request.end; from += request.bucketMillis) {
                long till = Math.min(from + request.bucketMillis, request.end);
                buckets.add(new Bucket(new DataSet(select(request.aggregateType, from, till, true))));
            }
        }
        // The status here is always success, whereas a real read can fail.
        return new PendingResult<>(new DataReadResult(new Status(0), dataSets, buckets));
    }

    private static List<DataPoint> select(DataType type, long from, long till, boolean byStart) {
        List<DataPoint> selected = new ArrayList<>();
        for (DataPoint point : FitStandIn.points) {
            long start = point.getStartTime(TimeUnit.MILLISECONDS);
            long end = point.getEndTime(TimeUnit.MILLISECONDS);
            if (point.getDataType() == type && start >= from && (byStart ? start < till : end <= till))
                selected.add(point);
        }
        return selected;
    }
}
