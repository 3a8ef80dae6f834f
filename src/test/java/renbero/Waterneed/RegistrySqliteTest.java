package renbero.Waterneed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renbero.Waterneed.bd.RegistrySqlite;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The drink queries that the drink page, chart, rewards and reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegistrySqliteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Every query closes the connection, so each one takes a new RegistrySqlite.
    private RegistrySqlite db() {
        return new RegistrySqlite(app);
    }

    private void rows(String... dateQuantity) {
        for (int i = 0; i < dateQuantity.length; i += 2)
            db().getWritableDatabase().execSQL("INSERT INTO registry (created_date, quantity) VALUES ('"
                    + dateQuantity[i] + "', " + dateQuantity[i + 1] + ")");
    }

    // Jobs 2, 3, 13: a day's total excludes both bounds; Date bounds keep the rows of their minute
    @Test
    public void currentTotalExcludesBounds() throws Exception {
        rows("2024-05-10 10:00:00", "100", "2024-05-10 18:30:00", "250", "2024-05-11 10:00:00", "400");
        assertEquals(250, db().getCurrentTotal("2024-05-10 10:00:00", "2024-05-11 10:00:00"), 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        assertEquals(350, db().getCurrentTotal(f.parse("2024-05-10 10:00"), f.parse("2024-05-11 10:00")), 0);
        assertEquals(0, db().getCurrentTotal("2024-05-12 00:00", "2024-05-13 00:00"), 0);
    }

    // Jobs 3, 4: the last drink is the newest in range; deleteLast removes the newest row only in range
    @Test
    public void lastDrinkAndDeleteLast() {
        String from = "2024-05-10 00:00", to = "2024-05-11 00:00";
        assertEquals(0, db().getLastDrink(from, to));
        rows("2024-05-10 09:00:00", "250", "2024-05-10 12:00:00", "330.7", "2024-05-11 08:00:00", "500");
        assertEquals(330, db().getLastDrink(from, to));
        db().deleteLast(from, to);
        assertEquals(580.7, db().getCurrentTotal(from, to), 1e-9);
        db().deleteLast(from, "2024-05-12 00:00");
        db().deleteLast(from, to);
        assertEquals(250, db().getCurrentTotal(from, "2024-05-12 00:00"), 0);
    }

    // Jobs 7, 8, 9: week totals by weekday (oz), distinct days, last distinct amounts newest first
    @Test
    public void rangeDaysAndLastAmounts() {
        rows("2024-05-11 23:59:59", "100", "2024-05-12 00:00:00", "500", "2024-05-12 20:00:00", "100",
                "2024-05-15 09:00:00", "1000", "2024-05-18 23:59:59", "330", "2024-05-19 00:00:00", "400");
        assertArrayEquals(new Double[]{600.0, 0.0, 0.0, 1000.0, 0.0, 0.0, 330.0},
                db().getQuantityToRange("2024-05-12", "2024-05-18", 7, app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("water_unit", "oz").apply();
        assertEquals(1000 / 29.5735, db().getQuantityToRange("2024-05-12", "2024-05-18", 7, app)[3], 1e-9);

        assertEquals(5, db().getQuantityToLastYear());

        assertArrayEquals(new Double[]{400.0, 330.0, 1000.0}, db().getLastsDrinkUsed(app, 3));
        assertEquals(5, db().getLastsDrinkUsed(app, 10).length);
    }

    private static String minute(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
    }

    // Jobs 2, 3, 4: the drinking day starts at the last sleep time that has passed and lasts a day
    @Test
    public void drinkRangesAroundSleepTime() {
        for (int hours : new int[]{-1, 1}) {
            Calendar sleep = Calendar.getInstance(Locale.US);
            sleep.add(Calendar.HOUR_OF_DAY, hours);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("sleep_time", new SimpleDateFormat("HH:mm", Locale.US).format(sleep.getTime())).apply();
            if (sleep.getTime().after(new Date())) sleep.add(Calendar.DAY_OF_YEAR, -1);
            String start = minute(sleep);
            sleep.add(Calendar.DAY_OF_YEAR, 1);
            assertArrayEquals(new String[]{start, minute(sleep)}, new Util().getDrinkRanges(app));
        }
    }
}
