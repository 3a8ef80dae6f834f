// Stand-in for Fit's activity names: here an activity's mime type is its name (e.g. "walking", "still").
package com.google.android.gms.fitness;

public class FitnessActivities {
    public static String getMimeType(String activity) {
        return activity;
    }
}
