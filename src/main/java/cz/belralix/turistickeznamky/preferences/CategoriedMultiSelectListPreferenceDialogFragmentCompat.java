/*
 * Shows a CategoriedMultiSelectListPreference as a list of category headers and checkable entries.
 * newInstance stores only the preference key, and the base dialog fragment finds the preference
 * through its target fragment with that key. A tap on a non-category row flips the row's check
 * mark and reports the entry id to the preference's onItemClick. When the dialog closes, a
 * positive result offers getValuesString to the change listener and stores it if accepted; any
 * other close calls restoreCheckedEntries.
 */
package cz.belralix.turistickeznamky.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import cz.belralix.turistickeznamky.EntryItem;

public class CategoriedMultiSelectListPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * Set in onCreateDialog and read by the row click listener, which only runs after the dialog
     * is shown.
     */
    AlertDialog dialog = null;

    private CategoriedMultiSelectListPreference getCategoriedMultiSelectListPreference() {
        return (CategoriedMultiSelectListPreference) getPreference();
    }

    public static CategoriedMultiSelectListPreferenceDialogFragmentCompat newInstance(Preference preference) {
        final CategoriedMultiSelectListPreferenceDialogFragmentCompat fragmentCompat = new CategoriedMultiSelectListPreferenceDialogFragmentCompat();
        final Bundle b = new Bundle(1);

        b.putString("key", preference.getKey());
        fragmentCompat.setArguments(b);

        return fragmentCompat;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because the base class builds the dialog with the androidx
        // AlertDialog.Builder.
        dialog = (AlertDialog)super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        final ListView listView = new ListView(context);
        final CategoriedMultiSelectListPreference preference = getCategoriedMultiSelectListPreference();

        listView.setAdapter(preference.getAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped item through a new adapter over the preference's current
                // entry list.
                EntryItem item = preference.getAdapter().getItem(position);

                // Category headers are not selectable, so a tap on one changes nothing.
                if (!item.isCategory) {
                    CheckedTextView cb = (CheckedTextView)view;
                    cb.setChecked(!cb.isChecked());
                    preference.onItemClick(dialog, item.entryId, cb.isChecked());
                }
            }
        });

        return listView;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        CategoriedMultiSelectListPreference preference =
                this.getCategoriedMultiSelectListPreference();
        String val = preference.getValuesString();
        if (positiveResult) {
            // The value is stored and the summary refreshed only when the change listener accepts
            // it; a listener that returns false leaves the stored value as it was.
            if (preference.callChangeListener(val) ) {
                preference.setSummary(preference.getSummary());
                preference.setValue(val);
            }
        } else {
            preference.restoreCheckedEntries();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        CategoriedMultiSelectListPreference multiSelectListPreference = this.getCategoriedMultiSelectListPreference();

        // We want an OnClickListener so use
        // setMultiChoiceItems() instead of setEntries()
        multiSelectListPreference.restoreCheckedEntries();
        // The checked indices are read after restoreCheckedEntries has run. The lambda casts the
        // DialogInterface back to AlertDialog to call the preference's onItemClick.
        builder.setMultiChoiceItems(multiSelectListPreference.getEntries(),
                multiSelectListPreference.getClickedDialogEntryIndices(),
                (dialog, which, val) -> multiSelectListPreference.onItemClick((AlertDialog) dialog, which, val)
        );
    }
}
