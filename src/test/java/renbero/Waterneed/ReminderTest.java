/*
 * Robolectric tests for the reminder path. Util.setAlarm schedules a repeating normal alarm and a
 * daily warning alarm, the receivers turn a fired alarm into a SchedulingService start, and
 * SchedulingService posts notification 1 (reminder) or 2 (low intake). broadcast sends to the
 * receivers and returns what they started; serve and remind run the service directly on an intent
 * and report whether a given notification was posted. Tests share the default SharedPreferences,
 * the drink database and the shadowed alarm and notification managers, so later steps in a test
 * see what earlier ones stored.
 */
package renbero.Waterneed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import renbero.Waterneed.bd.RegistrySqlite;
import renbero.Waterneed.preferences.ShowSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Milliseconds: HOUR is 3,600,000 and DAY is 86,400,000, used to check alarm intervals and
     * trigger times.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Sends a broadcast to the app's receivers and returns the service they started, if any. */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, which must be drained first;
        // getNextStartedService then gives null when no receiver started a service.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Runs SchedulingService on the intent and tells whether it posted notification id. */
    private boolean serve(Intent intent, int id) {
        // Cleared first so that a notification left by an earlier call cannot make the result
        // true.
        nm.cancelAll();
        // Calls onHandleIntent on the created service directly, so its work is done when the call
        // returns.
        Robolectric.buildService(SchedulingService.class, intent).create().get().onHandleIntent(intent);
        return shadowOf(nm).getNotification(id) != null;
    }

    /** Reminder run with the window start/end given in minutes from now. */
    private boolean remind(int start, int end) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        // Window ends are stored as HH:mm offsets from now; at 14:20, remind(-60, 60) stores 13:20
        // and 15:20. Only the time of day is kept, so offsets wrap past midnight.
        prefs.edit().putString("start_time", f.format(now + start * 60000L))
                .putString("end_time", f.format(now + end * 60000L)).apply();
        return serve(new Intent(app, SchedulingService.class).putExtra("type", "normal"), 1);
    }

    // Job 12: setAlarm schedules both alarms and enables BootReceiver; the service starts only under 100 %
    @Test
    public void job12_alarmsStartServiceUnderGoal() throws Exception {
        // The interval of 1800000 ms is 30 minutes, which the normal alarm must repeat at.
        prefs.edit().putString("start_time", "09:30").putString("interval", "1800000").apply();
        Util.setAlarm(prefs, app);
        assertTrue(Util.isFirstNotification(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(2, list.size());
        // The test does not rely on the order of the two alarms; the normal one is whichever does
        // not repeat every DAY, and the warning is the other.
        ScheduledAlarm normal = list.get(0).interval == DAY ? list.get(1) : list.get(0);
        ScheduledAlarm warning = list.get(0) == normal ? list.get(1) : list.get(0);
        assertEquals(1800000, normal.interval);
        // The first normal trigger is 09:30 as parsed by getDateFromString, moved one DAY earlier;
        // the warning follows one hour after it.
        assertEquals(Util.getDateFromString("09:30").getTime() - DAY, normal.triggerAtTime);
        assertEquals(normal.triggerAtTime + HOUR, warning.triggerAtTime);

        alarms.fireAlarm(normal);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), started.getComponent().getClassName());
        assertEquals("normal", started.getStringExtra("type"));

        new RegistrySqlite(app).insert(2751f); // the default goal: 100 %
        // After reaching the goal, sending the same pending intent again starts no service.
        normal.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // A broadcast sent straight to Alarm still starts SchedulingService with the goal reached.
        assertEquals(SchedulingService.class.getName(),
                broadcast(new Intent(app, Alarm.class)).getComponent().getClassName());
    }

    // Job 12: first reminder skipped, then notification 1 only inside the window (also across midnight)
    @Test
    public void job12_reminderWindowAndCancel() throws Exception {
        // With the first-notification flag set, the first run posts nothing and the second run,
        // with the same window, posts.
        Util.setFirstNotification(app, true);
        assertFalse(remind(-60, 60));
        assertTrue(remind(-60, 60));
        // Starting 60 minutes ahead is outside the window; an end before the start means the
        // window crosses midnight, and then now must be after the start or before the end.
        assertFalse(remind(60, 120));
        assertTrue(remind(-60, -120)); // across midnight, after the start
        assertFalse(remind(60, -60));  // across midnight, outside
        assertTrue(remind(120, 60));   // across midnight, before the end

        // The notification opens Home, and its second action cancels every posted notification.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals(Home.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        n.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }

    /** Stores a drink at noon, daysAgo days back. */
    private void row(int daysAgo, double quantity) {
        // Hour 12 on the chosen day; the minutes and seconds stay those of now.
        Calendar c = Calendar.getInstance(Locale.US);
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, 12);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
        new RegistrySqlite(app).getWritableDatabase().execSQL(
                "INSERT INTO registry (created_date, quantity) VALUES ('" + date + "', " + quantity + ")");
    }

    // Job 13: warning 2 from 3 days after install, today under 50 %, previous days empty or falling
    @Test
    public void job13_lowIntakeWarning() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed one minute short of three days ago gives no warning; moving it two more
        // minutes back makes it one minute over, and notification 2 is posted with nothing drunk.
        info.firstInstallTime = System.currentTimeMillis() - 3 * DAY + 60000;
        Intent warning = broadcast(new Intent(app, AlarmReceiver.class).putExtra("type", "warning"));
        assertEquals("warning", warning.getStringExtra("type"));
        assertFalse(serve(warning, 2));
        info.firstInstallTime -= 120000;
        assertTrue(serve(warning, 2));

        // The previous days, 3000, 2000 and 1500, fall day by day, so the warning still shows.
        row(3, 3000);
        row(2, 2000);
        row(1, 1500);
        assertTrue(serve(warning, 2));
        new RegistrySqlite(app).insert(1400f); // 51 % of the default goal
        assertFalse(serve(warning, 2));
    }

    // Job 14: a boot broadcast schedules both alarms again
    @Test
    public void job14_bootSchedulesAlarms() {
        assertEquals(0, alarms.getScheduledAlarms().size());
        // BOOT_COMPLETED reaches a receiver that sets both alarms again from none.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    // Job 18: GoogleFitReceiver hands an intent to startWakefulService only with Google Fit on
    @Test
    public void job18_googleFitReceiver() {
        // With Google Fit off, the receiver starts nothing; after setGoogleFitActivate(true), it
        // starts a service.
        assertNull(broadcast(new Intent(app, GoogleFitReceiver.class)));
        Util.setGoogleFitActivate(app, true);
        assertNotNull(broadcast(new Intent(app, GoogleFitReceiver.class)));
    }

    private String shownSettings() {
        ShowSettingsActivity a = Robolectric.buildActivity(ShowSettingsActivity.class).setup().get();
        return ((TextView) a.findViewById(R.id.settings_text_view)).getText().toString();
    }

    // Job 19: ShowSettingsActivity shows the stored updates interval, 120 when unset
    @Test
    public void job19_showSettings() {
        // The text begins with a newline before the interval; 120 is shown while updates_interval
        // is unset.
        assertEquals("\n120", shownSettings());
        prefs.edit().putString("updates_interval", "45").apply();
        assertEquals("\n45", shownSettings());
    }
}
