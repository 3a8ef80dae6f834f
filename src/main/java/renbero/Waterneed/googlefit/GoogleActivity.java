/*
 * Screen that reads fitness data through a GoogleFitClient, connecting in onStart and
 * disconnecting in onStop. The client's auth-pending flag is saved in the instance state and
 * passed back on recreation, so a resolution dialog still open is not launched again. Once
 * connected, it asks for all weight history and for step data of the last three weeks; weights are
 * logged as they arrive and the step results are only iterated.
 */
package renbero.Waterneed.googlefit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;

import renbero.Waterneed.R;

import java.util.Calendar;
import java.util.Date;

public class GoogleActivity extends android.app.Activity {
    private static final String AUTH_PENDING = "auth_state_pending";
    private GoogleFitClient googleFitClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one the client passes when it launches the resolution dialog; on
        // success the client clears its pending flag and reconnects if it is neither connected nor
        // connecting.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            googleFitClient.notifyOfSuccessfullAuth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_googlefit);

        // Defaults to false on a fresh start; a saved true tells the client a resolution is
        // already in progress.
        boolean authInProgress = false;
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }

        // Created here so onSaveInstanceState, onStart and onStop always find a client.
        googleFitClient = new GoogleFitClient(this, authInProgress);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(AUTH_PENDING, googleFitClient.isAuthInProgress());
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleFitClient.connect(new GoogleFitClient.ConnectionCallbacks() {
            @Override
            public void onConnectedSuccessfully() {
                Calendar calendar = Calendar.getInstance();
                final Date date = calendar.getTime();
                // The step range runs from three weeks before now up to now, both taken from the
                // same calendar, so the start is exactly 21 days earlier.
                calendar.add(Calendar.WEEK_OF_YEAR, -3);
                Date from = calendar.getTime();

                googleFitClient.getWeightData(new GoogleFitClient.ResultCallback<Iterable<Weight>>() {
                    @Override
                    public void onError(Status status) {

                    }

                    @Override
                    public void onResult(Iterable<Weight> result) {
                        for (Weight weight : result) {
                            weight.getSourceAppPackageName();
                            Log.e("ddd", "Weight:" + weight.getValueInKg());
                        }
                    }
                });

                googleFitClient.getStepData(from, date, new GoogleFitClient.ResultCallback<Iterable<Steps>>() {
                    @Override
                    public void onError(Status status) {

                    }

                    @Override
                    public void onResult(Iterable<Steps> result) {
                        for (Steps step : result) {
                            step.getSourceAppPackageName();
                        }
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int i) {

            }

            @Override
            public void onConnectionError(ConnectionResult connectionResult) {
                // Reached only for failures the client cannot resolve itself; request code 0 is
                // not handled by onActivityResult.
                GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), GoogleActivity.this, 0).show();
            }

            @Override
            public void onConnectionUnexpectedError(Exception e) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isConnected is false while the client is still connecting or before connect built it,
        // and disconnect is skipped then.
        if (googleFitClient.isConnected())
            googleFitClient.disconnect();
    }
}
