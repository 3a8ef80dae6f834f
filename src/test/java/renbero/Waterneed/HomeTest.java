/*
 * Robolectric tests that drive the Home activity and the Welcome activity it hands off to: the
 * first run, the start-of-day alert, page moves in the ViewPager and the reminder start time. Each
 * test builds activities with open or openQuiet and acts through clicks or back presses. It then
 * drains the main looper with idle, so posted work such as dialog shows and pager moves has run
 * before the asserts. State is shared through the default SharedPreferences, the Util first-run
 * flag, the drink database, the shadowed AlarmManager and the BootReceiver component setting,
 * which the asserts read back after each step.
 */
package renbero.Waterneed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Calendar;

import renbero.Waterneed.bd.RegistrySqlite;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so prefs start empty in every test.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Lets MediaPlayer.create play the app's sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Runs every task queued on the main looper; without it, click handlers, dialog shows and
     * pager moves posted there would not yet have happened when the next assert runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the idle
     * afterwards runs work that startup posted, such as the start-of-day dialog.
     */
    private Home open(Intent intent) {
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        idle();
        return home;
    }

    /**
     * With the first-run flag cleared, Home does not forward to Welcome, and showMessage false
     * keeps the start-of-day alert away (see job1 and job2), giving a plain Home on page 0.
     */
    private Home openQuiet() {
        Util.setFirstTime(app, false);
        return open(new Intent(app, Home.class).putExtra("showMessage", false));
    }

    private static ViewPager pager(Home home) {
        return home.getmViewPager();
    }

    private static void click(Home home, int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /**
     * isShown plus a non-zero size means the page was measured and is visible, not only inflated.
     */
    private static void assertLaidOut(View page) {
        assertTrue(page.isShown() && page.getWidth() > 0 && page.getHeight() > 0);
    }

    /**
     * Expects the dialog's layout to hold a TextView with id dialogText; if it does not,
     * findViewById returns null and getText throws NullPointerException.
     */
    private static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialogText)).getText().toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the enabled state set for BootReceiver; until something sets it, this is
     * COMPONENT_ENABLED_STATE_DEFAULT, not ENABLED.
     */
    private int bootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    // Job 1: fresh install, Home -> Welcome -> Home's settings page with the weight dialog; OK ends the first run
    @Test
    public void job1_firstRun() {
        // With fresh prefs, Home starts Welcome and finishes itself instead of staying.
        Home first = open(new Intent(app, Home.class));
        Intent toWelcome = shadowOf(first).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), toWelcome.getComponent().getClassName());
        assertTrue(first.isFinishing());

        Welcome welcome = Robolectric.buildActivity(Welcome.class, toWelcome).setup().get();
        // Six taps on next walk through the Welcome pages; the last one finishes Welcome,
        // schedules the two reminder alarms and starts Home.
        for (int i = 0; i < 6; i++) {
            welcome.findViewById(R.id.button_next).performClick();
        }
        assertTrue(welcome.isFinishing());
        assertEquals(2, alarms().getScheduledAlarms().size());
        Intent toHome = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
        // welcome false and current 2 ask Home for the settings page without sending it back to
        // Welcome, even though the first-run flag is only cleared later by the weight dialog.
        assertFalse(toHome.getBooleanExtra("welcome", true));
        assertEquals(2, toHome.getIntExtra("current", 0));

        Home home = open(toHome);
        assertEquals(2, pager(home).getCurrentItem());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Weight.show() ticks the Fit box on first run, which brings up the Fit prompt; skip it
        Dialog fit = ShadowDialog.getLatestDialog();
        fit.findViewById(R.id.googleFitSkip).performClick();
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(weight.isShowing());
        // The goal shown in the dialog is read before OK so that it can be checked against the
        // stored water_intake.
        String goal = ((TextView) weight.findViewById(R.id.water_intake_id)).getText().toString();
        weight.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // OK on the weight dialog stores the defaults checked below (kg, ml, activity 1, 65 kg),
        // ends the first run and returns the pager to page 0 with the first-day message.
        assertFalse(Util.isFirstTime(app));
        assertEquals("kg", prefs.getString("weight_type", null));
        assertEquals("ml", prefs.getString("water_unit", null));
        assertEquals(1, prefs.getInt("activity", -1));
        assertEquals(65f, prefs.getFloat("weight_number", 0), 0);
        assertEquals(Float.parseFloat(goal), prefs.getFloat("water_intake", 0), 0);
        assertEquals(0, pager(home).getCurrentItem());
        assertEquals(app.getString(R.string.message_start_day_first), dialogText(ShadowDialog.getLatestDialog()));
    }

    // Job 1: back on Welcome leaves as well; Job 20: the help button opens Welcome at the help page
    @Test
    public void job1_job20_welcomeBackAndHelp() {
        // Built with no intent extras, as on the first run, so back acts like finishing the pages:
        // Home on page 2 and two alarms.
        Welcome first = Robolectric.buildActivity(Welcome.class).setup().get();
        first.onBackPressed();
        Intent toHome = shadowOf(first).getNextStartedActivity();
        assertEquals(2, toHome.getIntExtra("current", 0));
        assertEquals(2, alarms().getScheduledAlarms().size());

        Home home = openQuiet();
        click(home, R.id.help);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), help.getComponent().getClassName());
        // Index 5 is both the page Welcome opens on and the welcome_pages entry checked below.
        assertEquals(5, help.getIntExtra("current", 0));
        assertTrue(home.isFinishing());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, help).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.welcome_pages)[5],
                ((TextView) welcome.findViewById(R.id.welcome_text)).getText().toString());
        // Not the first run: leaving opens Home on its first page
        welcome.onBackPressed();
        assertFalse(shadowOf(welcome).getNextStartedActivity().hasExtra("current"));
    }

    // Job 2: the start alert shows only when nothing is drunk today and showMessage is not false
    @Test
    public void job2_startOfDayMessage() {
        Util.setFirstTime(app, false);
        open(new Intent(app, Home.class).putExtra("showMessage", false));
        assertNull(ShadowDialog.getLatestDialog());

        // Without the showMessage extra, the alert shows one of the messages_start_day texts.
        open(new Intent(app, Home.class));
        Dialog start = ShadowDialog.getLatestDialog();
        assertTrue(start.isShowing());
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.messages_start_day))
                .contains(dialogText(start)));

        // A drink from yesterday does not count; one from today does
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        RegistrySqlite registry = new RegistrySqlite(app);
        // Raw SQL lets created_date be a day back; %tF %<tT formats the same Calendar as
        // yyyy-MM-dd HH:mm:ss.
        registry.getWritableDatabase().execSQL("INSERT INTO registry (quantity, created_date) VALUES (250, ?)",
                new Object[]{String.format("%tF %<tT", c)});
        open(new Intent(app, Home.class));
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog showing means yesterday's 250 was not counted for today.
        assertTrue(again != start && again.isShowing());

        // insert stamps the row with the current time; assertSame then shows that the next open
        // created no newer dialog.
        registry.insert(250f);
        open(new Intent(app, Home.class));
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    // Job 5: menu buttons, percentage and goal label move the pager; back steps left and leaves from page 0
    @Test
    public void job5_movesBetweenPages() {
        Home home = openQuiet();
        ViewPager pager = pager(home);
        assertEquals(0, pager.getCurrentItem());

        click(home, R.id.menu_chart);
        assertEquals(1, pager.getCurrentItem());
        assertLaidOut(home.findViewById(R.id.chart_container));
        home.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());

        click(home, R.id.progress_percentage);
        assertEquals(1, pager.getCurrentItem());
        home.onBackPressed();
        idle();

        click(home, R.id.menu_settings);
        assertEquals(2, pager.getCurrentItem());
        assertLaidOut(home.findViewById(android.R.id.list));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Back moves one page left each time, so two presses from page 2 reach page 0.
        home.onBackPressed();
        home.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());

        // The seventy label opens settings and shows the weight dialog at once; the isShowWeight
        // flag reads false once the dialog is up.
        click(home, R.id.seventy);
        assertEquals(2, pager.getCurrentItem());
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(weight.isShowing());
        assertNotNull(weight.findViewById(R.id.weight_number));
        assertFalse(Util.isShowWeight(app));
        weight.dismiss();

        home.onBackPressed();
        home.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // On page 0, back no longer moves the pager but finishes Home.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    // Job 10: a new start time set in the settings page's time dialog reschedules the alarms
    @Test
    public void job10_changedReminderReschedules() {
        Util.setFirstTime(app, false);
        // current 2 opens Home straight on the settings page; with no Welcome run there are no
        // alarms and BootReceiver is not enabled yet.
        Home home = open(new Intent(app, Home.class).putExtra("showMessage", false).putExtra("current", 2));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(bootReceiverState() != PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        // A sound setting is not a reminder setting
        prefs.edit().putBoolean("app_sound", false).commit();
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Tap "start time" (row 2, under the category row and "notifications") and pick 08:30
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The TimePicker is the first child of the dialog's custom view container; setHour and
        // setMinute change it as a user would.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(8);
        picker.setMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("08:30", prefs.getString("start_time", null));
        assertEquals(2, alarms().getScheduledAlarms().size());
        Calendar first = Calendar.getInstance();
        // peekNextScheduledAlarm gives the earliest alarm; %tR prints its trigger time as HH:mm in
        // local time.
        first.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("08:30", String.format("%tR", first));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        // A move that was cancelled is forgotten: OK without moving keeps 08:30
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setHour(9);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("08:30", prefs.getString("start_time", null));
    }
}
