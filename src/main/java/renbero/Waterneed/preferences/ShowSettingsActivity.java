/*
 * Shows the stored reminder interval in a text view when the activity is created; the value is
 * read once from the default shared preferences and is not refreshed while the activity stays
 * open.
 */
package renbero.Waterneed.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import renbero.Waterneed.AlarmReceiver;
import renbero.Waterneed.R;

public class ShowSettingsActivity extends Activity {
    AlarmReceiver alarm = new AlarmReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_settings_layout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        TextView settingsTextView = (TextView) this.findViewById(R.id.settings_text_view);
        // Falls back to "120" when the key has never been stored.
        String interval = prefs.getString("updates_interval", "120");

        settingsTextView.setText("\n"+interval);
    }
}
