/*
 * Keeps the water-tracking settings in the default SharedPreferences and derives values from them:
 * the daily water goal from weight and activity, unit conversions, serving sizes chosen by list
 * index, date ranges for a week, a month and the current drinking day, and dialogs shown in the
 * stored language. The preference keys are the shared state: setWeight and setActivity store a
 * value and then call updateWaterIntake, which reads weight, weight type, activity and water unit
 * back and stores a new water_intake goal. The message, title and dialog helpers first reapply the
 * stored language so that resource strings resolve in it. The instance methods getDrinkRanges and
 * getDefaultValues feed getCurrentDrink and getCurrentPercentage, and saveValues and setWater read
 * the same settings form by view ids.
 */
package renbero.Waterneed;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import renbero.Waterneed.bd.RegistrySqlite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Most members are static; getCurrentPercentage, the calendar helpers, getDefaultValues,
 * getDrinkRanges, saveValues and setWater are instance methods, so callers, getCurrentDrink among
 * them, create a Util to reach them.
 */
public class Util {
    /**
     * The whole string becomes the language code, so "zh_TW" is mapped by hand to Traditional
     * Chinese; any other code such as "es" is used as given. Setting the JVM default locale also
     * changes later formatting that relies on the default locale.
     */
    private static Locale getLocale(String language){
        Locale locale = new Locale(language);
        if(language.equals("zh_TW")){
            locale = Locale.TRADITIONAL_CHINESE;
        }

        Locale.setDefault(locale);
        return locale;
    }

    public static void updateLanguage(Context context, String lang){
        // An empty code returns before anything is stored or applied, so the previous language
        // stays in force.
        if("".equals(lang)){
            return;
        }

        //Salva en SPA
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", lang);
        editor.apply();

        //Update lenguage
        Configuration newConfig = new Configuration();
        Locale locale = getLocale(lang);
        newConfig.locale = locale;
        // Only the locale field of a fresh Configuration is set, and the null metrics argument
        // keeps the current display metrics; resources looked up through this context afterwards
        // resolve in the new language.
        context.getResources().updateConfiguration(newConfig, null);
    }

    //Check if language is ready
    public static boolean isLanguageReady(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPref.getString("language", "no");

        // "no" marks a missing key, so the language counts as ready once any other value has been
        // stored under "language".
        return !language.equals("no");
    }

    //Set if is first time on
    public static void setFirstTime(Context context, Boolean isFirstTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstTime", isFirstTime);
        editor.apply();
    }

