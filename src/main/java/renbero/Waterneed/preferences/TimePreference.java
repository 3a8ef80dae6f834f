/*
 * A dialog preference that stores a time of day as an "HH:mm" string and edits it with a
 * TimePicker. The current value lives in timeString. It is set from storage or the XML default in
 * onSetInitialValue and read lazily through defaultValue(), which falls back to "00:00". Picker
 * moves only record a pending string; the stored value and the summary change when the dialog
 * closes with a positive result. When the preference is not persistent, the time survives state
 * saving in a SavedState parcel instead.
 */
package renbero.Waterneed.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePreference extends DialogPreference implements TimePicker.OnTimeChangedListener {

    /**
     * Pending "HH:mm" value from the last picker move, applied only when the dialog closes
     * positively; null means the picker has not moved since the last close.
     */
    private String changedValueCanBeNull;
    /**
     * Current time as a 24-hour "HH:mm" string; while it is null, defaultValue() fills it with the
     * midnight string.
     */
    private String timeString;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calendar object for January 1, 1970, 00:00
     * @return Calendar
     */
    public static Calendar defaultCalendar() {
        // Month is zero-based here, so 0 is January.
        return new GregorianCalendar(1970, 0, 1, 0, 0);
    }

    /**
     * Calendar object formatted to a string.
     */
    public static String defaultCalendarString() {
        return formatter().format(defaultCalendar().getTime());
    }

    /**
     * The default value is a little tricky as we may
     * need to return a default calendar object
     * which means having to format it first.
     *
     * @return the current time string
     */
    private String defaultValue() {
        // Lazy initialisation means getTime and the summary never parse a null string.
        if (timeString == null) {
            setTime(defaultCalendarString());
        }

        return timeString;
    }

    /**
     * Create a 24-hour time formatter
     * @return SimpleDateFormat
     */
    public static DateFormat formatter() {
        // Locale.US keeps the stored digits ASCII so the strings parse the same whatever the
        // device locale; the pattern gives zero-padded 24-hour text such as "07:05".
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    private void persistTime(String time) {
        persistString(time);
        // The summary is rebuilt from getTime(), which reads timeString rather than the argument,
        // so timeString must already hold the new value; setTheTime sets it first for this reason.
        // The summary uses the system's 12- or 24-hour style.
        setSummary(summaryFormatter(getContext()).format(getTime().getTime()));
    }

    private void setTheTime(String time) {
        setTime(time);
        persistTime(time);
    }

    /**
     * The summary follows the system settings
     * for time format.
     * @param context pass in a context
     * @return DateFormat
     */
    public static DateFormat summaryFormatter(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    public Calendar getTime() {
        Calendar c;

        try {
            // Parsing "07:30" yields a Date on 1 January 1970 at 07:30, whose hour and minute the
            // calendar then exposes; unparsable text falls back to midnight.
            Date d = formatter().parse(defaultValue());
            c = Calendar.getInstance(Locale.US);
            c.setTime(d);
        } catch (ParseException e) {
            c = defaultCalendar();
        }

        return c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // Clears focus from the focused view in the dialog after the button is handled; the null
        // check covers a dialog where nothing holds focus.
        if (getDialog().getCurrentFocus() != null) {
            getDialog().getCurrentFocus().clearFocus();
        }
    }

    @Override
    protected View onCreateDialogView() {
        TimePicker tp = new TimePicker(getContext());

        // The picker follows the system 12/24-hour setting, while the stored string is always
        // 24-hour.
        tp.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));

        Calendar c = getTime();
        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(c.get(Calendar.MINUTE));

        // Each picker change lands in onTimeChanged, which only updates the pending value.
        tp.setOnTimeChangedListener(this);
        return tp;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling, or pressing OK without moving the picker, leaves the stored time unchanged.
        // The picker value is cleared on either close.
        if (positiveResult && changedValueCanBeNull != null) {
            setTheTime(changedValueCanBeNull);
        }
        changedValueCanBeNull = null;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string and later arrives as defaultValue in
        // onSetInitialValue.
        return a.getString(index);
    }

    /**
     * Wrap try/catch around everything.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null) {
            return;
        }

        // Any exception while restoring is printed and otherwise ignored, leaving the time as it
        // was.
        try {
            if (!state.getClass().equals(SavedState.class)) {
                // Didn't save state for us in onSaveInstanceState
                super.onRestoreInstanceState(state);
                setTheTime(((SavedState) state).dateValue);
                return;
            }

            SavedState s = (SavedState) state;
            // The base state is unwrapped and restored first, then the saved time is applied,
            // persisted and shown in the summary.
            super.onRestoreInstanceState(s.getSuperState());
            setTheTime(s.dateValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference can reload its value from storage, so only the base state is
        // saved.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.dateValue = timeString;
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            // Reads the stored string, using the current or midnight value when none is stored,
            // then persists it and refreshes the summary.
            timeString = getPersistedString(defaultValue());
            setTheTime(timeString);
        } else {
            // The default is written back only when a time was already held; on a first set it
            // stays unpersisted. A null default leaves timeString null until defaultValue()
            // replaces it with midnight.
            boolean wasNull = (timeString == null);
            setTime((String) defaultValue);
            if (!wasNull) {
                persistTime(timeString);
            }
        }
    }

    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // Hour 9, minute 5 becomes "09:05"; the date part is fixed, so only the time is encoded.
        changedValueCanBeNull = formatter().format(new GregorianCalendar(1970, 0, 1, hour, minute).getTime());
    }

    public void setTime(String time) {

        timeString = time;
    }

    private static class SavedState extends BaseSavedState {
        String dateValue;

        public SavedState(Parcel source) {
            // Reads in the same order writeToParcel writes: base state first, then the time
            // string.
            super(source);
            dateValue = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(dateValue);
        }
    }
}
