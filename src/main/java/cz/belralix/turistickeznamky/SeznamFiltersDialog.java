/*
 * Builds the filter dialog for one stamp type: a reset action, two fixed multi-select filters, and
 * up to five more that depend on which filter types the type's record enables. `newInstance`
 * stores the type id in the arguments, and `onCreateDialog` reads it back through `initFilters`.
 * Any change to an item refreshes all item views and posts an empty fragment result, so the parent
 * fragment knows to reload. The static `isDefaults` reads the stored values of all seven filters
 * without opening the dialog, to tell whether any filter is active.
 */
package cz.belralix.turistickeznamky;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.db.Tbl2Kategorie;
import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.filters.FilterItem;
import cz.belralix.turistickeznamky.filters.FilterItemAction;
import cz.belralix.turistickeznamky.filters.FilterItemMultiSelect;
import cz.belralix.turistickeznamky.filters.FilterItems;
import cz.belralix.turistickeznamky.filters.FiltersDialog;
import cz.belralix.turistickeznamky.model.OfiTypModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.List;

public class SeznamFiltersDialog extends FiltersDialog {

    /**
     * Argument key for the type id; it is written in `newInstance` and read in `initFilters`.
     */
    private static final String BUNDLE_TYP_ID = "typId";

    /**
     * Result key posted to the parent fragment manager whenever a filter changes; a listener on
     * the parent side has to use this same string.
     */
    public static final String RESULT_SHOW_FILTERS = "result_show_filters_dialog_seznam";


    /**
     * Captured in `onAttach` and used as the `AlertDialog` builder's context.
     */
    private Context context;

    /**
     * Assigned at the end of `initFilters`; the lambdas created before that assignment only read
     * it later, when an item fires.
     */
    private FilterItems filterItems;


