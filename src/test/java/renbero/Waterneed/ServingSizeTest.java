/*
 * Robolectric tests for ServingSize, the screen that sets how much one drink is. With fromHome 0
 * it shows two cover flows, bottles and sizes, and picking a bottle moves the size; with fromHome
 * 1 it shows a dialog of custom amounts built from the last distinct drinks. Using a size stores
 * serving_size, kept in ml even when the unit is ounces. Every exit (use, close, back or cancel)
 * returns to Home, which assertHome checks. select and press drain the main looper so selection
 * and button handlers have run before prefs are read.
 */
package renbero.Waterneed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import renbero.Waterneed.bd.RegistrySqlite;
import renbero.Waterneed.util.CustomSizeItem;

@RunWith(RobolectricTestRunner.class)
public class ServingSizeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    /**
     * fromHome picks the mode: 0 for the cover flows, 1 for the custom dialog.
     */
    private ServingSize start(int fromHome) {
        return Robolectric.buildActivity(ServingSize.class, new Intent().putExtra("fromHome", fromHome)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each way out must start Home with showMessage false, so no start-of-day alert follows, and
     * must finish ServingSize.
     */
    private static void assertHome(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("showMessage", true));
        assertTrue(a.isFinishing());
    }

    /**
     * idle lets selection callbacks posted by setSelection run before the next check.
     */
    private static void select(FancyCoverFlow flow, int position) {
        flow.setSelection(position);
        idle();
    }

    // Job 6: from the drink page, both cover flows; a picked bottle moves the sizes; "use" stores
    // bottle, position and size and returns Home; close and back return Home too
    @Test
    public void job6_servingSize() {
        Util.setFirstTime(ctx, false);
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("showMessage", false)).setup().get();
        // Opening from the drink page's serving size button means the intent is the one Home
        // really sends.
        home.findViewById(R.id.serving_size).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        ServingSize s = Robolectric.buildActivity(ServingSize.class, open).setup().get();
        FancyCoverFlow bottles = s.findViewById(R.id.fancyCoverFlow);
        FancyCoverFlow sizes = s.findViewById(R.id.fancyText);
        // There are 8 bottles and, in ml, 116 sizes; the defaults are bottle 2 and size index 25.
        assertEquals(8, bottles.getAdapter().getCount());
        assertEquals(116, sizes.getAdapter().getCount());
        assertTrue(bottles.getChildCount() > 0 && sizes.getChildCount() > 0);
        assertEquals(2, bottles.getSelectedItemPosition());
        assertEquals(25, sizes.getSelectedItemPosition());
        // Picking bottle 7 moves the size flow to index 90.
        select(bottles, 7);
        assertEquals(90, sizes.getSelectedItemPosition());
        // From index 90 each step adds 250 ml in these asserts: 90 is 1000 ml and 94 is 2000 ml,
        // since (94 - 90) x 250 + 1000 = 2000.
        select(sizes, 94);
        s.findViewById(R.id.button_use).performClick();
        assertEquals(7, prefs.getInt("bottle_type", -1));
        assertEquals(94, prefs.getInt("serving_size_position", -1));
        assertEquals(2000f, prefs.getFloat("serving_size", 0), 0);
        assertHome(s);

        s = start(0);
        s.findViewById(R.id.button_close).performClick();
        assertHome(s);
        s = start(0);
        s.onBackPressed();
        assertHome(s);
    }

    // Job 6: the meter is in ml up to index 89 and in litres from 90; in ounces the chosen ounces
    // are stored as ml
    @Test
    public void servingSizeUnits() {
        ServingSize s = start(0);
        for (int i : new int[]{89, 90}) {
            select((FancyCoverFlow) s.findViewById(R.id.fancyText), i);
            s.findViewById(R.id.button_use).performClick();
            // Index 89 is the last ml entry at 900 ml; index 90 is the first litre entry at 1000
            // ml.
            assertEquals(i == 89 ? 900f : 1000f, prefs.getFloat("serving_size", 0), 0);
        }

        prefs.edit().putString("water_unit", "oz").apply();
        s = start(0);
        FancyCoverFlow sizes = s.findViewById(R.id.fancyText);
        // In ounces the size flow has 240 entries, and the picked amount is stored converted to
        // ml.
        assertEquals(240, sizes.getAdapter().getCount());
        select(sizes, 30);
        s.findViewById(R.id.button_use).performClick();
        assertEquals(301.6f, prefs.getFloat("serving_size", 0), 0);
    }

    private static EditText field(AlertDialog d) {
        return d.findViewById(R.id.custom_serving_size);
    }

    private static ListView offered(AlertDialog d) {
        return d.findViewById(R.id.container_list_custom_serving_size);
    }

    private static String item(ListView list, int i) {
        return ((CustomSizeItem) list.getItemAtPosition(i)).value.toString();
    }

    private static void press(AlertDialog d, int which, String typed) {
        field(d).setText(typed);
        d.getButton(which).performClick();
        idle();
    }

    // Job 7: fromHome=1 opens the custom dialog with the last four distinct amounts; a tap fills
    // the field; 0 or no number stores nothing and stays; a typed amount is stored; cancel goes Home
    @Test
    public void job7_customServingSize() {
        // Six drinks with 500 twice: the distinct amounts, newest first, give 500 400 300 200, and
        // the limit of four drops 100.
        for (float f : new float[]{100, 200, 300, 400, 500, 500}) new RegistrySqlite(ctx).insert(f);
        ServingSize s = start(1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = offered(d);
        assertEquals(4, list.getCount());
        assertEquals("500 400 300 200", item(list, 0) + " " + item(list, 1) + " " + item(list, 2) + " " + item(list, 3));
        // Row 1 is 400; tapping it copies the value into the field.
        list.performItemClick(null, 1, 1);
        assertEquals("400", field(d).getText().toString());

        // Both 0 and an empty field store nothing and leave the dialog and ServingSize open.
        press(d, DialogInterface.BUTTON_POSITIVE, "0");
        press(d, DialogInterface.BUTTON_POSITIVE, "");
        assertFalse(prefs.contains("serving_size"));
        assertFalse(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        press(d, DialogInterface.BUTTON_POSITIVE, "330");
        assertEquals(330f, prefs.getFloat("serving_size", 0), 0);
        assertHome(s);

        s = start(1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE, "330");
        assertHome(s);
    }

    // Job 7: in ounces, with drinks stored, the dialog offers them with one decimal and stores a
    // typed ounce amount as ml
    @Test
    public void customServingSizeOunces() {
        prefs.edit().putString("water_unit", "oz").apply();
        new RegistrySqlite(ctx).insert(250f);
        new RegistrySqlite(ctx).insert(500f);
        ServingSize s = start(1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Stored ml are shown as ounces to one decimal, newest first: 500 / 29.5735 = 16.9 and 250
        // / 29.5735 = 8.5.
        assertEquals("16.9", item(offered(d), 0));
        assertEquals("8.5", item(offered(d), 1));
        press(d, DialogInterface.BUTTON_POSITIVE, "10");
        // 10 oz x 29.5735 = 295.735 ml, stored as 295.7.
        assertEquals(295.7f, prefs.getFloat("serving_size", 0), 0);
        assertHome(s);
    }
}
