// Stand-in for Fit's DataReadRequest: the types to read or aggregate, the bucket length and the time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    // Read by HistoryApi; times are in ms.
    public final List<DataType> readTypes = new ArrayList<>();
    public DataType aggregateType;
    public long bucketMillis, start, end;

    public static class Builder {
        private final DataReadRequest request = new DataReadRequest();

        // The stand-in keeps all data in one place, so there is no server to include.
        public Builder enableServerQueries() {
            return this;
        }

        public Builder read(DataType type) {
            request.readTypes.add(type);
            return this;
        }

        // The stand-in's buckets hold the input points themselves, so the output type is not used.
        public Builder aggregate(DataType inputType, DataType outputType) {
            request.aggregateType = inputType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            request.bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            request.start = unit.toMillis(start);
            request.end = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return request;
        }
    }
}
