/*
 * Runs as an IntentService, started by a wakeful broadcast, that decides on each run whether to
 * post a drink reminder or a low-intake warning, then releases the wake lock. onHandleIntent
 * stores the incoming intent in a field that sendNotification reads. When notifications are
 * enabled and the intent's type extra is "warning", the warning path runs; otherwise the reminder
 * path runs. Each path skips its first run by clearing a first-time flag through Util.
 * sendNotificationPro builds and posts the notification, using id 1 for reminders and 2 for
 * warnings, so each kind replaces its own previous notification.
 */
package renbero.Waterneed;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import renbero.Waterneed.bd.RegistrySqlite;
import renbero.Waterneed.notification.Cancel;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SchedulingService extends IntentService {
	private NotificationManager mNotificationManager;
	/**
	 * Set by onHandleIntent just before sendNotification reads it; it stays null until an intent
	 * has been handled, and a null intent sends control down the reminder path.
	 */
	private Intent intent = null;

	public SchedulingService() {
		super("SchedulingService");
	}

	private void sendNotification() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Boolean notificationsEnabled = prefs.getBoolean("notifications", true);
		Boolean appSoundEnabled = prefs.getBoolean("app_sound", true);
		String sound = prefs.getString("sound", "1");

		Date today = new Date();
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(today);
		int hour_currently = cal.get(Calendar.HOUR_OF_DAY);
		int minute_currently = cal.get(Calendar.MINUTE);

		Date end_time = Util.getDateFromString(prefs.getString("end_time",
				"20:00"));
		cal = Calendar.getInstance(Locale.US);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.setTime(end_time);
		int hour_end = cal.get(Calendar.HOUR_OF_DAY);
		int minute_end = cal.get(Calendar.MINUTE);

		Date start_time = Util.getDateFromString(prefs.getString("start_time",
				"10:00"));
		cal = Calendar.getInstance(Locale.US);
		cal.setTime(start_time);
		int hour_start = cal.get(Calendar.HOUR_OF_DAY);
		int minute_start = cal.get(Calendar.MINUTE);

		// All three times become minutes since midnight, so the window test below compares plain
		// ints; for example, 20:00 becomes 1200.
		int currentTime = minute_currently + (hour_currently * 60);
		int finishTime = minute_end + (hour_end * 60);
		int startTimeSharedPref = minute_start + (hour_start * 60);

		if (notificationsEnabled && this.intent != null
				&& this.intent.getStringExtra("type") != null
				&& this.intent.getStringExtra("type").equals("warning")) {
			// The first warning run after the flag is set only clears the flag; later runs do the
			// intake check.
			if (!Util.isFirstNotificationWarning(this)) {
				// Any exception in this block is swallowed, so a failed package lookup, percentage
				// or history read just means no warning on this run.
				try {
					PackageInfo pack;
					pack = this.getPackageManager().getPackageInfo(
							getPackageName(), 0);
					long installTime = pack.firstInstallTime;
					cal = Calendar.getInstance(Locale.US);
					// Whole days since first install; integer division truncates, so 2.9 days
					// counts as 2 and the three-day test below fails.
					long diff = Math.abs(installTime - cal.getTimeInMillis());
					diff = diff / (24 * 60 * 60 * 1000);

					// Warns only once the app has been installed at least three days and today's
					// percentage is below 50.
					if (diff >= 3
							&& !(new Util().getCurrentPercentage(this) >= 50.0)) {
						// Truncates cal to today's midnight, then moves it one day ahead so the
						// loop can step back one day per pass.
						cal.set(Calendar.HOUR_OF_DAY,
								cal.getActualMinimum(Calendar.HOUR_OF_DAY));
						cal.set(Calendar.MINUTE,
								cal.getActualMinimum(Calendar.MINUTE));
						cal.set(Calendar.SECOND,
								cal.getActualMinimum(Calendar.SECOND));
						cal.set(Calendar.MILLISECOND,
								cal.getActualMinimum(Calendar.MILLISECOND));
						Double[] history = new Double[4];
						cal.add(Calendar.DAY_OF_YEAR, 1);
						// Each pass covers [midnight of a day, the next midnight): history[0] is
						// today, history[1] yesterday, history[2] and history[3] the two days
						// before.
						for (int i = 0; i < 4; i++) {
							Date endIn = cal.getTime();
							cal.add(Calendar.DAY_OF_YEAR, -1);
							history[i] = new RegistrySqlite(this)
									.getCurrentTotal(cal.getTime(), endIn);
						}
						Boolean mustSendWarningNotification = false;
						Double total = history[0];
						Double prev1day = history[1];
						Double prev2day = history[2];
						Double prev3day = history[3];

						// No warning is considered when today's total is already above
						// yesterday's.
						if (total <= prev1day) {
							if (prev3day > prev2day && prev2day > prev1day) {
								// intake has been falling over the previous
								// days
								mustSendWarningNotification = true;
							}
							if (prev2day == 0 && prev1day == 0) {
								// nothing was drunk on the two previous days
								mustSendWarningNotification = true;
							}
							if (prev3day == 0 && prev1day == 0) {
								// nothing was drunk three days ago nor
								// yesterday
								mustSendWarningNotification = true;
							}
						}

						if (mustSendWarningNotification) {
							sendNotificationPro(appSoundEnabled, sound, Util.getTitleNotification(this, "warning"),
											getString(R.string.notification_description_warning),
											2);

						}
					}
				} catch (Exception e) {
				}
			} else {
				Util.setFirstNotificationWarning(this, false);
			}
		} else {
			// The first reminder run only clears the flag and posts nothing.
			if (Util.isFirstNotification(this)) {
				Util.setFirstNotification(this, false);
			} else {
				// only remind inside the configured start/end window, which
				// may span midnight
				if (notificationsEnabled
						&& ((startTimeSharedPref > finishTime && ((finishTime <= currentTime && startTimeSharedPref <= currentTime) || (startTimeSharedPref >= currentTime && finishTime >= currentTime))))
						|| (startTimeSharedPref < finishTime
								&& finishTime >= currentTime
								&& startTimeSharedPref <= currentTime && notificationsEnabled)) {
					// With start 22:00 (1320) and end 06:00 (360), this fires at 23:00 (1380) and
					// at 03:00 (180); with start 10:00 (600) and end 20:00 (1200), it fires only
					// from 600 to 1200; equal start and end never fire.
					sendNotificationPro(appSoundEnabled, sound, Util.getTitleNotification(this, "notification"),
									Util.getRandomMessage(this, "notification"),
									1);

				}
			}
		}
	}

	private void sendNotificationPro(Boolean appSoundEnabled, String sound, String title, String message, Integer id) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A separate switch from the app_sound flag passed in; both must be on for a custom sound.
		Boolean sound_enabled = prefs.getBoolean("sound_enabled", true);

		this.mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intentPrimary = new Intent(this, Home.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intentPrimary, 0);
		
		// Tapping the body or the OK action opens Home, and auto-cancel removes the notification
		// afterwards; the cancel action sends one broadcast to Cancel (FLAG_ONE_SHOT).
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(
						R.drawable.ic_stat_waterapp_notification_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(this.getResources(),
								R.drawable.ic_stat_waterapp_notification_icon))
				.setContentTitle(title).setGroup("aqualert_group")
				.setContentText(message).setTicker(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.addAction(
						R.drawable.abc_ic_cab_done_holo_dark,
						getString(R.string.notification_action_ok),
						contentIntent)
				.addAction(
						R.drawable.abc_ic_clear,
						getString(R.string.notification_action_cancel),
						PendingIntent.getBroadcast(this, 0, new Intent(this,
								Cancel.class), PendingIntent.FLAG_ONE_SHOT));

		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Sound is attached only when both sound preferences are on and the ringer is not silent;
		// otherwise the notification is posted without a sound set.
		if (appSoundEnabled
				&& am.getRingerMode() != AudioManager.RINGER_MODE_SILENT
				&& sound_enabled) {
			// Starts from the system notification sound; values "1" and "2" swap in one of the
			// app's raw sounds, and any other value keeps the default.
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if (sound.compareTo("1") == 0) {
				alarmSound = Uri.parse("android.resource://"
						+ getPackageName() + "/" + R.raw.remember);
			} else if (sound.compareTo("2") == 0) {
				alarmSound = Uri.parse("android.resource://"
						+ getPackageName() + "/" + R.raw.drink);
			}

			mBuilder.setSound(alarmSound);
		}

		Notification notification = mBuilder.build();
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Reusing the same id replaces an earlier notification of the same kind instead of
		// stacking a new one.
		mNotificationManager.notify(id, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stored first because sendNotification reads the type extra from this field rather than
		// from a parameter.
		this.intent = intent;
		sendNotification();
		// Released only after the work is done, so the device stays awake while the notification
		// is decided and posted.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
