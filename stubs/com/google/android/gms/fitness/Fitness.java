// Stand-in for the Fit entry point: API names for GoogleApiClient.Builder.addApi and the history API.
package com.google.android.gms.fitness;

public class Fitness {
    public static final String SENSORS_API = "sensors";
    public static final String RECORDING_API = "recording";
    public static final String HISTORY_API = "history";
    public static final String CONFIG_API = "config";
    public static final String BLE_API = "ble";
    public static final String SESSIONS_API = "sessions";
    public static final HistoryApi HistoryApi = new HistoryApi();
}