    /**
     * Reads a stored filter value under the key that `FilterItem.createKey` builds from the
     * resource id and the type id, falling back to the text of `defResId`.
     */
    private static String getPreferenceString(Context context,
                                              int resId,
                                              int defResId,
                                              int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, resId, typId), context.getString(defResId));
    }

    /**
     * Creates the filter items in display order, hands them to `FilterItems` bound to the layout,
     * then draws them once.
     */
    private void initFilters(View v) {
        LinearLayout layout = v.findViewById(R.id.filters_layout);
        // Shared listener for all multi-select items: redraw every item, because one change can
        // affect how the others show, then notify the parent.
        FilterItem.FilterItemListener listener = () -> {
            filterItems.updateViews();
            updateParentFragment();
        };
        // Throws if the fragment was created without the arguments that `newInstance` sets.
        int typId = getArguments().getInt(BUNDLE_TYP_ID);
        List<FilterItem> items = new ArrayList<>();
        // The database stays open until every item that queries it has been built, and is closed
        // after that.
        ZnamkyDB db = ZnamkyDB.getInstance(getContext());

        // reset
        items.add(new FilterItemAction(this, R.string.filter_reset, typId, () -> {
            filterItems.resetFilters();
            filterItems.updateViews();
            updateParentFragment();
        }));

        // sbirka
        items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_sbirka_key,
            R.string.settings_default_0, R.string.filter_sbirka, typId,
            R.array.filtr_sbirka_names, R.array.filtr_sbirka_values, listener));

        // hodnoceni
        items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_hodnoceni_key,
            R.string.settings_default_0, R.string.filter_menu_hodnoceni_title, typId,
            R.array.filtr_hodnoceni_names, R.array.filtr_hodnoceni_values, listener));

        // filtry podle typu znamky
        TypZnamkyModel typzm = db.getTypZnamky(typId);
        // With no record for the type, only reset, collection and rating are offered.
        OfiTypModel otm = TblOfiTyp.getItem(typzm.getWebItem());
        if(otm != null) {
            if(otm.usedFilter(TblOfiTyp.FILTER_TYPE_BJZ)) {
                items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_bjz_key,
                        R.string.settings_default_0, R.string.filter_menu_bjz_title, typId,
                        R.array.filtr_bjz_names, R.array.filtr_bjz_values, listener));
            }

            if(otm.usedFilter(TblOfiTyp.FILTER_TYPE_ZRUSENO)) {
                items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_zruseno_key,
                        R.string.settings_default_0, R.string.filter_menu_zruseno_title, typId,
                        R.array.filtr_zruseno_names, R.array.filtr_zruseno_values, listener));
            }

            if(otm.usedFilter(TblOfiTyp.FILTER_TYPE_KATEGORIE)) {
                // kategorie
                items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_kategorie_key,
                    R.string.settings_default_0, R.string.filtr_kategorie, typId,
                    Tbl2Kategorie.getDostupneKategorie(db.getDatabase(), typId), listener));
            }

            // Region and district values come from the type's own item table, so each stamp type
            // lists only the regions and districts it has.
            if(otm.usedFilter(TblOfiTyp.FILTER_TYPE_OBLAST)) {
                // oblast
                items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_oblast_key,
                    R.string.settings_default_0, R.string.filtr_oblast, typId,
                    db.getPredmetTable(typId).getDostupneOblasti(), listener));
            }

            if(otm.usedFilter(TblOfiTyp.FILTER_TYPE_OKRES)) {
                // okres
                items.add(new FilterItemMultiSelect(this, R.string.pref_filtr_okres_key,
                    R.string.settings_default_0, R.string.filtr_okres, typId,
                    db.getPredmetTable(typId).getDostupneOkresy(), listener));
            }
        }
        db.closeDatabase();

        // Passes a new list built from the items, so `FilterItems` does not share `items` with
        // this method.
        filterItems = new FilterItems(new ArrayList<>(items), layout);
        filterItems.updateViews();
    }

    /**
     * A filter counts as default when its stored value is missing or equals the default string. A
     * resource id of 0 also counts as default.
     */
    private static boolean isDefault(Context context,
                                     int resId,
                                     int defResId,
                                     int typId) {
        String value = getPreferenceString(context, resId, defResId, typId);
        if(resId == 0) return true;
        return value == null
                || value.equals(context.getString(defResId));
    }

    /**
     * Checks all seven filter keys whether or not the dialog shows them for this type; the first
     * non-default value returns false.
     */
    static boolean isDefaults(Context context, int typId) {
        if(!isDefault(context, R.string.pref_filtr_sbirka_key,
                R.string.settings_default_0, typId)) return false;
        if(!isDefault(context, R.string.pref_filtr_hodnoceni_key,
                R.string.settings_default_0, typId)) return false;

        if(!isDefault(context, R.string.pref_filtr_bjz_key,
                R.string.settings_default_0, typId)) return false;
        if(!isDefault(context, R.string.pref_filtr_zruseno_key,
                R.string.settings_default_0, typId)) return false;

        if(!isDefault(context, R.string.pref_filtr_kategorie_key,
                R.string.settings_default_0, typId)) return false;

        if(!isDefault(context, R.string.pref_filtr_oblast_key,
                R.string.settings_default_0, typId)) return false;
        if(!isDefault(context, R.string.pref_filtr_okres_key,
                R.string.settings_default_0, typId)) return false;
        return true;
    }

    /**
     * The type id goes through the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static SeznamFiltersDialog newInstance(int typId) {
        SeznamFiltersDialog filtersDialog = new SeznamFiltersDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYP_ID, typId);
        filtersDialog.setArguments(bundle);
        return filtersDialog;
    }

    /**
     * The result bundle is empty: the key alone tells the parent to reload.
     */
    private void updateParentFragment() {
        Bundle result = new Bundle();
        getParentFragmentManager().setFragmentResult(RESULT_SHOW_FILTERS, result);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posted by the multi-select list dialog when a selection is confirmed; the view is
        // redrawn and the change is passed on to the parent in the same way as a direct item
        // change.
        getParentFragmentManager().setFragmentResultListener("result_show_multi_select_list_dialog", this, (s, r) -> {
            filterItems.updateViews();
            updateParentFragment();
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = null;
        // The filter view is only inflated and filled when an activity is attached; otherwise the
        // dialog is built with no content view.
        if(getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.filters, null, false);
            view.setVisibility(View.VISIBLE);
            initFilters(view);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The OK button has no listener of its own; clicking it just dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
