// Hooks of the Fit stand-in for tests and the start: the in-memory history and the next connection's failure.
package com.google.android.gms.fitness;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FitStandIn {
    // Stored points, kept in order of start time.
    static final List<DataPoint> points = new ArrayList<>();
    private static ConnectionResult nextFailure;

    /** Stores a weight reading of kg taken at time (ms). */
    public static void addWeight(long time, float kg) {
        add(new DataPoint(DataType.TYPE_WEIGHT, time, time, kg, null, null));
    }

    /** Stores a delta of steps counted from start to end (ms). */
    public static void addSteps(long start, long end, int steps) {
        add(new DataPoint(DataType.TYPE_STEP_COUNT_DELTA, start, end, steps, null, null));
    }

    /** Stores an activity segment (e.g. "walking", "still", "in_vehicle") from start to end (ms), recorded by appPackage (may be null). */
    public static void addActivity(String activity, long start, long end, String appPackage) {
        add(new DataPoint(DataType.TYPE_ACTIVITY_SEGMENT, start, end, 0, activity, appPackage));
    }

    /** Makes the next GoogleApiClient.connect() report onConnectionFailed(result) instead of onConnected. */
    public static void failNextConnection(ConnectionResult result) {
        nextFailure = result;
    }

    /** Empties the history and drops a pending connection failure. */
    public static void clear() {
        points.clear();
        nextFailure = null;
    }

    /** Used by GoogleApiClient.connect(): returns the pending failure once, or null. */
    public static ConnectionResult takeNextFailure() {
        ConnectionResult failure = nextFailure;
        nextFailure = null;
        return failure;
    }

    private static void add(DataPoint point) {
        long start = point.getStartTime(TimeUnit.MILLISECONDS);
        int i = points.size();
        while (i > 0 && points.get(i - 1).getStartTime(TimeUnit.MILLISECONDS) > start)
            i--;
        points.add(i, point);
    }
}
