/*
 * A dialog preference for the user's weight, weight unit, activity level, water unit and water
 * intake, with an option to take weight and activity from Google Fit instead. onBindDialogView
 * fills the spinners and text field from Util's stored defaults and wires listeners that call
 * util.setWater on the dialog view when a value changes. While Google Fit is on, the manual fields
 * are disabled and most listeners skip that call. Closing with OK saves the fields through
 * Util.saveValues, and a close while the first-time flag is set also clears it and shows a start
 * message. The hosting context must be a Home activity.
 */
package renbero.Waterneed.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import renbero.Waterneed.Home;
import renbero.Waterneed.R;
import renbero.Waterneed.Util;

import java.util.ArrayList;

public class Weight extends DialogPreference {

    /**
     * The bound dialog view, kept so onDialogClosed and show() can reach its fields; null until
     * the dialog has been bound once.
     */
    private View view;

    public Weight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.weight);
        setDialogIcon(R.drawable.settings_weight);
    }

    @Override
    protected void onBindDialogView(final View view) {
        this.view = view;
        final Util util = new Util();
        // Casting the context means this preference only works inside a Home activity; any other
        // host throws ClassCastException here.
        final Home home = (Home) getContext();
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.googleFitActivate);
        boolean googleFitActivate = Util.getGoogleFitActivate(view.getContext());
        checkBox.setChecked(googleFitActivate);

        final Spinner weightNumberSpinner = (Spinner) this.view.findViewById(R.id.weight_number);
        final Spinner weightTypeSpinner = (Spinner) this.view.findViewById(R.id.weight_type_spinner);
        final Spinner activitySpinner = (Spinner) this.view.findViewById(R.id.activity_spinner);
        final Spinner waterUnitSpinner = (Spinner) this.view.findViewById(R.id.water_unit_spinner);
        // Read by index: 0 weight (Float), 1 weight unit, 2 activity position (Integer), 3 water
        // unit, 4 water intake (Float).
        Object[] defaultValues = util.getDefaultValues(view.getContext());
        // "lb" selects the second unit entry; any other unit selects the first.
        weightTypeSpinner.setSelection((defaultValues[1].equals("lb")) ? 1 : 0, true);

        ArrayList<String> spinnerArray = new ArrayList<>();

        // The kg list runs 20 to 250 (231 entries) and the lb list 40 to 400 (361 entries); the
        // same ranges are rebuilt when the unit changes.
        int min = 20;
        int max = 250;
        if (defaultValues[1].equals("lb")) {
            min = 40;
            max = 400;
        }
        for (int i = min; i <= max; i++) {
            // Entries use the app's current locale, so they match the lookup strings below, which
            // are formatted the same way.
            spinnerArray.add(String.format(Util.getCurrentLocale(view.getContext()), "%d", i));
        }

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightNumberSpinner.setAdapter(spinnerArrayAdapter);
        // The stored weight is truncated, not rounded: 72.8 kg looks up "72", which sits at index
        // 52 of the kg list.
        int pos = spinnerArrayAdapter.getPosition(String.format(Util.getCurrentLocale(this.view.getContext()), "%d",
                ((Float) defaultValues[0]).intValue()));
        weightNumberSpinner.setSelection(pos, true);
        activitySpinner.setSelection((Integer) defaultValues[2], true);
        waterUnitSpinner.setSelection(defaultValues[3].equals("oz") ? 1 : 0, true);
        final EditText editText = (EditText) this.view.findViewById(R.id.water_intake_id);
        // Float.toString gives text such as "2.5" for an intake of 2.5.
        editText.setText(Float.toString((Float) defaultValues[4]));
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // Spinner click sounds follow the app_sound setting, which defaults to on.
        Boolean sound = sharedPref.getBoolean("app_sound", true);


        waterUnitSpinner.setSoundEffectsEnabled(sound);
        // Unlike the other spinners, a water-unit change calls setWater even while Google Fit is
        // active.
        waterUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                util.setWater(view);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        weightTypeSpinner.setSoundEffectsEnabled(sound);
        weightTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d("Water", "First UTIL spinner2 " + String.valueOf(weightTypeSpinner));
                // The selected number is carried over unchanged, not converted, so "100" stays
                // "100" in the other unit. A number outside the new range takes its nearest end
                // (40 lb or 250 kg).
                String selectWeight = weightNumberSpinner.getSelectedItem().toString();

                ArrayList<String> spinnerArray = new ArrayList<>();
                int min = 20;
                int max = 250;
                // Position 1 is the lb entry, matching the rule used when binding.
                if (position == 1) {
                    min = 40;
                    max = 400;
                }
                for (int i = min; i <= max; i++) {
                    spinnerArray.add(String.format(Util.getCurrentLocale(view.getContext()), "%d", i));
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                weightNumberSpinner.setAdapter(spinnerArrayAdapter);

                int weightPosition = spinnerArrayAdapter.getPosition(selectWeight);
                if (weightPosition < 0) {
                    weightPosition = (position == 1) ? 0 : spinnerArray.size() - 1;
                }
                weightNumberSpinner.setSelection(weightPosition, true);
                // Under Google Fit the setWater call is skipped.
                if (!Util.getGoogleFitActivate(home)) {
                    util.setWater(view);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        activitySpinner.setSoundEffectsEnabled(sound);
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!Util.getGoogleFitActivate(home)) {
                    util.setWater(view);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // This only turns sound on for the weight spinner; nothing here turns it off when
        // app_sound is false.
        if (sound) {
            weightNumberSpinner.setSoundEffectsEnabled(true);
        }

        weightNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!Util.getGoogleFitActivate(home)) {
                    Log.d("Water", "UTIL view " + String.valueOf(view));
                    util.setWater(view);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // With Google Fit on, every manual input except the water unit spinner is locked; the
        // checkbox listener keeps this in step later.
        activitySpinner.setEnabled(!googleFitActivate);
        weightNumberSpinner.setEnabled(!googleFitActivate);
        weightTypeSpinner.setEnabled(!googleFitActivate);
        editText.setEnabled(!googleFitActivate);

        // Because the manual listeners skip setWater under Google Fit, it is called once here at
        // bind time.
        if (Util.getGoogleFitActivate(home)) {
            util.setWater(view);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                weightNumberSpinner.setEnabled(!isChecked);
                activitySpinner.setEnabled(!isChecked);
                weightTypeSpinner.setEnabled(!isChecked);
                editText.setEnabled(!isChecked);
                // Unticking turns Google Fit off at once; ticking leaves the flag unchanged until
                // the user picks an option in the Google Fit dialog.
                if (!isChecked) {
                    Util.setGoogleFitActivate(home, false);
                } else {
                    final Dialog googleFitDialog = Util.googleFitDialog(home);
                    googleFitDialog.findViewById(R.id.googleFitSkip).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.setGoogleFitActivate(home, false);
                            googleFitDialog.dismiss();
                            // Unticking here re-enters this listener with false, which clears the
                            // flag again and re-enables the manual inputs.
                            checkBox.setChecked(false);
                        }
                    });
                    googleFitDialog.findViewById(R.id.googleFitActive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.setGoogleFitActivate(home, true);
                            // The flag is set before connecting; when the connect dialog is
                            // dismissed, the outcome is decided by re-reading the flag rather than
                            // by this click.
                            home.googleFitConnect().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    googleFitDialog.dismiss();
                                    if (Util.getGoogleFitActivate(home)) {
                                        // Fills weight and activity from the values Util holds,
                                        // truncating the weight to an int and searching the
                                        // adapter built at bind time.
                                        int weightPosition = spinnerArrayAdapter.getPosition(String.format(Util.getCurrentLocale(view.getContext()), "%d",
                                                (int) Util.getWeight(home)));
                                        weightNumberSpinner.setSelection(weightPosition, true);
                                        activitySpinner.setSelection(Util.getActivity(home), true);
                                        weightNumberSpinner.setEnabled(false);
                                        weightTypeSpinner.setEnabled(false);
                                        activitySpinner.setEnabled(false);
                                        editText.setEnabled(false);
                                        util.setWater(view);
                                    } else {
                                        // Unticking re-runs the checkbox listener with false,
                                        // which also stores the flag as off.
                                        checkBox.setChecked(false);
                                        weightNumberSpinner.setEnabled(true);
                                        activitySpinner.setEnabled(true);
                                        weightTypeSpinner.setEnabled(true);
                                        editText.setEnabled(true);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        // Tapping the Google icon toggles the checkbox, so it goes through the same listener.
        view.findViewById(R.id.googleIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only an OK close writes the field values; cancelling discards them.
        if (positiveResult) {
            Util util = new Util();
            util.saveValues(view);
        }
        // Stores whether the dialog was accepted as this preference's own value.
        persistBoolean(positiveResult);
        // The first-time branch runs on any close, cancelled or not: it clears the flag so it runs
        // once, moves the pager to its first page and shows a start message along with the current
        // ringer mode.
        if (Util.isFirstTime(getContext())) {
            AudioManager am =
                    (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int mode = am.getRingerMode();
            String message = Util.getRandomMessage(view.getContext(), "start");
            Util.setFirstTime(getContext(), false);
            ((Home) getContext()).getmViewPager().setCurrentItem(0, true);
            Util.showAlert(view.getContext(), message, "remember", mode);
        }
    }

    public void show() {
        Log.d("Water", getContext().getClass() + " show");
        // onClick opens and binds the dialog, which sets view; the checkbox lookup below depends
        // on that order.
        this.onClick();
        if (Util.isFirstTime(getContext())) {
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.googleFitActivate);
            // On first run the checkbox is ticked in code, which fires its listener and opens the
            // Google Fit dialog.
            checkBox.setChecked(true);
        }
        Log.d("Water", getContext().getClass() + " END show");
    }
}