    //Check if is first time
    public static boolean isFirstTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install is treated as a first run until setFirstTime(false)
        // is stored.
        return sp.getBoolean("isFirstTime", true);
    }

    public static void setShowWeight(Context context, Boolean showWeightInstead) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showWeight", showWeightInstead);
        editor.apply();
    }

    public static boolean isShowWeight(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when nothing has been stored.
        return sp.getBoolean("showWeight", false);
    }

    public static void setFirstNotification(Context context, Boolean isFirstNotification) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstNotification", isFirstNotification);
        editor.apply();
    }

    public static boolean isFirstNotification(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, unlike isFirstTime, so the first-notification state has to be stored
        // explicitly to be true.
        return sp.getBoolean("isFirstNotification", false);
    }

    public static void setFirstNotificationWarning(Context context, Boolean isFirstNotification) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstNotificationWarning", isFirstNotification);
        editor.apply();
    }

    public static boolean isFirstNotificationWarning(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when nothing has been stored.
        return sp.getBoolean("isFirstNotificationWarning", false);
    }

    //Get Date
    public static Date getDateFromString(String dateStr) {
        // Builds today's date at the given clock time: "10:00" is joined to today's "dd/MM/yyyy"
        // and parsed in the device time zone. When the string does not parse, the current instant
        // is returned instead.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String date = dayFormat.format(new Date());

        Date returnDate = new Date();
        try {
            date = date + " " + dateStr;
            returnDate = sdf.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return returnDate;
    }

    //Get Water
    public static double calculateWater(Double weightNumber, Integer activityNumber) {
        Double W = weightNumber;
        Double V = (0.5167 * W) + (19 * activityNumber);

        V = V * 0.85;

        //Score minimo
        Double min = 50.7215;

        //Score maximo
        Double max = 135.2561;

        // Results are clamped to [50.7215, 135.2561], so an extreme weight or activity level
        // cannot give a goal outside that range.
        if(V > max){
            V = max;
        }else if(V < min){
            V = min;
        }
        return V;
    }

    /**
     * Maps a list index to an amount in two ranges. Index 0 or below gives 10, index 1 to 89 gives
     * 10 + 10 × index (20 up to 900), index 90 gives 1.0, and each index past 90 adds 0.25 (94
     * gives 2.0).
     */
    public static double getMililitersByIndex(int position) {
        //Declare water
        Double value = 10.0;

        if(position > 0) {
            if (position <= 89) {
                value = value + (10 * position);
            } else {
                value = 1.0;

                if (position != 90) {
                    value = value + (0.25 * (position - 90));
                }
            }
        }

        return value;
    }


    public static double milliliterToOunce(Double value) {
        // 29.5735 millilitres make one US fluid ounce, so 2625 ml is about 88.77 oz.
        double ml   = 29.5735;
        return value / ml;
    }

    public static Double ounceToMilliliter(Double value) {
        double ml   = 29.5735;
        return value * ml;
    }

    public static double kilogramToPound(Double value) {
        // One kilogram is 2.2046 pounds, so 75 kg gives 165.345 lb.
        return value * 2.2046;
    }

    public static String getBottle(Context context) {
        // The stored index 0 to 7 selects "bottle_1" to "bottle_8". The preference default of 2
        // gives "bottle_3", and any stored index outside 0 to 7 keeps the initial "bottle_1".
        String bottle="bottle_1";

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int bottleType = sharedPref.getInt("bottle_type", 2);

        switch (bottleType){
            case 0:
                bottle = "bottle_1";
                break;
            case 1:
                bottle = "bottle_2";
                break;
            case 2:
                bottle = "bottle_3";
                break;
            case 3:
                bottle = "bottle_4";
                break;
            case 4:
                bottle = "bottle_5";
                break;
            case 5:
                bottle = "bottle_6";
                break;
            case 6:
                bottle = "bottle_7";
                break;
            case 7:
                bottle = "bottle_8";
                break;
        }

        return bottle;
    }

    public static Integer getBottlePosition(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the same "bottle_type" key as getBottle, with the same default of 2.
        return sharedPref.getInt("bottle_type", 2);
    }

    public static Double[] getLastsDrinkUsed(Context context, int count) {
        // Each call opens a new RegistrySqlite and passes the requested count straight to it.
        RegistrySqlite registrySqlite = new RegistrySqlite(context);
        return registrySqlite.getLastsDrinkUsed(context, count);
    }

    public static void setAlarm(SharedPreferences prefs, Context context) {
        AlarmReceiver am = new AlarmReceiver();
        // The stored start time is a clock string such as "10:00", which getDateFromString places
        // on today's date.
        Date startTime = Util.getDateFromString(prefs.getString("start_time", "10:00"));
        // The interval is stored as a string, and its default is AlarmManager.INTERVAL_HOUR in
        // milliseconds (3600000); a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        int interval = Integer.parseInt(prefs.getString("interval", String.valueOf(AlarmManager.INTERVAL_HOUR)));
        am.setAlarm(context, startTime, interval);
    }

    public static float getWeight(Context context){
        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 75, whereas getDefaultValues falls back to 65 for the same key.
        return sharedPref.getFloat("weight_number",75);
    }

    public static String getWeightType(Context context){
        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("weight_type","kg");
    }

    public static int getActivity(Context context){
        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("activity",1);
    }

    //Update Water
    public static void updateWaterIntake(Context context){
        double weightNumber  = Util.getWeight(context);
        String weightType = Util.getWeightType(context);
        Integer activityLevel = Util.getActivity(context);

        Double W;

        // calculateWater expects pounds, so only "kg" is converted; any other weight type is taken
        // as pounds already.
        if(weightType.equals("kg")){
            W = Util.kilogramToPound(weightNumber);
        }else{
            W = weightNumber;
        }

        Double V = Util.calculateWater(W, activityLevel);

        SharedPreferences sharedPref  =  PreferenceManager.getDefaultSharedPreferences(context);
        String waterType = sharedPref.getString("water_unit","ml");

        SharedPreferences.Editor editor = sharedPref.edit();

        // The formula yields ounces, so it is converted only for "ml". Either way the goal is
        // truncated to a whole number and stored as a float, as its readers expect.
        if (waterType.equals("ml")){
            // With the example above, 88.77 oz × 29.5735 = 2625.2, and intValue drops the
            // fraction, giving 2625.
            editor.putFloat("water_intake", ounceToMilliliter(V).intValue());
        }else{
            editor.putFloat("water_intake", V.intValue());
        }

        editor.apply();
    }

    /**
     * Index 0 to 119 gives 0.3 + 0.33 × index (index 25 gives 8.55, rounded half up to 8.6). From
     * index 120 each step adds 0.5 starting at 40.5, so index 119 (39.6) and index 120 (40.5) sit
     * close together. Results are rounded to one decimal place.
     */
    public static double getOuncesByIndex(int position) {
        //Declare water
        Double value = 0.3; //Valor inicial

        if(position < 120){ value = value + (0.33 * position);
        }else{ value = 40.0 + (0.50 * (position - 119)); }

        return round(value, 1);
    }

    public static float getServingSize(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback serving is 350 ml. For "oz" users it is the amount at index 25 (8.6 oz),
        // converted to about 254.3 ml, so the fallback is always in millilitres.
        Double defaultWaterIntake = 350.0;

        if(sharedPref.getString("water_unit","ml").equals("oz")){
            defaultWaterIntake = ounceToMilliliter(Util.getOuncesByIndex(25));
        }

        float serving;

        // SharedPreferences.getFloat throws ClassCastException when the key holds an int, so the
        // catch reads "serving_size" as an int and widens it to float.
        try{
            serving = sharedPref.getFloat("serving_size", defaultWaterIntake.floatValue());
        }catch (Exception e) {
            serving = sharedPref.getInt("serving_size", defaultWaterIntake.intValue()) * 1.0f;
        }

        return serving;
    }

    public static int getServingSizePosition(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 25, the same index getServingSize uses to build its "oz" fallback.
        return sharedPref.getInt("serving_size_position", 25);
    }

    public static void setServingSize(Context context, double serving){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The serving is rounded half up to one decimal place before being narrowed to float, so
        // 254.33 is stored as 254.3.
        editor.putFloat("serving_size", (float) round(serving, 1));
        editor.apply();
    }

    public static void setServingSizePosition(Context context, int position){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("serving_size_position", position);
        editor.apply();
    }

    public static double round(double value, int places) {
        // Building the BigDecimal from Double.toString rounds the shortest decimal form rather
        // than the binary expansion, so round(2.675, 2) gives 2.68. NaN or infinite input makes
        // the BigDecimal constructor throw NumberFormatException.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * The weight number is taken to be in kilograms. For "lb" it is converted and rounded to a
     * whole pound before storing (70 kg gives 154.322, stored as 154); for any other type it is
     * stored as given.
     */
    public static void setWeight(Context context, Float weightNumber, String weightType){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("weight_type", weightType);

        if(weightType.equals("lb")){
            editor.putFloat("weight_number",Math.round((float) kilogramToPound((double) weightNumber)));
        }else{
            editor.putFloat("weight_number", weightNumber);
        }

        // apply updates the in-memory preferences at once, so updateWaterIntake on the next line
        // already reads the new weight and type.
        editor.apply();

        // Recomputing here keeps "water_intake" in step with the weight just stored, replacing any
        // goal typed in by hand.
        Util.updateWaterIntake(context);
    }

    public static void setActivity(Context context, Integer activityNumber){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("activity", activityNumber);
        editor.apply();

        // The goal is recomputed right after the activity level is stored, as in setWeight.
        Util.updateWaterIntake(context);
    }

    public static void setBottle(Context context, int bottleType){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bottle_type", bottleType);
        editor.apply();
    }

    /**
     * Stores the value together with today's date as an eight-digit yyyyMMdd integer, which
     * compares in calendar order and fits in an int.
     */
    public static void setReminderToCart(Context context, Integer i){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("reminderToCart", i);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.UK);
        Date date = new Date();
        editor.putInt("dateReminder", Integer.parseInt(sdf.format(date)));

        editor.apply();
    }

    /**
     * Generic int read for any key; the caller supplies the key and its default.
     */
    public static int getCountDaysToReward(Context context, String indice, int valor){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(indice, valor);
    }

    /**
     * Generic int write for any key; updateRewards uses it with keys "count_reward_0",
     * "count_reward_1" and so on.
     */
    public static void setCountDaysToReward(Context context, String indice, int valor){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(indice, valor);
        editor.apply();
    }

    // Stores the days left for each reward; returns true when one is reached exactly
    public static boolean updateRewards(Context context, int[] rewardDays, int minDays){
        RegistrySqlite registrySqlite = new RegistrySqlite(context);
        // The completed-day count comes from the database. When it is below minDays, no reward key
        // is written and false is returned.
        int daysCompleted = registrySqlite.getQuantityToLastYear();
        Boolean rewardReached = false;

        if(daysCompleted >= minDays){
            for(int i = 0; i < rewardDays.length; i++){
                // Example: rewardDays {7, 30} with 7 completed days stores 0 under
                // "count_reward_0" and sets the flag, and stores 23 under "count_reward_1". With
                // 10 completed days the first gap is -3, which is stored as 0 and does not set the
                // flag.
                int daysLeft = rewardDays[i] - daysCompleted;

                if(daysLeft == 0){
                    rewardReached = true;
                }

                if(daysLeft < 0){
                    daysLeft = 0;
                }

                setCountDaysToReward(context, "count_reward_" + i, daysLeft);
            }
        }

        return rewardReached;
    }

    public static String capitalize(String s) {
        // Only the first character is upper-cased and the rest is kept as it is; an empty string
        // makes charAt throw StringIndexOutOfBoundsException.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // Get a Random Message
    public static String getRandomMessage(Context context, String filter) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPref.getString("language", "en_EN");
        // The stored language (default "en_EN") is reapplied first so that the arrays below are
        // read in that language.
        updateLanguage(context, language);

        String [] myStrings;
        // "start" gives the single first-day message while isFirstTime is true and the
        // start-of-day array after that; any filter other than "start", "notification" or "alert"
        // falls through to the end-of-day messages.
        if(filter.equals("start")){
            if(Util.isFirstTime(context)){
                myStrings = new String []{context.getResources().getString(R.string.message_start_day_first)};
            }else{
                myStrings = context.getResources().getStringArray(R.array.messages_start_day);
            }
        }else if(filter.equals("notification")){
            myStrings = context.getResources().getStringArray(R.array.messages_notification);
        }else if(filter.equals("alert")){
            myStrings = context.getResources().getStringArray(R.array.messages_alerts);
        }else{
            myStrings = context.getResources().getStringArray(R.array.messages_end_day);
        }

        // An empty resource array would make nextInt(0) throw IllegalArgumentException.
        int randomNum = new Random().nextInt(myStrings.length);
        return myStrings[randomNum];
    }

    /**
     * Scales by 10^places, rounds to the nearest long and scales back: 2625.2013 at 2 places
     * becomes 262520.13, then 262520, then 2625.2. Unlike round, it works on the binary double
     * directly.
     */
    public static double roundWater(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static double getCurrentDrink(Context context) {
        RegistrySqlite registrySqlite = new RegistrySqlite(context);
        // getDrinkRanges is an instance method, hence the new Util. Its [start, end] strings bound
        // the total, so the total covers the drinking day that ends at the next sleep time.
        String[] dayRange = new Util().getDrinkRanges(context);
        return registrySqlite.getCurrentTotal(dayRange[0], dayRange[1]);
    }

    public static String getTitleNotification(Context context, String type) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPref.getString("language", "en_EN");
        // The language is reapplied so that both titles come from the stored locale.
        updateLanguage(context, language);

        String title = context.getResources().getString(R.string.notification_title);

        // Only "warning" selects the warning title; every other type keeps the default title.
        if(type.equals("warning")){
            title = context.getResources().getString(R.string.notification_title_warning);
        }

        return title;
    }

    /**
     * The database total is in millilitres, while the goal is stored in the user's unit, so the
     * total is converted to ounces for "oz" users before dividing. Example: 1312.5 ml against a
     * goal of 2625 gives 50.0. The division is in double, so a goal of 0 yields Infinity, or NaN
     * when nothing has been drunk.
     */
    public double getCurrentPercentage(Context context) {
        Double currentDrink = Util.getCurrentDrink(context);
        Object[] defaultValues = getDefaultValues(context);
        float waterGoal = (float) defaultValues[4];

        if(((String) defaultValues[3]).trim().equals("oz")){
            currentDrink = milliliterToOunce(currentDrink);
        }

        return (currentDrink * 100) / waterGoal;
    }

    /**
     * Returns {start "yyyy-MM-dd", end "yyyy-MM-dd", start Date, end Date, 7}. The week starts on
     * Sunday, the first day of the week for Locale.US; offsetWeek 0 is the current week and -1 the
     * one before. Both Dates fall at midnight, so the end Date marks the start of the last day.
     */
    public Object[] getFirstLastDayOfWeek(Integer offsetWeek){
        Object[] firstLastDay = new Object[5];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        //First day of week
        Calendar firstDayOfWeek = Calendar.getInstance(Locale.US);
        // Setting the hour to 0 and clearing minutes, seconds and milliseconds puts the calendar
        // at local midnight today, so the formatted dates and the Dates agree on the day.
        firstDayOfWeek.set(Calendar.HOUR_OF_DAY, 0);
        firstDayOfWeek.clear(Calendar.MINUTE);
        firstDayOfWeek.clear(Calendar.SECOND);
        firstDayOfWeek.clear(Calendar.MILLISECOND);

        firstDayOfWeek.add(Calendar.WEEK_OF_YEAR, offsetWeek);
        // The week offset is applied first, then the calendar moves to that week's Sunday.
        firstDayOfWeek.set(Calendar.DAY_OF_WEEK, firstDayOfWeek.getFirstDayOfWeek());

        firstLastDay[0] = sdf.format(firstDayOfWeek.getTime());
        firstLastDay[2] = firstDayOfWeek.getTime();

        //Last day of week
        Calendar lastDayOfWeek = Calendar.getInstance(Locale.US);
        lastDayOfWeek.setTime(firstDayOfWeek.getTime());

        // The last day is the start plus 6 calendar days, so the range covers 7 days.
        lastDayOfWeek.add(Calendar.DATE, 6);

        firstLastDay[1] = sdf.format(lastDayOfWeek.getTime());
        firstLastDay[3] = lastDayOfWeek.getTime();
        firstLastDay[4] = 7;

        return firstLastDay;
    }

    public int getNumberOfWeeksXMonth(){
        Calendar calendarMonth  = Calendar.getInstance(Locale.US);
        // Counts the weeks, partial ones included, that the current month spans under US week
        // rules, which gives 4 to 6.
        return calendarMonth.getActualMaximum(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Returns the same layout as getFirstLastDayOfWeek for the current month: {first "yyyy-MM-dd",
     * last "yyyy-MM-dd", first Date, last Date, number of days from 28 to 31}.
     */
    public Object[] getFirstLastDayOfMonth(){
        Object[] firstLastDay = new Object[5];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        //First day of month
        Calendar firstDayOfMonth = Calendar.getInstance(Locale.US);
        firstDayOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstDayOfMonth.clear(Calendar.MINUTE);
        firstDayOfMonth.clear(Calendar.SECOND);
        firstDayOfMonth.clear(Calendar.MILLISECOND);

        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, firstDayOfMonth.getActualMinimum(Calendar.DAY_OF_MONTH));

        firstLastDay[0] = sdf.format(firstDayOfMonth.getTime());
        firstLastDay[2] = firstDayOfMonth.getTime();

        //Last day of month
        Calendar lastDayOfMonth = Calendar.getInstance(Locale.US);
        lastDayOfMonth.setTime(firstDayOfMonth.getTime());
        // The last day is found with getActualMaximum on a copy of the first day, so February in a
        // leap year gives 29.
        lastDayOfMonth.set(Calendar.DAY_OF_MONTH, lastDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

        firstLastDay[1] = sdf.format(lastDayOfMonth.getTime());
        firstLastDay[3] = lastDayOfMonth.getTime();
        firstLastDay[4] = lastDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        return firstLastDay;
    }

    /**
     * Returns seven rows of {day of month as "dd", "before" / "now" / "after"} from Sunday to
     * Saturday. The second column compares each day with today's midnight only when offsetWeek is
     * 0; for any other offset every row is marked "after".
     */
    public String[][] getDaysOfWeek(Integer offsetWeek) {
        String[][] rsp = new String[7][2];
        SimpleDateFormat sdf;

        //First day of week
        sdf = new SimpleDateFormat("dd", Locale.UK);
        Calendar firstDayOfWeek = Calendar.getInstance(Locale.US);
        firstDayOfWeek.set(Calendar.HOUR_OF_DAY,0);
        firstDayOfWeek.clear(Calendar.MINUTE);
        firstDayOfWeek.clear(Calendar.SECOND);
        firstDayOfWeek.clear(Calendar.MILLISECOND);

        firstDayOfWeek.setFirstDayOfWeek(firstDayOfWeek.getFirstDayOfWeek());
        // Taken before the offset is applied, so it is today's midnight. Because each day below is
        // also at midnight, equals is enough to find today.
        Date dateNow = firstDayOfWeek.getTime();

        firstDayOfWeek.add(Calendar.WEEK_OF_YEAR, offsetWeek);
        firstDayOfWeek.set(Calendar.DAY_OF_WEEK, firstDayOfWeek.getFirstDayOfWeek());
        rsp[0][0] = sdf.format(firstDayOfWeek.getTime());

        if(offsetWeek == 0) {
            String dateReference = "before";

            // Example: if today is Wednesday, Sunday is "before", Wednesday is "now" and Thursday
            // to Saturday are "after".
            if(dateNow.equals(firstDayOfWeek.getTime())){
                dateReference = "now";
            }else if(dateNow.before(firstDayOfWeek.getTime())){
                dateReference = "after";
            }else{
                dateReference = "before";
            }

            rsp[0][1] = dateReference;
        } else {
            rsp[0][1] = "after";
        }

        //Next days
        Calendar nextDay = Calendar.getInstance(Locale.US);

        for(int next = 1; next < 7; next++){
            // Each day is built from the week start plus next days, not from the previous day, so
            // no step depends on an earlier one.
            nextDay.setTime(firstDayOfWeek.getTime());
            nextDay.add(Calendar.DATE, next);

            String dateReference = "before";

            if(dateNow.equals(nextDay.getTime())){
                dateReference = "now";
            }else if(dateNow.before(nextDay.getTime())){
                dateReference = "after";
            }

            rsp[next][0] = sdf.format(nextDay.getTime());

            if(offsetWeek == 0) {
                rsp[next][1] = dateReference;
            } else {
                rsp[next][1] = "after";
            }
        }

        return rsp;
    }

    /**
     * Positions in the returned array: 0 weight (Float), 1 weight type, 2 activity (Integer), 3
     * water unit, 4 goal (Float); getCurrentPercentage reads positions 3 and 4 by index. The
     * defaults 65 and 2751 differ from those in getWeight and saveValues.
     */
    public Object[] getDefaultValues(Context mActivity){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);

        return new Object[]{
                sharedPref.getFloat("weight_number",65),
                sharedPref.getString("weight_type","kg"),
                sharedPref.getInt("activity",1),
                sharedPref.getString("water_unit","ml"),
                sharedPref.getFloat("water_intake",2751)
        };

    }

    /**
     * Returns the current drinking day as {start, end} in "yyyy-MM-dd HH:mm": it starts at the
     * most recent sleep time that is already past and ends one calendar day later. Example with
     * sleep_time "23:00": at 10:00 it runs from yesterday 23:00 to today 23:00, and at 23:30 from
     * today 23:00 to tomorrow 23:00. The default "00:00" gives today's midnight to the next
     * midnight.
     */
    public String[] getDrinkRanges(Context mActivity){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);

        String sleepTimeString = sharedPref.getString("sleep_time", "00:00");
        Date sleepTime = new Date();
        Date dateNow = new Date();
        Date currentTime;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = dayFormat.format(new Date());

        try {
            // When the stored time does not parse, the search starts from the moment the method
            // began.
            sleepTime = sdf.parse(date + " " + sleepTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(sleepTime);

        String startTime;
        String endTime;

        // Go back day by day until the sleep time is in the past
        do {
            Date dateCache = c.getTime();

            // The comparison is strict, so a sleep time equal to the current millisecond is not
            // yet past and the search steps back one more day.
            if(dateNow.getTime() > dateCache.getTime()){
                currentTime = dateCache;

                // The end is one calendar day later, so across a daylight-saving change the range
                // lasts 23 or 25 hours.
                c.add(Calendar.DAY_OF_YEAR, 1);

                startTime = sdf.format(currentTime);
                endTime = sdf.format(c.getTime());

                return new String[]{startTime, endTime};
            }

            c.add(Calendar.DAY_OF_YEAR, -1);

        } while (true);
    }

    /**
     * type selects the layout and sound: "congratulation" uses the congratulation layout and
     * sound, "alert" the warning layout with the remember sound, and any other type the remember
     * layout and sound. Sound plays only when "app_sound" is on and pos is not 0. Each layout must
     * contain dialogText and ok_button.
     */
    public static void showAlert(Context context, String msg, String type, int pos) {
        final Dialog d = new Dialog(context, R.style.FullHeightDialog);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String language = prefs.getString("language", "en_EN");
        // The language is reapplied so that the dialog's layout and text resolve in the stored
        // locale.
        Util.updateLanguage(context, language);

        //Sound
        Boolean isSoundEnabled = prefs.getBoolean("app_sound", true);

        if (type.equals("congratulation")) {
            d.setContentView(R.layout.congratulation_dialog);

            if (isSoundEnabled && (pos != 0)) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.congratulation);
                mediaPlayer.start();

                // The player is released when playback completes, so each dialog's sound frees its
                // own player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        } else if(type.equals("alert")){
            d.setContentView(R.layout.warning_dialog);

            if (isSoundEnabled && (pos != 0)) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.remember);
                mediaPlayer.start();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        }else {
            d.setContentView(R.layout.remember_dialog);

            if (isSoundEnabled && (pos != 0)) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.remember);
                mediaPlayer.start();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        }

        TextView text = (TextView) d.findViewById(R.id.dialogText);
        text.setText(msg);

        ImageButton ok = (ImageButton) d.findViewById(R.id.ok_button);

        if(isSoundEnabled){
            ok.setSoundEffectsEnabled(true);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        // The window attributes are copied before showing and set to fill the screen in both
        // directions once the dialog is visible.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        d.show();
        d.getWindow().setAttributes(lp);
    }

    public static String[] getSounds(Resources r) {
        // Reads the updateSound string array from the given resources as it is.
        return r.getStringArray(R.array.updateSound);
    }

    public static boolean showOverlay(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when nothing has been stored.
        return sp.getBoolean("showOverlay", false);
    }

    public static void setShowOverlay(Context context, Boolean showOverlay) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showOverlay", showOverlay);
        editor.apply();
    }

    public static boolean showOverlayServingSize(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, like the general overlay flag, and is stored under its own key.
        return sp.getBoolean("showOverlayServingSize", false);
    }

    public static void setShowOverlayServingSize(Context context, Boolean showOverlayServingSize) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showOverlayServingSize", showOverlayServingSize);
        editor.apply();
    }

    /**
     * Sync runs only when Google Fit is activated and the gap since the stored time (in ms) reaches
     * a day. The stored time is updated only when a sync runs.
     */
    public static void syncGoogleFit(Home home) {
        // When no time is stored, the default is the current time, so the gap is about zero and
        // the check below does not pass.
        Long timeAgo    = Util.getGoogleFitSyncDate(home);
        Long dateNow    = Calendar.getInstance(Locale.US).getTime().getTime();

        // AlarmManager.INTERVAL_DAY is 86400000 ms, so 24 hours must have passed since the stored
        // time.
        if((dateNow - timeAgo) >= AlarmManager.INTERVAL_DAY) {
            if(Util.getGoogleFitActivate(home)) {
                home.syncGoogleFit();
                setGoogleFitSyncDate(home, dateNow);
            }
        }
    }

    public static Locale getCurrentLocale(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike getLocale, the stored code is used as given with no "zh_TW" mapping and the
        // default locale is left unchanged. saveValues and setWater use this locale to format and
        // parse weight numbers.
        return new Locale(sharedPref.getString("language", "en_EN"));
    }

    public static Long getGoogleFitSyncDate(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Long timeAgo;

        timeAgo = sharedPref.getLong("google_sync_time_ago", Calendar.getInstance(Locale.US).getTime().getTime());

        return timeAgo;
    }

    /**
     * Stores the value as given; syncGoogleFit passes epoch milliseconds, the same scale
     * getGoogleFitSyncDate's default uses.
     */
    public static void setGoogleFitSyncDate(Context context, Long seconds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("google_sync_time_ago", seconds);
        editor.apply();
    }

    public static Boolean getGoogleFitActivate(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean activate;

        // Defaults to false, so syncing stays off until setGoogleFitActivate(true) is stored.
        activate = sharedPref.getBoolean("google_fit_activate", false);
        return activate;
    }

    public static void setGoogleFitActivate(Context context, Boolean activate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("google_fit_activate", activate);
        editor.apply();
    }

    public static void addCounterAdd(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Reads the counter, adds one and writes it back; a missing counter counts as 0, so the
        // first call stores 1.
        editor.putInt("ad_counter", prefs.getInt("ad_counter", 0) + 1);
        editor.apply();
    }

    // An ad may be shown once the counter reaches 6; the counter is then reset
    public static boolean canShowAd(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Integer adCounter = prefs.getInt("ad_counter", 0);
        Boolean adFirstTime = prefs.getBoolean("ad_first_time", true);
        SharedPreferences.Editor editor = prefs.edit();

        // Below 6 the method returns false and changes nothing; at 6 or more it also stores
        // "ad_first_time" as false alongside the reset.
        if(adCounter >= 6){
            editor.putBoolean("ad_first_time", false);
            editor.putInt("ad_counter", 0);
            editor.apply();
            return true;
        }

        return false;
    }

    /**
     * Shows the full-screen Google Fit dialog in the stored language and returns it so the caller
     * can reach its views or dismiss it.
     */
    public static Dialog googleFitDialog(Home home) {
        //Create dialog
        final Dialog dialogGoogleFit = new Dialog(home, R.style.FullHeightDialog);

        //Get language
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(home);
        String language = sharedPref.getString("language", "en_EN");
        Util.updateLanguage(home, language);

        dialogGoogleFit.setContentView(R.layout.fragment_googlefit);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogGoogleFit.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The full-screen size is set before show here, whereas showAlert applies it after show.
        dialogGoogleFit.getWindow().setAttributes(lp);

        dialogGoogleFit.show();
        return dialogGoogleFit;
    }

    /**
     * Writes the bitmap as PNG to the root of external storage under the given name and returns
     * that file. The PNG format is lossless, so the quality value 90 has no effect. Any
     * FileNotFoundException or IOException is logged and null is returned.
     */
    public static File savePic(Bitmap screenshot, String name) {
        FileOutputStream fos = null;

        File file = null;

        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + name);

            fos = new FileOutputStream(file);
            screenshot.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }



    /**
     * Stores the settings form under v as it stands: weight type, activity index, water unit,
     * weight and typed goal. It does not call updateWaterIntake, so a goal typed by hand is kept.
     */
    public void saveValues(View v) {
        //Find Element
        Spinner weightNumber    = v.findViewById(R.id.weight_number);
        // The weight list is formatted in the app's locale, so parsing in that locale turns
        // entries such as "75" back into numbers; if parsing fails the weight stays at 65.
        NumberFormat nf         = NumberFormat.getInstance(Util.getCurrentLocale(v.getContext()));

        Double weightIntake = 65.0;

        try {
            weightIntake = nf.parse(weightNumber.getSelectedItem().toString()).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Spinner weightType  = v.findViewById(R.id.weight_type_spinner);
        Spinner activity    = v.findViewById(R.id.activity_spinner);
        Spinner waterType   = v.findViewById(R.id.water_unit_spinner);

        String weightTypes[]    = v.getResources().getStringArray(R.array.weight_units_values);
        // Spinner positions index the values arrays directly, so each spinner's entries must
        // follow the order of its values array.
        String weightTypeFinal  = weightTypes[weightType.getSelectedItemPosition()];

        String waterTypes = v.getResources().getStringArray(R.array.water_units_values)[waterType.getSelectedItemPosition()];

        // The activity is stored as the spinner position, the same number calculateWater
        // multiplies by 19.
        int activityLevel   = activity.getSelectedItemPosition();

        EditText waterIntakeEditText = v.findViewById(R.id.water_intake_id);

        //Save on preferences
        SharedPreferences sharedPref    =  PreferenceManager.getDefaultSharedPreferences(v.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("weight_type", weightTypeFinal);
        editor.putInt("activity", activityLevel);
        editor.putString("water_unit", waterTypes);
        Log.d("Water","MLMLML " + waterIntakeEditText.getText().toString());

        try {
            // A goal that is empty or not a number is replaced by 2750.
            editor.putFloat("water_intake", Float.parseFloat(waterIntakeEditText.getText().toString()));
        }catch (NumberFormatException e){
            editor.putFloat("water_intake", 2750);
        }

        // Converting the Double through its string gives the nearest float, the type
        // "weight_number" is read as everywhere else.
        editor.putFloat("weight_number", Float.parseFloat(weightIntake.toString()));
        editor.apply();
    }

    /**
     * Fills the goal field from the selected weight, unit and activity. When the weight cannot be
     * parsed, the spinners are rebuilt from the stored preferences and the parse is tried again in
     * ml; in oz the goal field is left as it is.
     */
    public void setWater(View v) {
        Spinner weightNumberSpinner     = v.findViewById(R.id.weight_number);
        Spinner weightType              = v.findViewById(R.id.weight_type_spinner);
        Spinner activity                = v.findViewById(R.id.activity_spinner);
        Spinner waterType               = v.findViewById(R.id.water_unit_spinner);

        Log.d("Water","UTIL spinner2 " + weightType);

        // The weight list is formatted in the app's locale, so it is parsed in that locale.
        NumberFormat nf = NumberFormat.getInstance(Util.getCurrentLocale(v.getContext()));

        Double W;
        String weightTypeString = v.getResources().getStringArray(R.array.weight_units_values)[weightType.getSelectedItemPosition()];
        String waterTypeString = v.getResources().getStringArray(R.array.water_units_values)[waterType.getSelectedItemPosition()];

        // The activity spinner position is used directly as the activity number in the formula.
        Integer A = activity.getSelectedItemPosition();

        Double weightNumber = 65.0;

        // The goal field is filled whether or not Google Fit has locked the weight spinner.
        while (true) {
            try {
                weightNumber    = nf.parse(weightNumberSpinner.getSelectedItem().toString()).doubleValue();

                // A weight of zero or below leaves the goal field unchanged, but the loop still
                // ends.
                if (weightNumber > 0.0) {
                    if (weightTypeString.equals("kg")) {
                        W = Util.kilogramToPound(weightNumber);
                    }else{
                        W = weightNumber;
                    }

                    // Same calculation as updateWaterIntake, but the result is not truncated.
                    // Example: 75 kg at activity 1 gives 88.77 oz, shown as "88.77", or about
                    // 2625.2 in ml.
                    double V = Util.calculateWater(W, A);

                    EditText waterIntakeEditText = v.findViewById(R.id.water_intake_id);

                    if(waterTypeString.equals("ml")){
                        V = ounceToMilliliter(V);
                    }

                    waterIntakeEditText.setText("" + roundWater(V, 2));
                }

                break;
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // After a failed parse the stored weight and type replace the form values, and the
            // weight spinner is refilled so that the next pass can parse its selection.
            weightTypeString = Util.getWeightType(v.getContext());
            weightNumber    = (double) Util.getWeight(v.getContext());
            ArrayList<String> list = new ArrayList<>();
            Integer min = 20;
            Integer max = 250;

            // kg lists whole numbers 20 to 250 and lb lists 40 to 400; the weight-type spinner is
            // updated here before the unit check, so it changes even for "oz" users.
            if(weightTypeString.equals("kg")){
                weightType.setSelection(0);
            }else if(weightTypeString.equals("lb")) {
                weightType.setSelection(1);
                min = 40;
                max = 400;
            }

            if(waterTypeString.equals("ml")) {
                for (int index = min; index <= max; index++) {
                    // Entries are formatted in the same locale nf parses with, so the next pass
                    // reads them back as numbers.
                    list.add(String.format(Util.getCurrentLocale(v.getContext()), "%d", index));
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, list);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                weightNumberSpinner.setAdapter(dataAdapter);

                // Selects the entry equal to the stored weight truncated to a whole number, e.g.
                // 75.6 selects "75".
                weightNumberSpinner.setSelection(dataAdapter.getPosition(String.format(Util.getCurrentLocale(v.getContext()), "%d", (weightNumber.intValue()))), true);

                A = Util.getActivity(v.getContext());
                // The activity spinner is reset to the stored level as well, and the loop then
                // parses the rebuilt weight spinner.
                activity.setSelection(A);
            } else {
                break;
            }
        }
    }
}
