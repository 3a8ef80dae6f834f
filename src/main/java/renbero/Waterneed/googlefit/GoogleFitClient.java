package renbero.Waterneed.googlefit;

import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a GoogleApiClient for Fitness history reads. Each read reports through ResultCallback,
 * either with a list or with the failing Status. authInProgress keeps a second sign-in resolution
 * from starting while one is pending.
 */
public class GoogleFitClient {

    private GoogleApiClient apiClient;
    private final android.app.Activity context;
    private boolean authInProgress;

    /**
     * Builds default data read request.
     *
     * @return
     */
    private static DataReadRequest.Builder getDataReadRequestBuilder() {
        // Server queries let reads include data kept by Google Fit online, not only data on the
        // device.
        return new DataReadRequest.Builder()
                .enableServerQueries();
    }

    /**
     * Gets source app package name of the specified data set.
     *
     * @param dataSet
     * @return
     */
    private static String getSourceAppPackageNameFromDataSet(final DataSet dataSet) {
        // Stays null when the data set has no data source.
        String sourceAppPackageName = null;
        if (dataSet.getDataSource() != null)
            sourceAppPackageName = dataSet.getDataSource().getAppPackageName();

        return sourceAppPackageName;
    }

    public GoogleFitClient(final android.app.Activity context, final boolean isLastAuthPending) {
        this.context = context;
        this.authInProgress = isLastAuthPending;
    }

    /**
     * Connects to GoogleApiClient.
     *
     * @param callbacks The callbacks that will be executed based on connection result.
     */
    public void connect(final ConnectionCallbacks callbacks) {
        // Each call builds a new client and replaces the previous one.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.CONFIG_API)
                .addApi(Fitness.BLE_API)
                .addApi(Fitness.SESSIONS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(final Bundle bundle) {
                        callbacks.onConnectedSuccessfully();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        callbacks.onConnectionSuspended(i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // Unresolvable failures go to the caller. Resolvable ones start the user
                        // consent flow, at most once while it is pending.
                        if (!result.hasResolution()) {
                            callbacks.onConnectionError(result);
                        } else {
                            if (!authInProgress) {
                                try {
                                    // The flag is set before launching, so further failures while
                                    // the dialog is open do not launch another one.
                                    // notifyOfSuccessfullAuth clears it, as does a failed launch.
                                    authInProgress = true;
                                    // Code 100 must match the check in
                                    // GoogleActivity.onActivityResult.
                                    result.startResolutionForResult(context, 100);
                                } catch (IntentSender.SendIntentException e) {
                                    authInProgress = false;
                                    callbacks.onConnectionUnexpectedError(e);
                                }
                            }
                        }
                    }
                })
                .build();

        // Connection is asynchronous, and the outcome arrives through the callbacks registered
        // above.
        apiClient.connect();
    }

    /**
     * Disconnects from GoogleApiClient.
     */
    public void disconnect() {
        apiClient.disconnect();
    }


    /**
     * Loads activity data.
     *
     * @param callback The callback that should be executed when data is ready or an error occurs.
     */
    public void getActivitiesData(final Date from, final Date till, final ResultCallback<Iterable<Activity>> callback) {
        // Aggregates into one bucket per day over the range. Empty buckets are skipped, and only
        // the first data set of each bucket is read.
        DataReadRequest request = getDataReadRequestBuilder()
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(from.getTime(), till.getTime(), TimeUnit.MILLISECONDS)
                .build();

        Fitness.HistoryApi.readData(apiClient, request)
                .setResultCallback(new com.google.android.gms.common.api.ResultCallback<DataReadResult>() {
                    @Override
                    public void onResult(DataReadResult dataReadResult) {
                        Status status = dataReadResult.getStatus();
                        if (status.isSuccess()) {
                            final ArrayList<Activity> activities = new ArrayList<>();

                            for (Bucket bucket : dataReadResult.getBuckets()) {
                                if (!bucket.getDataSets().isEmpty()) {
                                    DataSet dataSet = bucket.getDataSets().get(0);
                                    String sourceAppName = getSourceAppPackageNameFromDataSet(dataSet);

                                    for (DataPoint dataPoint : dataSet.getDataPoints()) {
                                        for (Field field : dataPoint.getDataType().getFields()) {
                                            String name = field.getName();
                                            if ((name != null) && (name.equals("activity"))) {
                                                String type = FitnessActivities.getMimeType(dataPoint.getValue(field).asActivity());
                                                Date from = new Date(dataPoint.getStartTime(TimeUnit.MILLISECONDS));
                                                Date till = new Date(dataPoint.getEndTime(TimeUnit.MILLISECONDS));
                                                Activity activity = new Activity(sourceAppName, type, from, till);
                                                activities.add(activity);
                                            }
                                        }
                                    }
                                }
                            }
                            // Reports success even when no activity was found, with an empty list.
                            callback.onResult(activities);
                        } else {
                            callback.onError(status);
                        }
                    }
                });
    }

