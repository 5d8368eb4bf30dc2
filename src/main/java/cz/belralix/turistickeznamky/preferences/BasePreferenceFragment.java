/*
 * Gives settings screens shared helpers that look up a preference by the string resource id of its
 * key, fill in its summary from the stored value and attach a change listener. It also sends
 * dialog requests to this package's own dialog fragments. Each helper does nothing when the key is
 * not in the loaded hierarchy, because findPreference then returns null, so subclasses call them
 * after their preferences are inflated. onDisplayPreferenceDialog picks a dialog fragment by
 * preference type and hands any other type to the library.
 */
package cz.belralix.turistickeznamky.preferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;
import cz.belralix.turistickeznamky.filters.FilterDataItem;

import java.util.ArrayList;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Passes the listener even when it is null, which clears any listener already set; the color,
     * list and multi-select helpers skip a null listener instead.
     */
    private void initCheckBoxPreference(String key, Preference.OnPreferenceChangeListener listener) {
        CheckBoxPreference checkBoxPreference = findPreference(key);
        if (checkBoxPreference != null) {
            checkBoxPreference.setOnPreferenceChangeListener(listener);
        }
    }

    /**
     * Reads the key through getActivity(), so the fragment must be attached to an activity when
     * this runs.
     */
    protected void initCheckBoxPreference(int keyId, Preference.OnPreferenceChangeListener listener) {
        initCheckBoxPreference(getActivity().getString(keyId), listener);
    }

    protected void initColorPreference(int keyId) {
        initColorPreference(keyId, null);
    }

    /**
     * The summary starts as the name of the stored color id; an existing listener stays in place
     * when none is given.
     */
    protected void initColorPreference(int keyId, Preference.OnPreferenceChangeListener listener) {
        ColorDialogPreference colorDialogPreference = findPreference(getString(keyId));
        if (colorDialogPreference != null) {
            colorDialogPreference.setSummary(colorDialogPreference.getColorName());
            if (listener != null) {
                colorDialogPreference.setOnPreferenceChangeListener(listener);
            }
        }
    }

    protected void initListPreference(int keyId) {
        initListPreference(keyId, new SimpleListOnPreferenceChangeListener());
    }

    /**
     * Gives the hosting activity and typRestartu to the list listener; the cast throws
     * ClassCastException unless the host is a SettingsActivity.
     */
    protected void initListPreference(int keyId, int typRestartu) {
        initListPreference(keyId, new SimpleListOnPreferenceChangeListener(
                (SettingsActivity)getActivity(), typRestartu));
    }

    /**
     * Sets the summary once from the stored value; a null listener leaves any existing one in
     * place.
     */
    protected void initListPreference(int keyId, Preference.OnPreferenceChangeListener listener) {
        ListPreference listPreference = findPreference(getString(keyId));
        if (listPreference != null) {
            setLPSummary(listPreference);
            if (listener != null) {
                listPreference.setOnPreferenceChangeListener(listener);
            }
        }
    }

    /**
     * When items is non-null and non-empty, its entries replace those from XML before the summary
     * is built, so getCheckedSummary sees the new list.
     */
    protected void initMultiSelectListPreference(int keyId, ArrayList<? extends FilterDataItem> items,
                                                 Preference.OnPreferenceChangeListener listener) {
        MultiSelectListPreference multiPref = findPreference(getString(keyId));
        if (multiPref != null) {
            setPrefMultiSelect(multiPref, items);
            multiPref.setSummary(multiPref.getCheckedSummary(true));
            if (listener != null) {
                multiPref.setOnPreferenceChangeListener(listener);
            }
        }
    }

    /**
     * Passes null items, so the entries defined in XML stay as they are.
     */
    protected void initMultiSelectListPreferenceSimple(int keyId) {
        initMultiSelectListPreference(keyId, null, null);
    }

    protected void initMultiSelectListPreferenceSimple(int keyId, Preference.OnPreferenceChangeListener listener) {
        initMultiSelectListPreference(keyId, null, listener);
    }

    private void initSeekBarPreference(String key, Preference.OnPreferenceChangeListener listener) {
        SeekBarPreference seekBarPref = findPreference(key);
        if (seekBarPref != null) {
            seekBarPref.setOnPreferenceChangeListener(listener);
        }
    }

    protected void initSeekBarPreference(int keyId, Preference.OnPreferenceChangeListener listener) {
        initSeekBarPreference(getActivity().getString(keyId), listener);
    }

    /**
     * Each custom dialog gets this fragment as its target, which PreferenceDialogFragmentCompat
     * uses to find the preference again by the key stored in its arguments; the tag names the
     * dialog in the fragment manager.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference pref) {
        PreferenceDialogFragmentCompat dialogFragment;

        if (pref instanceof TimePreference) {
            dialogFragment = TimePreferenceDialogFragmentCompat.newInstance(pref);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG_TIME");
            return;
        }

        if (pref instanceof DatePreference) {
            dialogFragment = DatePreferenceDialogFragmentCompat.newInstance(pref);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG_DATE");
            return;
        }

        if (pref instanceof ColorDialogPreference) {
            dialogFragment = ColorPreferenceDialogFragmentCompat.newInstance(pref);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG_COLOR");
            return;
        }

        // This check comes before the MultiSelectListPreference one because
        // CategoriedMultiSelectListPreference extends it; in the reverse order the categorized
        // preference would open the plain multi-select dialog.
        if (pref instanceof CategoriedMultiSelectListPreference) {
            dialogFragment = CategoriedMultiSelectListPreferenceDialogFragmentCompat.newInstance(pref);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG_MULTICAT");
            return;
        }

        if (pref instanceof MultiSelectListPreference) {
            dialogFragment = MultiSelectListPreferenceDialogFragmentCompat.newInstance(pref);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG_MULTI");
            return;
        }

        super.onDisplayPreferenceDialog(pref);
    }

    protected void setLPSummary(ListPreference listPreference) {
        // getEntry() is null when the value matches no entry value or no value is set yet, and the
        // summary is then empty.
        listPreference.setSummary((listPreference.getEntry() != null) ? listPreference.getEntry().toString() : "");
    }

    /**
     * Stores the string form of newValue and refreshes the summary: a newValue of 2 stores "2" and
     * shows the entry whose value is "2". The preference must be a ListPreference and newValue
     * must be non-null.
     */
    protected void setLPValue(Preference preference, Object newValue) {
        ListPreference listPreference = (ListPreference) preference;
        listPreference.setValue(newValue.toString());
        setLPSummary(listPreference);
    }

    private void setPrefMultiSelect(MultiSelectListPreference multiSelectListPreference,
                                    ArrayList<? extends FilterDataItem> items) {
        // Puts an entry with value "0", labelled by R.string.vse, in front of the items, which is
        // why both arrays have one more slot than items. Two items with ids 5 and 9 give values
        // {"0", "5", "9"}. A null or empty list leaves the preference's entries untouched.
        if (items != null && items.size() > 0) {
            String entries[] = new String[items.size()+1];
            String entryValues[] = new String[items.size()+1];
            entries[0] = multiSelectListPreference.getContext().getResources().getString(R.string.vse);
            entryValues[0] = "0";
            int i = 1;

            for (FilterDataItem item : items) {
                entries[i] = item.getTitle();
                entryValues[i] = String.valueOf(item.getId());
                i++;
            }
            multiSelectListPreference.setEntries(entries);
            multiSelectListPreference.setEntryValues(entryValues);
        }
    }

    /**
     * Does nothing once the fragment is detached and getActivity() returns null.
     */
    protected void setRestartApp() {
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        if (settingsActivity != null) {
            settingsActivity.setRestartApp(true);
        }
    }
}
