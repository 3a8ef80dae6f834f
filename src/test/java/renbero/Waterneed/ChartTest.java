package renbero.Waterneed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import renbero.Waterneed.bd.RegistrySqlite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The weekly chart on Home's pager page 1, drawn with native graphics and read back pixel by
 * pixel. The goal is 2000 ml: above 75 % a bar is green, from 51 % orange, below that red.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ChartTest {
    static final int GREEN = 0xff9ad43d, ORANGE = 0xffff9004, RED = 0xffff2b06, GREY = 0xff616161;
    final Application app = RuntimeEnvironment.getApplication();
    final int today = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK) - 1;
    final List<String> texts = new ArrayList<>();
    final List<Rect> circles = new ArrayList<>();
    Home home;

    @Before
    public void setUp() {
        Util.setFirstTime(app, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("water_intake", 2000f).commit();
    }

    void open(int page) {
        home = Robolectric.buildActivity(Home.class, new Intent().putExtra("current", page).putExtra("showMessage", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the page's chart into a bitmap, keeping the texts and circles it draws. */
    Bitmap draw() {
        shadowOf(Looper.getMainLooper()).idle();
        View chart = ((ViewGroup) home.findViewById(R.id.chart_container)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        texts.clear();
        circles.clear();
        chart.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap image, Rect src, Rect dst, Paint paint) {
                circles.add(dst);
                super.drawBitmap(image, src, dst, paint);
            }
        });
        return bitmap;
    }

    /** The colour in the middle of day's bar (0 is Sunday), 3 px above its foot or at y > 0. */
    int bar(Bitmap chart, int day, int y) {
        int left = (int) app.getResources().getDimension(R.dimen.chart_left_margin);
        int right = chart.getWidth() - (int) app.getResources().getDimension(R.dimen.chart_right_margin);
        int bottom = chart.getHeight() - (int) app.getResources().getDimension(R.dimen.chart_bottom_margin);
        return chart.getPixel(left + (right - left) * (2 * day + 1) / 14, y > 0 ? y : bottom - 3);
    }

    String range() {
        return ((TextView) home.findViewById(R.id.dates_range)).getText().toString();
    }

    // Job 8: a bar a day from the stored drinks, capped at the goal and coloured by its share,
    // day numbers in circles, weekday headers, the date range; the arrows change the week.
    @Test
    public void job8_weeklyChart() {
        double[] amounts = {2600, 1510, 1500, 1030, 1000};
        int[] colours = {GREEN, GREEN, ORANGE, ORANGE, RED};
        Calendar day = Calendar.getInstance(Locale.US);
        day.add(Calendar.DATE, -today - 7); // Sunday of last week
        SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.US), dd = new SimpleDateFormat("dd", Locale.US);
        List<String> days = Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"), labels = new ArrayList<>();
        RegistrySqlite db = new RegistrySqlite(app);
        for (int d = 0; d < 14; d++, day.add(Calendar.DATE, 1)) {
            if (d <= 7 + today)
                db.getWritableDatabase().execSQL("INSERT INTO registry (created_date, quantity) VALUES ('" + sql.format(day.getTime()) + "', " + amounts[d % 5] + ")");
            if (d >= 7)
                labels.addAll(Arrays.asList(dd.format(day.getTime()), days.get(d - 7)));
        }
        open(1);
        Bitmap chart = draw();
        assertEquals(labels, texts.subList(0, 14)); // day number and header of each day
        assertEquals(7, circles.size());
        for (int i = 0; i < 7; i++) {
            Rect circle = circles.get(i);
            assertEquals("circle " + i, i <= today ? Color.WHITE : GREY, chart.getPixel(circle.centerX(), circle.top + 3));
            if (i <= today)
                assertEquals("bar " + i, colours[(i + 7) % 5], bar(chart, i, 0));
        }
        String thisWeek = range();

        home.findViewById(R.id.arrow_left).performClick();
        assertNotEquals(thisWeek, range());
        chart = draw();
        for (int i = 0; i < 7; i++)
            assertEquals("bar " + i, colours[i % 5], bar(chart, i, 0));
        int top = (int) app.getResources().getDimension(R.dimen.chart_top_margin);
        assertEquals(GREEN, bar(chart, 0, top + 3)); // 2600 ml stops at the goal
        assertEquals(0, bar(chart, 0, top - 5));

        home.findViewById(R.id.arrow_right).performClick();
        home.findViewById(R.id.arrow_right).performClick();
        assertEquals(thisWeek, range());
    }

    // Issue 6, jobs 3 and 8: after a weight and activity change the drink page and the chart open
    // with the new goal.
    @Test
    public void jobs3and8_newGoalAfterWeightChange() {
        new RegistrySqlite(app).insert(1600f);
        Util.setWeight(app, 80f, "kg");
        Util.setActivity(app, 2); // 176.4 lb, active: 3245 ml
        open(0);
        assertEquals("3.2L", ((TextView) home.findViewById(R.id.seventy)).getText().toString());
        home.getmViewPager().setCurrentItem(1);
        assertEquals(RED, bar(draw(), today, 0)); // 49 % of the new goal (80 % of the old)
    }
}
