/*
 * Robolectric tests of linking Google Fit: from the weight dialog's Fit box, in a resync when Home
 * starts, and in GoogleActivity. Weights, activities, steps and queued connection failures are fed
 * through FitStandIn and read back from the default preferences, the dialogs and the log. Times
 * are offsets from local midnight today, built from the MIN, HOUR and DAY constants. Each test
 * follows the same order: load FitStandIn, build the activity, click, then idle the main looper
 * before the checks.
 */
package renbero.Waterneed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.fitness.FitStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;

import renbero.Waterneed.googlefit.GoogleActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {
    /**
     * Millisecond lengths used to place weights and activities relative to today.
     */
    private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private long today;
    private CheckBox box;
    private Dialog weightDialog;
    private Home home;

    @Before
    public void setUp() {
        // FitStandIn is emptied on both sides of each test, so no weights, activities or queued
        // failures carry into another test.
        FitStandIn.clear();
        Util.setFirstTime(app, false);
        // App sound is switched off for every test.
        prefs.edit().putBoolean("app_sound", false).commit();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // today is local midnight, so "today - DAY" falls on yesterday and "today + MIN" on today.
        cal.set(Calendar.MILLISECOND, 0);
        today = cal.getTimeInMillis();
    }

    @After
    public void tearDown() {
        FitStandIn.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Home on the settings page opens the weight dialog (as the goal label asks); ticking its Fit box gives the Fit prompt.
    private Dialog tickFit() {
        Util.setShowWeight(app, true);
        home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 2).putExtra("showMessage", false)).setup().get();
        idle();
        weightDialog = ShadowDialog.getLatestDialog();
        box = weightDialog.findViewById(R.id.googleFitActivate);
        // Ticking the box opens the Fit prompt, which becomes the latest dialog and is what the
        // helper returns.
        box.performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString();
    }

    // Job 15: "active" takes the latest weight and the level of the 3 days before today, and recomputes the goal;
    // the dialog follows, and OK keeps Fit's goal and level.
    @Test
    public void job15_activeStoresWeightActivityAndGoal() {
        prefs.edit().putInt("activity", 0).commit();
        // Two weights are stored, and only the later 70 kg one is expected to be used.
        FitStandIn.addWeight(today - 5 * DAY, 80f);
        FitStandIn.addWeight(today - DAY, 70f);
        FitStandIn.addActivity("walking", today - 2 * DAY + 10 * HOUR, today - 2 * DAY + 10 * HOUR + 40 * MIN, null);
        // Not counted: still, in a vehicle, before the window and today.
        FitStandIn.addActivity("still", today - DAY + 9 * HOUR, today - DAY + 15 * HOUR, null);
        FitStandIn.addActivity("in_vehicle", today - 3 * DAY + 9 * HOUR, today - 3 * DAY + 11 * HOUR, null);
        FitStandIn.addActivity("running", today - 4 * DAY + 9 * HOUR, today - 4 * DAY + 11 * HOUR, null);
        FitStandIn.addActivity("running", today + MIN, today + 2 * HOUR, null);
        Dialog prompt = tickFit();
        // "Active" links Fit, reads the data and writes weight, unit, level, goal and the Fit flag
        // to the preferences.
        prompt.findViewById(R.id.googleFitActive).performClick();
        idle();
        assertEquals(70f, prefs.getFloat("weight_number", 0), 0);
        assertEquals("kg", prefs.getString("weight_type", null));
        // Only the 40 minutes of walking two days ago fall inside the window, which gives level 1.
        assertEquals(1, prefs.getInt("activity", -1));
        // 70 kg = 154.322 lb; (0.5167 * 154.322 + 19) * 0.85 = 83.93 oz = 2482 ml
        assertEquals(2482f, prefs.getFloat("water_intake", 0), 0);
        assertTrue(prefs.getBoolean("google_fit_activate", false));
        assertTrue(box.isChecked());
        assertFalse(prompt.isShowing());
        // The dialog shows the goal to two decimals, and pressing OK stores that rounded value,
        // 2482.03 instead of 2482.
        assertEquals("2482.03", ((TextView) weightDialog.findViewById(R.id.water_intake_id)).getText().toString());
        ((AlertDialog) weightDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, prefs.getInt("activity", -1));
        assertEquals(2482.03f, prefs.getFloat("water_intake", 0), 0);
    }

    // Job 15: a sign-in asked by the connection and given (request 100, OK) goes on to link Fit.
    @Test
    public void job15_signInGivenLinksFit() {
        FitStandIn.addWeight(today - DAY, 70f);
        // The queued failure is resolvable, so the connection asks for a sign-in instead of
        // failing outright.
        FitStandIn.failNextConnection(new ConnectionResult(4, true));
        tickFit().findViewById(R.id.googleFitActive).performClick();
        idle();
        // Request code 100 returning RESULT_OK is the sign-in result that makes Home connect again
        // and finish linking.
        shadowOf(home).callOnActivityResult(100, Activity.RESULT_OK, null);
        idle();
        assertTrue(prefs.getBoolean("google_fit_activate", false));
        assertTrue(box.isChecked());
        assertEquals(70f, prefs.getFloat("weight_number", 0), 0);
    }

    // Job 15: no weight or a failed connection switches Fit off with its alert; cancelling switches it off; "skip" unticks.
    @Test
    public void job15_failuresSwitchFitOff() {
        tickFit().findViewById(R.id.googleFitActive).performClick();
        idle();
        // The main looper clock is advanced 300 ms, so work posted with a delay has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(prefs.getBoolean("google_fit_activate", true));
        assertFalse(box.isChecked());
        assertEquals(app.getString(R.string.google_fit_error_weight), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // An unresolvable failure turns Fit off and shows the general Fit error instead of the
        // weight error.
        FitStandIn.failNextConnection(new ConnectionResult(7, false));
        box.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.googleFitActive).performClick();
        idle();
        assertFalse(prefs.getBoolean("google_fit_activate", true));
        assertFalse(box.isChecked());
        assertEquals(app.getString(R.string.google_fit_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        FitStandIn.addWeight(today - DAY, 70f);
        box.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.googleFitActive).performClick();
        // Cancelling the dialog shown after "active" also leaves Fit off and the box unticked.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(prefs.getBoolean("google_fit_activate", true));
        assertFalse(box.isChecked());

        box.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // "Skip" closes the prompt without linking, and the box is unticked again.
        prompt.findViewById(R.id.googleFitSkip).performClick();
        assertFalse(box.isChecked());
        assertFalse(prompt.isShowing());
        assertFalse(prefs.getBoolean("google_fit_activate", true));
    }

    // Job 16: starting with Fit on and the gap passed raises the level with a congratulation; a restart after the gap lowers it with a warning.
    @Test
    public void job16_resyncAlertsOnLevelChange() {
        // A last sync time of 0 means the gap since the last sync has passed, so starting Home
        // resyncs.
        prefs.edit().putBoolean("google_fit_activate", true).putLong("google_sync_time_ago", 0).putInt("activity", 0).commit();
        // Three decimals mark a weight entered in lb: 68.123 kg is stored as 150 lb.
        FitStandIn.addWeight(today - DAY, 68.123f);
        FitStandIn.addActivity("walking", today - 2 * DAY + 10 * HOUR, today - 2 * DAY + 10 * HOUR + 40 * MIN, null);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, new Intent().putExtra("showMessage", false)).setup();
        idle();
        // The walking raises the level from 0 to 1, which brings the congratulation.
        assertEquals(1, prefs.getInt("activity", -1));
        assertEquals("lb", prefs.getString("weight_type", null));
        assertEquals(150f, prefs.getFloat("weight_number", 0), 0);
        assertEquals(app.getString(R.string.google_fit_congratulation), alertText());

        FitStandIn.clear();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The restart comes right after a sync, so the gap has not passed: the level stays 1 and
        // no new dialog appears, even though FitStandIn is empty.
        home.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, prefs.getInt("activity", -1));
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // Once the sync time is reset, the next start resyncs with no activity at all, which
        // lowers the level to 0 and brings the warning.
        prefs.edit().putLong("google_sync_time_ago", 0).commit();
        home.pause().stop().restart().start().resume();
        idle();
        assertEquals(0, prefs.getInt("activity", -1));
        assertEquals(app.getString(R.string.google_fit_less_activity), alertText());
    }

    // Job 17: GoogleActivity connects and reads; an unresolvable failure shows the error dialog; sign-in success reconnects.
    @Test
    public void job17_googleActivityConnectsAndReads() {
        FitStandIn.addWeight(today - DAY, 70f);
        // The steps are read but add no log line, since exactly one entry under the "ddd" tag, the
        // weight, is expected.
        FitStandIn.addSteps(today - DAY, today - DAY + HOUR, 500);
        Robolectric.buildActivity(GoogleActivity.class).setup();
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("ddd").size());
        assertEquals("Weight:70.0", ShadowLog.getLogsForTag("ddd").get(0).msg);

        Dialog before = ShadowDialog.getLatestDialog();
        // An unresolvable failure shows a new error dialog.
        FitStandIn.failNextConnection(new ConnectionResult(9, false));
        Robolectric.buildActivity(GoogleActivity.class).setup();
        idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        FitStandIn.failNextConnection(new ConnectionResult(4, true));
        Activity signIn = Robolectric.buildActivity(GoogleActivity.class).setup().get();
        idle();
        // A failure that needs a sign-in logs nothing until request 100 returns RESULT_OK; then
        // the activity reconnects and logs the weight a second time.
        assertEquals(1, ShadowLog.getLogsForTag("ddd").size());
        shadowOf(signIn).callOnActivityResult(100, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, ShadowLog.getLogsForTag("ddd").size());
    }
}
