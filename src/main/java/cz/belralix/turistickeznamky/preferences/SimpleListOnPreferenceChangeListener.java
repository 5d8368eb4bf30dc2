package cz.belralix.turistickeznamky.preferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import cz.belralix.turistickeznamky.SettingsActivity;

/**
 * Shows the chosen entry of a ListPreference as its summary. A MultiSelectListPreference builds
 * its summary itself. With a SettingsActivity, the change needs the app restarted: with restart
 * type 1 (the language) at once, with any other type when the settings are left.
 */
public class SimpleListOnPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    private static final int RESTART_IHNED = 1;

    private final SettingsActivity activity;
    private final int typRestartu;

    public SimpleListOnPreferenceChangeListener() {
        this(null, 0);
    }

    public SimpleListOnPreferenceChangeListener(SettingsActivity activity, int typRestartu) {
        this.activity = activity;
        this.typRestartu = typRestartu;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof MultiSelectListPreference) return true;

        ListPreference listPreference = (ListPreference) preference;
        int index = listPreference.findIndexOfValue(newValue.toString());
        listPreference.setSummary(index >= 0 ? listPreference.getEntries()[index] : "");

        if (activity == null) return true;

        activity.setRestartApp(true);
        if (typRestartu == RESTART_IHNED) {
            // The value is stored here because the listener runs before the preference stores it;
            // closing the settings restarts the app.
            listPreference.setValue(newValue.toString());
            activity.finish();
            return false;
        }
        return true;
    }
}
