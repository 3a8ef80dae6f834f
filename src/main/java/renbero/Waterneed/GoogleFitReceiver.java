package renbero.Waterneed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Reacts to a scheduled broadcast by starting a sync only while Google Fit is enabled.
 */
public class GoogleFitReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Check if google fit is activate
        if(Util.getGoogleFitActivate(context)) {

            // Schedule a new sync
            Intent sync = new Intent(context, Home.class);

            // Start the sync
            startWakefulService(context, sync);

        }
    }
}
