/*
 * Filter row for choosing several values, stored in preferences as one string of entry values
 * joined by ";". Entries come either from two string-array resources or from FilterDataItem
 * objects. Index 0 is an "all" entry, and the rest map titles to ids. Tapping the title or the
 * summary opens MultiSelectListDialog with the key, the default and both arrays; that dialog
 * writes the preference itself. The row shows how many values are checked, and its reset button
 * works only when the selection is neither the default nor every value.
 */
package cz.belralix.turistickeznamky.filters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.R;

import java.util.ArrayList;

public class FilterItemMultiSelect extends FilterItem {

    private final int resTitle;
    private String[] entries;
    private String[] entryValues;
    private final FilterItemListener filterItemListener;

    public FilterItemMultiSelect(
            Fragment fragment, int resKey, int resDef, int resTitle, int typeId,
            int reEntriesId, int resEntryValuesId, FilterItemListener filterItemListener
    ) {
        super(fragment, resKey, resDef, typeId);
        this.resTitle = resTitle;
        this.entries = context.getResources().getStringArray(reEntriesId);
        this.entryValues = context.getResources().getStringArray(resEntryValuesId);
        this.filterItemListener = filterItemListener;
    }

    public FilterItemMultiSelect(
            Fragment fragment, int resKey, int resDef, int resTitle, int typeId,
            ArrayList<? extends FilterDataItem> items, FilterItemListener filterItemListener
    ) {
        super(fragment, resKey, resDef, typeId);
        this.resTitle = resTitle;
        initEntries(items);
        this.filterItemListener = filterItemListener;
    }

    private String getDefaultValue() {
        return context.getString(resDef);
    }

    /**
     * Counts leave out the "all" entry: "" gives 0, "0" gives entries.length - 1, and anything
     * else counts its ";"-separated parts. Example: 4 entries with "5;9" stored shows 2 of 3.
     */
    private String getFilterCheckedCount() {
        int count;
        switch (getValue()) {
            case "":
                count = 0;
                break;
            case "0":
                count = entries.length - 1;
                break;
            default:
                count = getValue().split(";").length;
                break;
        }
        return context.getString(R.string.filter_item_info, count, entries.length - 1);
    }

    private String getValue() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, getDefaultValue());
    }

    /**
     * Builds arrays one longer than items: slot 0 holds the "all" label with the
     * settings_default_0 value, then each item's title and its id as text, in list order.
     */
    private void initEntries(ArrayList<? extends FilterDataItem> items) {
        if (items == null) {
            return;
        }
        entries = new String[items.size() + 1];
        entryValues = new String[items.size() + 1];
        entries[0] = context.getString(R.string.vse);
        entryValues[0] = context.getString(R.string.settings_default_0);

        int i = 1;
        for (FilterDataItem item : items) {
            entries[i] = item.getTitle();
            entryValues[i] = String.valueOf(item.getId());
            i++;
        }
    }

    /**
     * A value that differs from the default still counts as default when it has as many parts as
     * there are non-"all" entries. Example: 4 entries and "1;2;3" gives 3 == 3, so everything is
     * checked and reset stays inactive.
     */
    private boolean isDefault() {
        if (key.equals("")) {
            return true;
        }

        String v = getValue();
        if (!v.equals(getDefaultValue())) {
            int countCheckedValues = v.split(";").length;
            return countCheckedValues == entries.length - 1;
        }
        return true;
    }

    @Override
    public View getView() {
        View view = inflateLayout(R.layout.mapa_filter_multi_select);

        TextView tvTitle = view.findViewById(R.id.text1);
        tvTitle.setText(resTitle);
        tvTitle.setOnClickListener(onItemClick);

        TextView tvText = view.findViewById(R.id.text2);
        tvText.setText(getFilterCheckedCount());
        tvText.setOnClickListener(onItemClick);

        AppCompatImageButton btnReset = view.findViewById(R.id.reset);
        btnReset.setImageAlpha(isDefault() ? 63 : 255);
        if (!isDefault()) {
            btnReset.setOnClickListener(v -> {
                reset();
                filterItemListener.onFinish();
            });
        }

        return view;
    }

    /**
     * Title and summary share this listener, so either one opens the dialog. The dialog is shown
     * through the parent fragment manager, which is also where it posts its result.
     */
    private final View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultiSelectListDialog newFragment = MultiSelectListDialog.newInstance(key, getDefaultValue(), context.getString(resTitle), entries, entryValues);
            newFragment.show(fragment.getParentFragmentManager(), "listFiltersDialog");
        }
    };


}
