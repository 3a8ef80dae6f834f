/*
 * Starts SchedulingService with startWakefulService whenever a broadcast arrives, holding a wake
 * lock so the device stays awake while it starts.
 */
package renbero.Waterneed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class Alarm extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		WakefulBroadcastReceiver.startWakefulService(context,new Intent(context, SchedulingService.class));		
	}
}
