/*
 * Implements a dialog fragment that lists entries with checkboxes, where index 0 works as an "all"
 * toggle. Initial states come from the preference named by the key argument. OK joins the values
 * of the checked items, except index 0, with ";" and stores them under that key. The later
 * dismissal then calls the target fragment's onActivityResult with RESULT_OK; cancelling stores
 * nothing and sends nothing. checkedItems is built lazily once and shared by the builder, the
 * click listener and the OK handler.
 */
package cz.belralix.turistickeznamky;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MultiSelectListDialog extends DialogFragment {
    private static final String BUNDLE_KEY = "key";
    private static final String BUNDLE_DEF = "def";
    private static final String BUNDLE_TITLE = "title";
    private static final String BUNDLE_ENTRIES = "entries";
    private static final String BUNDLE_ENTRY_VALUES = "entryValues";
    /**
     * Set by the OK handler. onDismiss runs after the button click has closed the dialog, so it
     * sees the flag and reports only saved changes.
     */
    private boolean saved = false;

    /**
     * An instance field not kept in the saved state, so if the fragment is recreated the array is
     * rebuilt from preferences and unsaved toggles are lost.
     */
    private boolean[] checkedItems = null; // let's keep track of what to check and not to check

    /**
     * Everything travels in the arguments bundle so the framework can recreate the fragment with
     * its no-argument constructor.
     */
    public static MultiSelectListDialog newInstance(String key, String def, String title, String[] entries, String[] entryValues)
    {
        MultiSelectListDialog fragment = new MultiSelectListDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY, key);
        bundle.putString(BUNDLE_DEF, def);
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putStringArray(BUNDLE_ENTRIES, entries);
        bundle.putStringArray(BUNDLE_ENTRY_VALUES, entryValues);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (saved) {
            // oznami vysledek volajicimu fragmentu
            Intent intent = new Intent();
            // The intent is empty; the receiver learns the new selection by reading the preference
            // this dialog has just written.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(BUNDLE_TITLE);
        String[] entries = getArguments().getStringArray(BUNDLE_ENTRIES);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        // The same array is given to the builder and changed in the listener, so the list's checks
        // and the array stay in step.
        alertDialogBuilder.setMultiChoiceItems(entries, getCheckedItems(), new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                ListView listView = ((AlertDialog) dialog).getListView();
                boolean[] checkedItems = getCheckedItems();
                // Toggling index 0 sets every item, including index 0, to the new state.
                if (which == 0) // check it all
                    for (int i = 0; i < checkedItems.length; i++) {
                        checkedItems[i] = isChecked; // all or nothing
                        listView.setItemChecked(i, isChecked);
                    }
                else  { // someone has changed other values, so also change the first one
                    checkedItems[which] = isChecked;
                    // Example with 4 entries: if items 1 and 2 are checked and the user checks
                    // item 3, the count is 3, which equals length-1 with index 0 false, so index 0
                    // is checked too. Unchecking any item later leads to the else branch and
                    // clears index 0.
                    if (getCountChecked(checkedItems) == checkedItems.length-1 && checkedItems[0] == false) { // whole checked, but first is not checked
                        checkedItems[0] = true; // the first item has to be checked in the list view too
                        listView.setItemChecked(0, true);
                    }
                    else {
                        checkedItems[0] = false; // first item cannot be checked, if nothing, or anything else selected
                        listView.setItemChecked(0, false);
                    }
                }
            }
        });
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is already filled, because onCreateDialog called getCheckedItems while
                // building the list.
                saveCheckedItems(checkedItems);
                saved = true;
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = alertDialogBuilder.create();
        return dialog;
    }

    private void saveCheckedItems(boolean[] checkedItems)
    {
        String[] entryValues = getArguments().getStringArray(BUNDLE_ENTRY_VALUES);
        // let's compose string of values separated by ;
        StringBuilder entryValuesSelected = new StringBuilder("");
        boolean first = true;
        if (entryValues != null) {
            // Index 0 is never stored, so "all" is saved as the explicit list of every value
            // rather than "0". Example: with values at indices 1 to 3 of "3", "5" and "8", and
            // items 1 and 3 checked, the saved string is "3;8". With nothing checked it is "".
            for (int i = 1; i < checkedItems.length; i++) // skipping the first ("all") item
            {
                if (checkedItems[i]) {
                    if (first)
                        first = false;
                    else
                        entryValuesSelected.append(";");
                    entryValuesSelected.append(entryValues[i]);
                }
            }
        }
        savePreferenceValue(entryValuesSelected.toString());
    }

    private void savePreferenceValue(String value)
    {
        String key = getArguments().getString(BUNDLE_KEY);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private boolean[] getCheckedItems()
    {
        if (checkedItems != null)
            return checkedItems;
        // pole booleans se zkonstruuje z hodnot ulozenych v preferences
        String key = getArguments().getString(BUNDLE_KEY);
        String def = getArguments().getString(BUNDLE_DEF);
        String[] entries = getArguments().getStringArray(BUNDLE_ENTRIES);
        String[] entryValues = getArguments().getStringArray(BUNDLE_ENTRY_VALUES);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String value = sharedPref.getString(key, def);

        // A stored "0", or no stored value with a null default, checks every entry including
        // "all".
        if (value == null || value.equals("0")) {
            checkedItems = initBooleanArray(entries.length, true); // init all true
        }
        else {
            // Each entry is checked when any stored id equals its value. Stored ids that match no
            // entry are ignored, and the inner break counts each entry at most once.
            String[] defaultValues = value.split(";");
            checkedItems = initBooleanArray(entries.length, false);
            int countChecked = 0;
            for (int i = 0; i < entryValues.length; i++) {
                for (String entry : defaultValues) {
                    if (entry.equals(entryValues[i])) {
                        checkedItems[i] = true;
                        countChecked++;
                        break;
                    }
                }
            }
            // jsou-li checknuty vsechny polozky, checkne se i polozka Vsechny
            if (countChecked == checkedItems.length-1)
                checkedItems[0] = true;
        }
        return checkedItems;
    }

    private boolean[] initBooleanArray(int length, boolean valueInit)
    {
        boolean[] array = new boolean[length];
        for (int i = 0; i < array.length; i++) {
            array[i] = valueInit;
        }
        return array;
    }

    private int getCountChecked(boolean[] checkedItems)
    {
        // Counts index 0 as well, which the caller allows for by also requiring index 0 to be
        // unchecked.
        int count = 0;
        for (boolean item : checkedItems)
            if (item)
                count++;
        return count;
    }
}