    /**
     * Loads step data.
     *
     * @param callback The callback that should be executed when data is ready or an error occurs.
     */
    public void getStepData(final Date from, final Date till, final ResultCallback<Iterable<Steps>> callback) {
        // Reads raw step deltas without bucketing. Each point with a "steps" field becomes one
        // Steps entry holding only its start time.
        DataReadRequest request = getDataReadRequestBuilder()
                .read(DataType.TYPE_STEP_COUNT_DELTA)
                .setTimeRange(from.getTime(), till.getTime(), TimeUnit.MILLISECONDS)
                .build();

        Fitness.HistoryApi.readData(apiClient, request)
                .setResultCallback(new com.google.android.gms.common.api.ResultCallback<DataReadResult>() {
                    @Override
                    public void onResult(DataReadResult dataReadResult) {
                        Status status = dataReadResult.getStatus();
                        if (status.isSuccess()) {
                            final ArrayList<Steps> steps = new ArrayList<>();

                            DataSet dataSet = dataReadResult.getDataSet(DataType.TYPE_STEP_COUNT_DELTA);

                            for (DataPoint dataPoint : dataSet.getDataPoints()) {
                                String sourceAppName = getSourceAppPackageNameFromDataSet(dataSet);
                                for (Field field : dataPoint.getDataType().getFields()) {
                                    String name = field.getName();
                                    if ((name != null) && (name.equals("steps"))) {
                                        Date from = new Date(dataPoint.getStartTime(TimeUnit.MILLISECONDS));
                                        Steps step = new Steps(sourceAppName, from);
                                        steps.add(step);
                                    }
                                }
                            }

                            callback.onResult(steps);
                        } else {
                            callback.onError(status);
                        }
                    }
                });
    }

    /**
     * Loads weight data.
     *
     * @param callback The callback that should be executed when data is ready or an error occurs.
     */
    public void getWeightData(final ResultCallback<Iterable<Weight>> callback) {
        // The lower bound is a fixed instant in epoch milliseconds, and the range runs up to now.
        DataReadRequest request = getDataReadRequestBuilder()
                .read(DataType.TYPE_WEIGHT)
                .setTimeRange(1000000000000L, System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .build();

        Fitness.HistoryApi.readData(apiClient, request)
                .setResultCallback(new com.google.android.gms.common.api.ResultCallback<DataReadResult>() {
                    @Override
                    public void onResult(DataReadResult dataReadResult) {
                        Status status = dataReadResult.getStatus();
                        if (status.isSuccess()) {
                            final ArrayList<Weight> weights = new ArrayList<>();

                            DataSet dataSet = dataReadResult.getDataSet(DataType.TYPE_WEIGHT);
                            // The source package is taken once for the whole data set and shared
                            // by every weight.
                            String sourceAppName = getSourceAppPackageNameFromDataSet(dataSet);
                            for (DataPoint dataPoint : dataSet.getDataPoints()) {
                                for (Field field : dataPoint.getDataType().getFields()) {
                                    String name = field.getName();
                                    if ((name != null) && (name.equals("weight"))) {
                                        Weight weight = new Weight(sourceAppName, dataPoint.getValue(field).asFloat());
                                        weights.add(weight);
                                    }
                                }
                            }
                            callback.onResult(weights);
                        } else {
                            callback.onError(status);
                        }
                    }
                });
    }

    /**
     * Flag that denotes whether an auth intent is pending
     *
     * @return True if an auth is pending
     */
    public boolean isAuthInProgress() {
        return authInProgress;
    }

    /**
     * Returns if is  connected.
     *
     * @return
     */
    public boolean isConnected() {
        // False before connect has been called, because the client is built there.
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Notifies GoogleFitClient that an auth pending event has completed
     *
     * @return
     */
    public Boolean notifyOfSuccessfullAuth() {
        // Clearing the flag first lets a failure of this new attempt start a resolution again.
        authInProgress = false;
        // Requires connect to have run first. Returns true only when a new connection attempt was
        // started, and false if one is already connecting or connected.
        if (!apiClient.isConnecting() && !apiClient.isConnected()) {
            apiClient.connect();
            return true;
        }

        return false;
    }

    /**
     * Callback to be executed upon on connections
     */
    public interface ConnectionCallbacks {
        /**
         * Callback for success connections.
         */
        void onConnectedSuccessfully();

        /**
         * Callback for failed connections.
         *
         * @param connectionResult Connection result.
         */
        void onConnectionError(final ConnectionResult connectionResult);

        /**
         * Callback for unexpected connection errors.
         *
         * @param exception The underlying exception of the connection error.
         */
        void onConnectionUnexpectedError(final Exception exception);

        /**
         * Callback for suspended connections.
         *
         * @param cause Connection suspended code.
         * @see GoogleApiClient.ConnectionCallbacks#onConnectionSuspended(int)
         */
        void onConnectionSuspended(final int cause);
    }

    /**
     * Callback to be executed when a data read request has been completed either successfully or with an error.
     */
    public interface ResultCallback<T> {
        /**
         * Callback that should be executed when the read data is available.
         *
         * @param result The read data.
         */
        void onResult(T result);

        /**
         * Callback that should be executed when an error occurs.
         *
         * @param status The error status.
         */
        void onError(final Status status);
    }
}
