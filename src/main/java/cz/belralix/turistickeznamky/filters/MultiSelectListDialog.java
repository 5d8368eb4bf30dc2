/*
 * Dialog that edits one multi-select preference. newInstance packs the key, the default, the title
 * and the parallel entries and entryValues arrays into arguments. onAttach keeps the context that
 * the preference reads and writes need. onCreateDialog builds a checkbox list whose state lives in
 * checkedItems, loaded lazily from the stored ";"-joined value, with index 0 acting as an "all"
 * toggle kept in step with the other boxes. OK writes the checked values and sets saved, and
 * onDismiss then posts an empty fragment result so the parent can refresh. Cancel writes nothing
 * and posts nothing.
 */
package cz.belralix.turistickeznamky.filters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

public class MultiSelectListDialog extends DialogFragment {

    private static final String BUNDLE_KEY = "key";
    private static final String BUNDLE_TITLE = "title";
    private static final String BUNDLE_DEF = "def";
    private static final String BUNDLE_ENTRIES = "entries";
    private static final String BUNDLE_ENTRY_VALUES = "entryValues";
    /**
     * Request key of the result; a listener on the parent fragment manager has to use this same
     * string.
     */
    public static final String RESULT_SHOW_MULTI_SELECT_LIST_DIALOG = "result_show_multi_select_list_dialog";

    private Context context;
    /**
     * Stays null until getCheckedItems first loads it; the same array is passed to the builder and
     * changed in the click listener.
     */
    private boolean[] checkedItems = null;
    /**
     * Only OK sets this, so onDismiss can tell a confirmed close from cancel or back.
     */
    private boolean saved = false;

    private String getArgumentString(String key) {
        return getArguments() != null ? getArguments().getString(key) : null;
    }

    private String[] getArgumentStringArray(String key) {
        return getArguments() != null ? getArguments().getStringArray(key) : null;
    }

    /**
     * Returns the cached array after the first call. Missing arrays leave it null, and a stored
     * value that is null or "0" checks every box, "all" included.
     */
    private boolean[] getCheckedItems() {
        if (checkedItems != null) {
            return checkedItems;
        }

        String[] entries = getArgumentStringArray(BUNDLE_ENTRIES);
        String[] entryValues = getArgumentStringArray(BUNDLE_ENTRY_VALUES);
        if (entries == null || entryValues == null) {
            return checkedItems;
        }

        String key = getArgumentString(BUNDLE_KEY);
        String def = getArgumentString(BUNDLE_DEF);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String filterValue = preferences.getString(key, def);

        if (filterValue == null || filterValue.equals("0")) {
            checkedItems = initBooleanArray(entries.length, true);
            return checkedItems;
        }

        checkedItems = initBooleanArray(entries.length, false);

        int checkedCount = 0;
        int i = 0;
        // Each entry value is compared with every split part, and index i follows entryValues, so
        // entries and entryValues must have the same length.
        for (String ev : entryValues) {
            String[] filterValues = filterValue.split(";");
            for (String fv : filterValues) {
                if (fv.equals(ev)) {
                    checkedItems[i] = true;
                    checkedCount++;
                    break;
                }
            }

            i++;
        }

        // Stored values never include index 0, so matching every other entry gives length - 1.
        // Example: 4 entries with "1;2;3" stored gives count 3 == 3, so "all" is checked too.
        if (checkedCount == checkedItems.length - 1) {
            checkedItems[0] = true;
        }

        return checkedItems;
    }

    /**
     * The count includes index 0 when "all" is checked.
     */
    private int getCountChecked(boolean[] items) {
        int count = 0;
        for (boolean item : items) {
            if (item) {
                count++;
            }
        }
        return count;
    }

    private boolean[] initBooleanArray(int length, boolean value) {
        boolean[] booleans = new boolean[length];
        Arrays.fill(booleans, value);
        return booleans;
    }

    public static MultiSelectListDialog newInstance(String key, String def, String title, String[] entries, String[] entryValues) {
        MultiSelectListDialog frag = new MultiSelectListDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY, key);
        args.putString(BUNDLE_DEF, def);
        args.putString(BUNDLE_TITLE, title);
        args.putStringArray(BUNDLE_ENTRIES, entries);
        args.putStringArray(BUNDLE_ENTRY_VALUES, entryValues);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Index 0 is skipped, so "all" never appears in the stored string. Example: items [true, true,
     * false, true] with values [0, a, b, c] saves "a;c", and nothing checked saves "". Everything
     * checked stores the full list, not "0".
     */
    private void saveCheckedItems(boolean[] items) {
        StringBuilder checkedValues = new StringBuilder();

        String[] entryValues = getArgumentStringArray(BUNDLE_ENTRY_VALUES);
        if (entryValues != null) {
            boolean first = true;
            // 0 = Vše, Vybrat všechny zaškrtnuto
            for (int i = 1; i < items.length; i++) {
                if (items[i]) {
                    if (first) {
                        first = false;
                    } else {
                        checkedValues.append(";");
                    }
                    checkedValues.append(entryValues[i]);
                }
            }
        }

        savePreferenceValue(checkedValues.toString());
    }

    /**
     * Without a key nothing is written; apply saves in the background.
     */
    private void savePreferenceValue(String value) {
        String key = getArgumentString(BUNDLE_KEY);
        if (key == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void updateParentFragment() {
        // The bundle is empty, because the request key alone signals that the preference changed.
        Bundle bundle = new Bundle();
        getParentFragmentManager().setFragmentResult(RESULT_SHOW_MULTI_SELECT_LIST_DIALOG, bundle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the preference reads and writes, which all happen after attach.
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String title = getArgumentString(BUNDLE_TITLE);
        String[] entries = getArgumentStringArray(BUNDLE_ENTRIES);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title != null ? title : "");
        builder.setMultiChoiceItems(
                entries,
                getCheckedItems(),
                (dialog, which, isChecked) -> {
                    AbsListView listView = ((AlertDialog) dialog).getListView();
                    // This is the same lazily loaded array that was handed to the builder.
                    boolean[] checkedItems = getCheckedItems();
                    // Checkbox "Všechny"
                    if (which == 0) {
                        // Toggling index 0 sets every box, itself included, to its new state and
                        // updates the list view to match.
                        for (int i = 0; i < checkedItems.length; i++) {
                            checkedItems[i] = isChecked;
                            listView.setItemChecked(i, isChecked);
                        }
                    } else {
                        checkedItems[which] = isChecked;
                        // Once every other box is checked, "all" turns on. If one box is unchecked
                        // while "all" is on, the count is also length - 1, but "all" is already
                        // set, so the else branch clears it. Example: 4 entries with 1 and 2
                        // checked; checking 3 gives count 3 == 4 - 1, so "all" turns on.
                        int count = getCountChecked(checkedItems);
                        if (count == checkedItems.length - 1 && !checkedItems[0]) {
                            checkedItems[0] = true;
                            listView.setItemChecked(0, true);
                        } else {
                            checkedItems[0] = false;
                            listView.setItemChecked(0, false);
                        }
                    }
                }
        );

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Saves the field that getCheckedItems filled while the dialog was built and that the
            // clicks have updated since.
            saveCheckedItems(checkedItems);
            saved = true;
        });
        // Cancel has no handler, so saved stays false and nothing is written or posted.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Notify the parent fragment through a fragment result
        if (saved) {
            updateParentFragment();
        }
    }

}
