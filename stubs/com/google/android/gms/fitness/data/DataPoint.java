// Stand-in for Fit's DataPoint (and its Value): one stored reading, step delta or activity segment.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final DataType type;
    private final long start;
    private final long end;
    private final float value;
    private final String activity;
    final String appPackage;

    /** Times in ms; value is the kg or steps, activity the segment's activity name (else null). */
    public DataPoint(DataType type, long start, long end, float value, String activity, String appPackage) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.value = value;
        this.activity = activity;
        this.appPackage = appPackage;
    }

    public DataType getDataType() {
        return type;
    }

    public Value getValue(Field field) {
        return new Value(value, activity);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }

    public static class Value {
        private final float value;
        private final String activity;

        Value(float value, String activity) {
            this.value = value;
            this.activity = activity;
        }

        public float asFloat() {
            return value;
        }

        public String asActivity() {
            return activity;
        }
    }
}
