package renbero.Waterneed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The goal: Util's formula, units and index tables, and the weight & goal dialog that sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    AlertDialog dialog;

    @Before
    public void setUp() {
        Util.setFirstTime(app, false);
        prefs.edit().putFloat("weight_number", 70f).putString("weight_type", "kg").putInt("activity", 1)
                .putString("water_unit", "ml").putFloat("water_intake", 2000f).commit();
    }

    /** Home on the settings page, which opens the weight dialog when asked for it. */
    void openDialog() {
        Util.setShowWeight(app, true);
        Robolectric.buildActivity(Home.class, new Intent().putExtra("current", 2).putExtra("showMessage", false)).setup().get();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects position in the dialog's spinner and gives back the goal field. */
    String select(int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        idle();
        return ((EditText) dialog.findViewById(R.id.water_intake_id)).getText().toString();
    }

    // Job 11: weight, weight unit, activity and water unit each recompute the goal; OK stores all.
    @Test
    public void job11_weightDialogRecomputesAndStoresGoal() {
        openDialog();
        assertEquals("2768.37", select(R.id.weight_number, 60)); // 80 kg, medium activity
        assertEquals("1516.69", select(R.id.weight_type_spinner, 1)); // 80 lb
        assertEquals("1994.31", select(R.id.activity_spinner, 2));
        assertEquals("67.44", select(R.id.water_unit_spinner, 1)); // oz
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(80f, prefs.getFloat("weight_number", 0), 0);
        assertEquals("lb", prefs.getString("weight_type", null));
        assertEquals(2, prefs.getInt("activity", 0));
        assertEquals("oz", prefs.getString("water_unit", null));
        assertEquals(67.44f, prefs.getFloat("water_intake", 0), 0);

        // A number outside the other unit's list takes its nearest end: 300 lb gives 250 kg.
        openDialog();
        select(R.id.weight_number, 260);
        assertEquals("135.26", select(R.id.weight_type_spinner, 0)); // oz, high activity
        assertEquals("250", ((Spinner) dialog.findViewById(R.id.weight_number)).getSelectedItem());
    }

    // Job 11 (issue 6): OK with an empty goal stores 2750; cancel stores nothing.
    @Test
    public void job11_emptyGoalStores2750AndCancelStoresNothing() {
        openDialog();
        ((EditText) dialog.findViewById(R.id.water_intake_id)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2750f, prefs.getFloat("water_intake", 0), 0);

        openDialog();
        Map<String, ?> before = new HashMap<>(prefs.getAll());
        select(R.id.weight_number, 60);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Map<String, ?> after = new HashMap<>(prefs.getAll());
        after.remove("weight"); // whether the dialog was confirmed
        before.remove("weight");
        assertEquals(before, after);
    }

    // Rules of jobs 11 and 15: the goal formula in oz, held between its bounds.
    @Test
    public void rules_goalFormulaAndBounds() {
        assertEquals(76.2195, Util.calculateWater(100.0, 2), 1e-9);
        assertEquals(50.7215, Util.calculateWater(50.0, 0), 0);
        assertEquals(135.2561, Util.calculateWater(400.0, 2), 0);
    }

    // Rules of jobs 3, 6 and 7: unit conversions and the serving size tables.
    @Test
    public void rules_unitConversionsAndIndexTables() {
        assertEquals(10.0, Util.milliliterToOunce(295.735), 1e-9);
        assertEquals(295.735, Util.ounceToMilliliter(10.0), 1e-9);
        assertEquals(22.046, Util.kilogramToPound(10.0), 1e-9);

        assertEquals(10.0, Util.getMililitersByIndex(-1), 0);
        assertEquals(10.0, Util.getMililitersByIndex(0), 0);
        assertEquals(20.0, Util.getMililitersByIndex(1), 0);
        assertEquals(900.0, Util.getMililitersByIndex(89), 0);
        assertEquals(1.0, Util.getMililitersByIndex(90), 0);
        assertEquals(2.0, Util.getMililitersByIndex(94), 0);

        assertEquals(0.3, Util.getOuncesByIndex(0), 0);
        assertEquals(1.0, Util.getOuncesByIndex(2), 0); // 0.96
        assertEquals(39.6, Util.getOuncesByIndex(119), 0);
        assertEquals(40.5, Util.getOuncesByIndex(120), 0);
        assertEquals(41.0, Util.getOuncesByIndex(121), 0);
    }

    // Rules of jobs 15 and 16: a new weight or activity stores the goal as a whole float, in ml
    // from kg (turned into lb first) and in oz from lb (a weight in lb is given in kg).
    @Test
    public void rules_updateWaterIntakeInMlAndOz() {
        Util.setActivity(app, 2);
        Util.setWeight(app, 80f, "kg");
        assertEquals(3245f, prefs.getFloat("water_intake", 0), 0);

        prefs.edit().putString("water_unit", "oz").commit();
        Util.setWeight(app, 70f, "lb");
        assertEquals(154f, prefs.getFloat("weight_number", 0), 0);
        assertEquals(99f, prefs.getFloat("water_intake", 0), 0);
    }
}
