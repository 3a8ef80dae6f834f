package renbero.Waterneed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import renbero.Waterneed.preferences.Weight;

import java.util.Arrays;

/**
 * Settings page of Home's pager (page 2): reminders, sounds and the weight dialog. A changed
 * reminder setting schedules the alarms anew.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager builds this page when it moves to it or to its neighbour, with the current
        // item already set. The weight dialog opens only when this is the page shown: on first
        // run, or when the drink page's goal label asked for it.
        if ((Util.isFirstTime(getActivity()) || Util.isShowWeight(getActivity()))
                && ((Home) getActivity()).getmViewPager().getCurrentItem() == 2) {
            Util.setShowWeight(getActivity(), false);
            ((Weight) findPreference("weight")).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the reminder settings change the alarms.
        if (Arrays.asList("notifications", "start_time", "end_time", "interval").contains(key)) {
            Util.setAlarm(prefs, getActivity());
        }
    }
}
