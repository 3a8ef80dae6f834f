package renbero.Waterneed.bd;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import renbero.Waterneed.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Stores each drink as one row of the registry table. Every method runs on the single writable
 * connection that the constructor opens.
 */
public class RegistrySqlite extends SQLiteOpenHelper {

    /**
     * Nombre de la base de datos
     */
    private final static String DB_NAME = "waterNeed.sqlite";

    /**
     * Version de la base de datos
     */
    private final static int DB_SCHEME_VERSION = 10;

    /**
     * Tabla de la base de datos
     */
    private final static String TABLE_NAME = "registry";

    /**
     * SQLite create table statement
     */
    String sqlCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (\n" +
            "  _id integer primary key AUTOINCREMENT,\n" +
            "  created_date date default CURRENT_DATE,\n" +
            "  'quantity' DOUBLE NULL)";

    /**
     * Database in read-write mode
     */
    private SQLiteDatabase db = null;


    /**
     * Constructor
     * <p/>
     * El constructor obtiene el contexto en donde se ejecuta la actividad
     * para luego crear la base de datos en modo de lectura-escritura.
     *
     * @param context
     */
    public RegistrySqlite(Context context) {
        // Raising DB_SCHEME_VERSION makes onUpgrade run on existing installs, and onUpgrade drops
        // the table with all its rows.
        super(context, DB_NAME, null, DB_SCHEME_VERSION);
        // Get database in write mode
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(sqlCreate);
    }

    /**
     * Inserts water drink
     *
     * @param quantity
     */
    public void insert(Float quantity) {
        // Get actual time date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance(Locale.US);
        // Timestamps are stored as zero-padded "yyyy-MM-dd HH:mm:ss" text. The range queries
        // compare these strings character by character, so the format must keep the year first and
        // stay padded.
        String dateTime = dateFormat.format(calendar.getTime());

        // Create Content Values object
        ContentValues contentValues = new ContentValues();
        // Writing the value explicitly replaces the CURRENT_DATE default, which would keep only
        // the day and lose the time.
        contentValues.put("created_date", dateTime);
        contentValues.put("quantity", quantity);

        // Insert data in registry table
        db.insert(TABLE_NAME, null, contentValues);

        // Close the writable connection to the DB
        db.close();
    }


    /**
     * Delete last waterneed insert
     */
    public void deleteLast(String startDate, String endDate) {
        // Only the newest row in the whole table can be removed. It is removed only when it falls
        // strictly inside the range; otherwise nothing is deleted.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE _id = (SELECT MAX(_id) FROM " + TABLE_NAME + ") AND created_date > '" + startDate + "' AND created_date < '" + endDate + "'");
        // Close the writable connection to the DB
        db.close();
    }

    /**
     * Get current water-need total progress
     *
     * @return
     */
    public double getCurrentTotal(String startDate, String endDate) {
        // Initialize return value
        double total = 0.0;
        // Sql tuples
        String query = "SELECT SUM(quantity) AS total FROM " + TABLE_NAME + " WHERE created_date > '" + startDate + "' AND created_date < '" + endDate + "'";
        // Execute SQL query
        Cursor cursor = db.rawQuery(query, null);
        // Move to first and get the water-need current total
        if (cursor.moveToFirst())
            total = cursor.getDouble(0);
        cursor.close();
        // Close the writable connection to the DB
        db.close();
        // Return total
        return total;
    }

    /**
     * Get current water-need total progress
     *
     * @return
     */
    public Double getCurrentTotal(Date startDate, Date endDate) {
        // Get sqlite format datetime
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Bounds carry minutes but stored values carry seconds, so a bound is a prefix of the
        // stored values in its minute. A row at 10:30:15 is greater than "10:30", so it counts for
        // a start of 10:30. It is also greater than an end of "10:30", so it is excluded there.
        String startDateFormat = dateFormat.format(startDate);
        String endDateFormat = dateFormat.format(endDate);
        // Get current total
        return getCurrentTotal(startDateFormat, endDateFormat);
    }

    /**
     * Get last water drink record
     *
     * @return
     */
    public int getLastDrink(String startDate, String endDate) {
        // Initialize return value
        int total = 0;
        // Sql query tuples
        String query = "SELECT quantity FROM " + TABLE_NAME + " WHERE created_date > '" + startDate + "' AND created_date < '" + endDate + "' ORDER BY _id DESC";
        // Execute SQL query
        Cursor cursor = db.rawQuery(query, null);
        // Move to first and get last drink input
        if (cursor.moveToFirst())
            total = cursor.getInt(0);
        cursor.close();
        // Close the writable connection to the DB
        db.close();
        // Return last drink input
        return total;
    }

    /**
     * GROUP BY quantity yields one row per distinct amount, with at most limit rows. The array is
     * sized from the cursor, so it is empty when the table is.
     */
    public Double[] getLastsDrinkUsed(Context context, int limit) {
        // Sql query tuples
        String query = "SELECT quantity FROM " + TABLE_NAME + " GROUP BY quantity ORDER BY _id DESC LIMIT " + limit;
        // Execute SQL query
        Cursor cursor = db.rawQuery(query, null);

        Double[] drinks = new Double[cursor.getCount()];
        int index = 0;
        while (cursor.moveToNext()) {
            drinks[index]= cursor.getDouble(0);
            ++index;
        }
        cursor.close();

        // Close the writable connection to the DB
        db.close();
        // Return last drinks used
        return drinks;
    }

    /**
     * Returns how many distinct days have at least one record across the whole table. The summed
     * values are never read.
     */
    public int getQuantityToLastYear() {
        // Sql query tuples
        String query = "SELECT SUM(quantity) FROM " + TABLE_NAME + " group by strftime('%Y-%m-%d', created_date)";
        // Execute SQL query
        Cursor cursor = db.rawQuery(query, null);
        int days = cursor.getCount();
        cursor.close();
        db.close();
        return days;
    }

    /**
     * Both bounds are compared with the day part only, so they are inclusive and must be given as
     * "yyyy-MM-dd". Each day's total is stored in the slot given by its day number modulo limit.
     * When two days share a slot, the later day overwrites the earlier one because rows are
     * ordered by date.
     */
    public Double[] getQuantityToRange(String startDate, String endDate, int limit, Context context) {
        // Sql query tuples
        String query = "SELECT SUM(quantity), strftime('%d', created_date) FROM " + TABLE_NAME + " WHERE strftime('%Y-%m-%d', created_date) >= '" + startDate + "' AND strftime('%Y-%m-%d', created_date) <= '" + endDate + "' group by strftime('%Y-%m-%d', created_date) order by strftime('%Y-%m-%d', created_date)";

        // A week range is indexed by day of week instead of day of month
        if (limit == 7)
            query = "SELECT SUM(quantity), strftime('%w', created_date) FROM " + TABLE_NAME + " WHERE strftime('%Y-%m-%d', created_date) >= '" + startDate + "' AND strftime('%Y-%m-%d', created_date) <= '" + endDate + "' group by strftime('%Y-%m-%d', created_date) order by strftime('%Y-%m-%d', created_date)";

        // Execute SQL query
        Cursor cursor = db.rawQuery(query, null);
        // Initialize return value
        Double[] quantified = new Double[limit];
        // Days without records read as 0.0 instead of null.
        for (int i = 0; i < limit; ++i)
            quantified[i] = 0.0;

        // Get user preference (instance of Preference Manager)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Check user preference for wather unit
        String selectedWaterUnit = preferences.getString("water_unit", "ml");
        int index;
        while (cursor.moveToNext()) {
            Double value = cursor.getDouble(0);
            // Stored sums are in millilitres and are converted only when the preference is "oz".
            if (selectedWaterUnit.equals("oz"))
                value = Util.milliliterToOunce(value);

            // With limit 7 the key is the weekday, 0 for Sunday to 6 for Saturday. With limit 31,
            // day 31 maps to slot 0 and day 5 to slot 5.
            index = cursor.getInt(1) % limit;
            quantified[index] = value;
        }

        // Close cursor
        cursor.close();

        return quantified;
    }

    /**
     * On upgrade database handler
     *
     * @param sqLiteDatabase
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every upgrade discards all stored drinks and recreates an empty table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL(sqlCreate);
        // Close the writable connection to the DB (not yet assigned while the constructor opens it)
        if (db != null)
            db.close();
    }

}
