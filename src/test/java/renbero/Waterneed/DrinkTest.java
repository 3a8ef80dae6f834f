/*
 * Robolectric tests of Home's drink page and the Rewards list, driven by real clicks on activities
 * built from intents. Drinks are written to RegistrySqlite either as today's rows through insert
 * or as rows on fixed past days through raw SQL. Both are then read back through Util and the
 * visible texts, images and dialogs. Before each test the first-run flag is cleared and the goal
 * is set to 1000 ml, so every percentage below is the day's total divided by 1000. Each check runs
 * only after the main looper has been idled, so that work the clicks posted has already run.
 */
package renbero.Waterneed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;

import renbero.Waterneed.bd.RegistrySqlite;

/**
 * Each test gets a fresh Robolectric application, so preferences and the database start empty
 * apart from what setUp and the test write.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkTest {
    /**
     * The application context is shared by the preferences, the database helpers and the Util
     * calls, so they all see the same stored state.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @Before
    public void setUp() {
        Util.setFirstTime(ctx, false);
        // A 1000 ml goal keeps the numbers easy to read: 300 ml shows as 30 %, 2400 ml as 240 %.
        prefs.edit().putFloat("water_intake", 1000f).apply();
        // Every media source is reported with a 100 ms duration and no preparation delay, so sound
        // playback does not fail under Robolectric whatever file is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private Home home() {
        // The showMessage extra set to false is passed on every build, and setup runs create,
        // start and resume before returning the activity.
        return Robolectric.buildActivity(Home.class, new Intent().putExtra("showMessage", false)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the UI refreshes and dialogs that the click posted, so the assertions after
        // it see their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric records the resource a drawable was inflated from, which lets images be compared
     * with R.drawable ids.
     */
    private static int resId(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private void insertDay(String day) {
        // Each such row is 250 ml at 10:00 on a given past day, so it adds to the count of days
        // with drinks but never to today's total.
        new RegistrySqlite(ctx).getWritableDatabase().execSQL(
                "INSERT INTO registry (created_date, quantity) VALUES ('" + day + " 10:00:00', 250)");
    }

    private String dialogText(int array) {
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogText)).getText().toString();
        // Only membership in the given string array is checked, so any entry of it passes; the
        // text found is returned.
        assertTrue(shown, Arrays.asList(ctx.getResources().getStringArray(array)).contains(shown));
        return shown;
    }

    // Job 3: "+" stores the serving size and refreshes the page, cancels notification 1, opens
    // Rewards from zero drinks; the drink crossing the goal congratulates, one at 175 % alerts
    @Test
    public void job3_addGlass() {
        // With a 300 ml serving, one "+" from zero gives 300 of 1000 ml, which shows as 30 % and
        // 0.3 L.
        prefs.edit().putFloat("serving_size", 300f).apply();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is posted first so that the test can show the "+" click removing it.
        nm.notify(1, new Notification.Builder(ctx).setSmallIcon(R.drawable.btn_ok).build());
        assertEquals(1, shadowOf(nm).size());
        Home home = home();
        click(home, R.id.water_add);
        assertEquals(300, Util.getCurrentDrink(ctx), 0);
        assertEquals("30%", text(home, R.id.progress_percentage));
        assertEquals("0.3L", text(home, R.id.progress_measure));
        // The counter values asserted here and in ounceDisplay both match the remaining amount
        // divided by the serving, rounded up: (1000 - 300) / 300 = 2.33 → 3.0, and (100 - 33.8) /
        // 10 = 6.62 → 7.0.
        assertEquals("3.0", text(home, R.id.water_counter));
        assertEquals("300ml", text(home, R.id.serving_size_empty_string));
        assertEquals(0, shadowOf(nm).size());
        // The first drink of a day with nothing stored starts Rewards and finishes Home.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Rewards.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        Util.setServingSize(ctx, 700);
        // 300 + 700 = 1000 ml reaches exactly 100 % of the goal, which opens the congratulation.
        click(home, R.id.water_add);
        Dialog congratulation = ShadowDialog.getLatestDialog();
        dialogText(R.array.messages_end_day);
        click(home, R.id.water_add);
        // At 1700 ml (170 %) no new dialog appears, so the congratulation shows only on the drink
        // that crosses the goal.
        assertSame(congratulation, ShadowDialog.getLatestDialog());
        click(home, R.id.water_add);
        // At 2400 ml (240 %) the total is past 175 %, and the alert messages are shown.
        dialogText(R.array.messages_alerts);
        assertEquals("240%", text(home, R.id.progress_percentage));
        // None of the later drinks opened Rewards again.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // Job 4: "-" deletes the newest drink of the current day and refreshes the page
    @Test
    public void job4_subtractGlass() {
        // The past row has to survive every subtraction below, which shows that "-" only touches
        // today's drinks.
        insertDay("2020-01-01");
        new RegistrySqlite(ctx).insert(200f);
        new RegistrySqlite(ctx).insert(500f);
        Home home = home();
        // The newest drink (500 ml) is deleted, leaving 200 ml, and the last-drink label falls
        // back to that 200 ml row.
        click(home, R.id.water_subtract);
        assertEquals(200, Util.getCurrentDrink(ctx), 0);
        assertEquals("20%", text(home, R.id.progress_percentage));
        assertEquals("200ml", text(home, R.id.serving_size_empty_string));
        click(home, R.id.water_subtract);
        // The third "-" finds no drink left today and deletes nothing, since the 2020 row is still
        // counted afterwards.
        click(home, R.id.water_subtract);
        assertEquals("0%", text(home, R.id.progress_percentage));
        assertEquals(1, new RegistrySqlite(ctx).getQuantityToLastYear());
    }

    // Jobs 3, 4: the percentage is floored and picks the meter image at 0, 50, 75 and 100 %
    @Test
    public void meterThresholds() {
        // The inserts total 1000 ml. Each "-" removes the newest one: 1 → 999 (99 %), 249 → 750
        // (75 %), 1 → 749 (74 %), 249 → 500 (50 %), 10 → 490 (49 %), 489 → 1 (0.1 % floored to 0).
        for (float f : new float[]{1, 489, 10, 249, 1, 249, 1}) new RegistrySqlite(ctx).insert(f);
        Home home = home();
        String[] percent = {"100%", "99%", "75%", "74%", "50%", "49%", "0%"};
        // Each bracket starts at its threshold: 99 and 75 % show three quarters, 74 and 50 % half,
        // 49 % a quarter, and 0.1 % the empty image.
        int[] meter = {R.drawable.meter_main_full, R.drawable.meter_main_three_quarter,
                R.drawable.meter_main_three_quarter, R.drawable.meter_main_half, R.drawable.meter_main_half,
                R.drawable.meter_main_quarter, R.drawable.meter_main_empty};
        for (int i = 0; i < percent.length; i++) {
            if (i > 0) click(home, R.id.water_subtract);
            assertEquals(percent[i], text(home, R.id.progress_percentage));
            assertEquals(percent[i], meter[i], resId(home.findViewById(R.id.glass_main).getBackground()));
        }
    }

    // Job 3: in ounces the page shows the goal, total, serving and last drink in oz
    @Test
    public void ounceDisplay() {
        // The 100 goal is shown as 100.0 oz. A 295.735 ml serving is 10.0 oz, and the 1000 ml
        // drink is 33.8 oz, which is 33 % once floored.
        prefs.edit().putString("water_unit", "oz").putFloat("water_intake", 100f).putFloat("serving_size", 295.735f).apply();
        new RegistrySqlite(ctx).insert(1000f);
        Home home = home();
        assertEquals("100.0oz", text(home, R.id.seventy));
        assertEquals("33.8", text(home, R.id.progress_measure));
        assertEquals("33%", text(home, R.id.progress_percentage));
        assertEquals("10.0oz", text(home, R.id.serving_size_drink_string));
        // The empty-glass label shows the last drink, which is the single 1000 ml row converted to
        // ounces.
        assertEquals("33.8oz", text(home, R.id.serving_size_empty_string));
        assertEquals("7.0", text(home, R.id.water_counter));
    }

    // Jobs 3, 9: updateRewards stores days left (clamped at 0) and is true only on a reward day
    @Test
    public void updateRewards() {
        // Two past days with drinks are on record, so a reward needing 1 day is 1 - 2 = -1 away,
        // and one needing 3 is 1 away.
        insertDay("2020-01-01");
        insertDay("2020-01-02");
        int[] days = {1, 3};
        // With 3 as the last argument nothing is stored, and count_reward_0 keeps the default
        // passed to the getter.
        assertFalse(Util.updateRewards(ctx, days, 3));
        assertEquals(-1, Util.getCountDaysToReward(ctx, "count_reward_0", -1));
        // False here although reward 0 is reached, since its -1 was clamped to 0 rather than
        // landing on 0.
        assertFalse(Util.updateRewards(ctx, days, 0));
        assertEquals(0, Util.getCountDaysToReward(ctx, "count_reward_0", -1));
        assertEquals(1, Util.getCountDaysToReward(ctx, "count_reward_1", -1));
        insertDay("2020-01-03");
        // A third day makes reward 1 land exactly on 0 (3 - 3), which is the case that returns
        // true.
        assertTrue(Util.updateRewards(ctx, days, 0));
        assertEquals(0, Util.getCountDaysToReward(ctx, "count_reward_1", -1));
    }

    private static View row(ListView list, int i) {
        // Passing null asks the adapter for a fresh row view rather than a recycled one.
        return list.getAdapter().getView(i, null, list);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tvNumber)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tvDescription)).getText();
    }

    private static int icon(View row) {
        return resId(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable());
    }

    // Job 9: six rewards with days left, "completed" or a lock; a reached one is shared through a
    // chooser; close opens Home (settings page when gobackhome is false); back opens Home
    @Test
    public void job9_rewards() {
        // A count of 0 marks a reached reward; a count above 0 is the number of days still left.
        Util.setCountDaysToReward(ctx, "count_reward_0", 0);
        Util.setCountDaysToReward(ctx, "count_reward_1", 2);
        Rewards rewards = Robolectric.buildActivity(Rewards.class, new Intent().putExtra("gobackhome", false)).setup().get();
        ListView list = rewards.findViewById(android.R.id.list);
        assertEquals(6, list.getCount());
        assertEquals("|completed", label(row(list, 0)));
        assertEquals(R.drawable.reward_0, icon(row(list, 0)));
        assertEquals("2|days left", label(row(list, 1)));
        assertEquals(R.drawable.reward_lock, icon(row(list, 1)));

        // A locked reward starts nothing when clicked.
        list.performItemClick(row(list, 1), 1, 1);
        assertNull(shadowOf(rewards).getNextStartedActivity());
        list.performItemClick(row(list, 0), 0, 0);
        Intent chooser = shadowOf(rewards).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared image is passed as a stream URI, and the test requires the file behind it to
        // be non-empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        click(rewards, R.id.button_close);
        Intent home = shadowOf(rewards).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Because gobackhome is false, close opens Home on page 2, the settings page.
        assertEquals(2, home.getIntExtra("current", 0));
        assertTrue(rewards.isFinishing());
        rewards.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(rewards).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 9: a reached reward is blank once the next is reached too; the last one stays "completed"
    @Test
    public void rewardLabels() {
        // Index 2 is the only reward never set, which splits the list into reached rewards before
        // and after an unreached one.
        for (int i = 0; i < 6; i++) if (i != 2) Util.setCountDaysToReward(ctx, "count_reward_" + i, 0);
        Rewards rewards = Robolectric.buildActivity(Rewards.class).setup().get();
        ListView list = rewards.findViewById(android.R.id.list);
        // Reward 0 is blank because reward 1 is also reached; reward 1 reads "completed" because
        // reward 2 is not.
        assertEquals("|", label(row(list, 0)));
        assertEquals("|completed", label(row(list, 1)));
        assertEquals("7|days left", label(row(list, 2)));
        // The last reward has no successor, so it stays "completed" and shows its own image rather
        // than the lock.
        assertEquals("|completed", label(row(list, 5)));
        assertEquals(R.drawable.reward_5, icon(row(list, 5)));
    }
}
