package renbero.Waterneed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class called by Alarm Manager to set the notifications at user's time.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Reminders start only while today's intake is below 100 %.
		if(new Util().getCurrentPercentage(context) < 100){
			Intent serviceIntent =
					new Intent(context,SchedulingService.class);
			
			// Forward the type so the service can tell normal from warning.
			if(intent.getStringExtra("type") != null){
				serviceIntent.putExtra("type", intent.getStringExtra("type"));
			}
			WakefulBroadcastReceiver.startWakefulService(context, serviceIntent);
		}
	}
	
	/**
	 * Set the normal and warning alarm to the day, and the time selected by the user.
	 * @param context
	 * @param userTime
	 * @param reminderInterval
	 */
	public void setAlarm(Context context, Date userTime, int reminderInterval)
	{		
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//Intent for normal notification.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("type", "normal");//The type of notification, appear in order.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Cancel the earlier alarm so a new schedule replaces it instead of adding to it.
		alarmMgr.cancel(pi);		
		
		//Intent for warning notification.
		intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("type", "warning");
		
		// Both PendingIntents use request code 0. Setting the data URI makes this intent differ
		// from the normal one, so the two alarms stay separate instead of matching each other.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));		
		PendingIntent warnPi = PendingIntent.getBroadcast(context, 0, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmMgr.cancel(warnPi);		
		
		Calendar userCalendarTime = Calendar.getInstance(Locale.US);
		userCalendarTime.setTime(userTime);
		// The first trigger is placed one day before userTime.
		userCalendarTime.add(Calendar.DAY_OF_YEAR, -1);
		
		// Intervals of 100 ms or less schedule nothing, yet the boot receiver below is still
		// enabled.
		if(reminderInterval > 100){
			Util.setFirstNotification(context, true);//Set first notification, so we know it must be displayed.
			Util.setFirstNotificationWarning(context, true);//Set the first warning notification, so we know it must be displayed.
			// The first-notification flags are cleared after 2 s on a Timer thread, which then ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {			
				@Override
				public void run() {
					Util.setFirstNotification(context, false);
					Util.setFirstNotificationWarning(context, false);
					timer.cancel();
				}
			},2000);
			
			// The warning repeats daily, one hour after the normal start time.
			alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_HOUR + userCalendarTime.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, warnPi);//Repeat the notification everyday at user's time, with 1hour interval from the normal one.
			alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, userCalendarTime.getTimeInMillis(),
				reminderInterval, pi);//Repeat the notification with X interval.
		}
		
		// This runs on every call, whether or not alarms were set.
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
	    PackageManager pm = context.getPackageManager();

	    //Activate the alarms when the device restart.
	    pm.setComponentEnabledSetting(receiver,
	            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	            PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Shows notification a milliseconds specified after.
	 * @param context
	 * @param timeInMillis
	 */
	public void setOnceAlarm(Context context, int timeInMillis){
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// No extras are set, so onReceive forwards no type to the service.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, pi);
	}		
}
