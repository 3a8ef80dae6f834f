package renbero.Waterneed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Enabled by AlarmReceiver.setAlarm. Alarms do not survive a restart, so they are set again when
 * the device has booted.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Util.setAlarm(PreferenceManager.getDefaultSharedPreferences(context), context);
        }
    }
}
