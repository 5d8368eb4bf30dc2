/*
 * Implements a filter row for a multiple choice stored as one preference string and changed
 * through MultiSelectListDialog. The row shows a title and a "selected of total" count and treats
 * the first entry as an "all" option. Labels and values come either from two string-array
 * resources or from a model list, with an "all" entry put first. Tapping the title or the count
 * opens the dialog, which writes the preference and reports to the hosting fragment with request
 * code RC_FILTER. The reset button restores the default string.
 */
package cz.belralix.turistickeznamky;

import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

class FilterItemMultiSelect extends FilterItem {

    /**
     * Request code the dialog passes back to the target fragment's onActivityResult, so the
     * fragment can tell this result apart.
     */
    static final int RC_FILTER = 8101;
    private int resTitle;
    private FilterItem.FilterItemListener filterItemListener;

    private String[] entries;
    private String[] entryValues;

    FilterItemMultiSelect(Fragment fragment, int keyRes, int defRes, int titleRes, int typeId,
                          int entriesRes, int entryValuesRes, FilterItemListener filterItemListener)
    {
        super(fragment, keyRes, defRes, typeId);
        this.resTitle = titleRes;
        this.entries = context.getResources().getStringArray(entriesRes);
        this.entryValues = context.getResources().getStringArray(entryValuesRes);
        this.filterItemListener = filterItemListener;
    }

    /**
     * Passing a null list leaves entries and entryValues null.
     */
    FilterItemMultiSelect(Fragment fragment, int keyRes, int defRes, int titleRes, int typeId,
                          ArrayList<? extends cz.belralix.turistickeznamky.model.FilterItem> entryList, FilterItemListener filterItemListener)
    {
        super(fragment, keyRes, defRes, typeId);
        this.resTitle = titleRes;
        initEntries(entryList);
        this.filterItemListener = filterItemListener;
    }

    private void initEntries(ArrayList<? extends cz.belralix.turistickeznamky.model.FilterItem> entryList)
    {
        if (entryList != null) {
            // One extra slot holds the "all" entry at index 0, whose value is the
            // settings_default_0 string. Example: 3 model items give arrays of length 4, with ids
            // stored as their decimal strings at indices 1 to 3.
            entries = new String[entryList.size()+1];
            entryValues = new String[entryList.size()+1];
            entries[0] = context.getString(R.string.vse);
            entryValues[0] = context.getString(R.string.settings_default_0);
            int i = 1;
            for (cz.belralix.turistickeznamky.model.FilterItem entry : entryList) {
                entries[i] = entry.getNazev();
                entryValues[i] = String.valueOf(entry.getId());
                i++;
            }
        }
    }


    @Override
    View getView() {
        View view = inflateLayout(R.layout.mapa_filter_multi_select);

        TextView textNazev = (TextView) view.findViewById(R.id.text1);
        textNazev.setText(resTitle);
        textNazev.setOnClickListener(onItemClick);

        TextView textChoosed = (TextView) view.findViewById(R.id.text2);
        textChoosed.setText(getFilterCheckedCount());
        textChoosed.setOnClickListener(onItemClick);

        ImageButton button = (AppCompatImageButton) view.findViewById(R.id.reset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            button.setImageAlpha(isDefault() ? 63 : 255);
        if (!isDefault()) {
            button.setOnClickListener(v -> {
                reset();
                filterItemListener.onFinish();
            });
        }
        return view;
    }

    /**
     * A field initializer, but it reads key, resDef, resTitle and the arrays only when clicked, by
     * which time the constructor has set them.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            // The dialog gets the preference key and default, and writes the chosen values to
            // preferences itself; this row only reads them back.
            MultiSelectListDialog multiSelectListDialog = MultiSelectListDialog.newInstance(key, context.getString(resDef), context.getString(resTitle), entries, entryValues);
            // Makes the fragment the dialog's target so it can receive onActivityResult with
            // RC_FILTER after a save.
            multiSelectListDialog.setTargetFragment(fragment, RC_FILTER);
            multiSelectListDialog.show(fragmentManager, "tagSeleccion");
        }
    };

    private String getFilterCheckedCount()
    {
        String stringIds = PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(resDef));
        int count = 0;
        // Example with 6 entries (the "all" entry plus 5): "" gives 0 of 5, "0" gives 5 of 5, and
        // "4;7;9" gives 3 of 5, since the count is the number of ";"-separated ids.
        switch (stringIds) {
            case "":
                count = 0;
                break;
            case "0":
                count = entries.length - 1; // odstranuju "vsechny"
                break;
            default:
                String[] selected = stringIds.split(";");
                count = selected.length;
                break;
        }
        return context.getString(R.string.filter_item_info, count, entries.length - 1);
    }

    private boolean isDefault()
    {
        // A plain string comparison with the default resource; an empty key counts as default.
        return key.equals("") || PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(resDef)).equals(context.getString(resDef));

    }
}
