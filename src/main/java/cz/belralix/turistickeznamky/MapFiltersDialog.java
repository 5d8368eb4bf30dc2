/*
 * Shows the map filter options in a dialog and stores each choice in the default shared
 * preferences, keyed through FilterItem.createKey with index 0. initFilters builds one item per
 * filter from the database and resource arrays, and FilterItems draws them in the layout. After
 * any change, whether made inline, by reset, or reported back by a multi-select list dialog, the
 * views are redrawn and an empty result is posted under RESULT_SHOW_FILTERS so the parent can
 * reload. The static isDefaults reads the same keys and defaults to tell whether any filter is
 * active.
 */
package cz.belralix.turistickeznamky;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.db.Tbl2Kategorie;
import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.filters.FilterDataItemModel;
import cz.belralix.turistickeznamky.filters.FilterItem;
import cz.belralix.turistickeznamky.filters.FilterItemAction;
import cz.belralix.turistickeznamky.filters.FilterItemDateRange;
import cz.belralix.turistickeznamky.filters.FilterItemMultiSelect;
import cz.belralix.turistickeznamky.filters.FilterItems;
import cz.belralix.turistickeznamky.filters.FiltersDialog;
import cz.belralix.turistickeznamky.model.OfiTypModel;

import java.util.ArrayList;

public class MapFiltersDialog extends FiltersDialog
{
    /**
     * Set only by initFilters, so the listeners below expect onCreateDialog to have run with an
     * activity present.
     */
    private FilterItems filterItems;
    /**
     * Kept from onAttach so onCreateDialog has a context for the AlertDialog builder.
     */
    private Context context;

    /**
     * Key of the empty fragment result that tells the parent fragment the filters have changed.
     */
    public static final String RESULT_SHOW_FILTERS = "result_show_filters_dialog_map";

    private static String getPreferenceString(Context context, int idPrefKey, int idDefValue)
    {
        // Uses the same key form as the filter items, so it reads the value the dialog writes,
        // falling back to the default resource string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, idPrefKey, 0), context.getString(idDefValue));
    }

    private void initFilters(View dialogView)
    {
        ArrayList<FilterItem> filterItemsList = new ArrayList<>();
        LinearLayout layoutFilters = dialogView.findViewById(R.id.filters_layout);
        // Shared by every filter item: it redraws all items, since one change can affect how
        // others show, and then notifies the parent.
        FilterItem.FilterItemListener listener = () ->
        {
            filterItems.updateViews();
            updateParentFragment();
        };

        ZnamkyDB znamkyDb = ZnamkyDB.getInstance(getActivity());

        ArrayList<FilterDataItemModel> typItems = new ArrayList<>();
        // Only types flagged for the map are offered. A type with no name resource (a value of 0
        // or less) gets an empty label.
        for (OfiTypModel typ : TblOfiTyp.getItems()) {
            if (typ.getZobrazitNaMape()) {
                String name = typ.getNazevRes() > 0 ?getString(typ.getNazevRes()) : "";
                typItems.add(new FilterDataItemModel(typ.getId(), name));
            }
        }

        // Reset clears every filter and then refreshes and notifies, the same way the shared
        // listener does.
        filterItemsList.add(new FilterItemAction(this, R.string.filter_reset, 0,
                () ->
                {
                    filterItems.resetFilters();
                    filterItems.updateViews();
                    updateParentFragment();
                }));

        filterItemsList.add(new FilterItemMultiSelect(this, R.string.pref_filtr_mapa_typ_key,
                R.string.settings_default_0, R.string.detail_typZnamky, 0, typItems, listener));

        // These multi-selects take their labels and stored values from two parallel string arrays.
        filterItemsList.add(new FilterItemMultiSelect(this, R.string.pref_filtr_mapa_sbirka_key,
                R.string.settings_default_0, R.string.filter_sbirka, 0, R.array.filtr_sbirka_names,
                R.array.filtr_sbirka_values, listener));

        filterItemsList.add(new FilterItemMultiSelect(this, R.string.pref_filtr_mapa_hodnoceni_key,
                R.string.settings_default_0, R.string.filter_menu_hodnoceni_title, 0, R.array.filtr_hodnoceni_names,
                R.array.filtr_hodnoceni_values, listener));

        filterItemsList.add(new FilterItemMultiSelect(this, R.string.pref_filtr_mapa_bjz_key,
                R.string.settings_default_0, R.string.filter_menu_bjz_title, 0, R.array.filtr_bjz_names,
                R.array.filtr_bjz_values, listener));

        filterItemsList.add(new FilterItemMultiSelect(this, R.string.pref_filtr_mapa_zruseno_key,
                R.string.settings_default_0, R.string.filter_menu_zruseno_title, 0, R.array.filtr_zruseno_names,
                R.array.filtr_zruseno_values, listener));

        // Categories are read from the open database, so this item must be built before
        // closeDatabase below.
        filterItemsList.add(new FilterItemMultiSelect(this, R.string.pref_filtr_mapa_kategorie_key,
                R.string.settings_default_0, R.string.filtr_kategorie, 0,
                Tbl2Kategorie.getDostupneKategorie(znamkyDb.getDatabase(), 0L), listener));

        // Each date range has two keys, from and to, with separate defaults. isDefaults checks
        // both.
        filterItemsList.add(new FilterItemDateRange(this, R.string.pref_filtr_mapa_date_created_from_key,
                R.string.pref_filtr_mapa_date_from_def, R.string.pref_filtr_mapa_date_created_to_key,
                R.string.pref_filtr_mapa_date_to_def, R.string.filter_date_created_title, 0,
                listener));

        filterItemsList.add(new FilterItemDateRange(this, R.string.pref_filtr_mapa_date_collected_from_key,
                R.string.pref_filtr_mapa_date_from_def, R.string.pref_filtr_mapa_date_collected_to_key,
                R.string.pref_filtr_mapa_date_to_def, R.string.filter_date_collected_title, 0,
                listener));

        // This is the last database read in the method, so the connection is closed here rather
        // than held for the life of the dialog.
        znamkyDb.closeDatabase();

        // The item list is complete at this point. The first updateViews fills the layout with the
        // current stored values.
        filterItems = new FilterItems(filterItemsList, layoutFilters);
        filterItems.updateViews();
    }

    private static boolean isDefault(Context context, int idPrefKey, int idDefValue)
    {
        String val = getPreferenceString(context, idPrefKey, idDefValue);
        // A key id of 0 or a null value counts as default. Otherwise the stored string must equal
        // the default resource text exactly.
        return (idPrefKey == 0 || val == null || val.equals(context.getString(idDefValue)));
    }

    /**
     * Checks the same ten keys that initFilters creates and returns false at the first one that
     * differs from its default. If a filter is added to initFilters, it must also be added here,
     * or the check will miss it.
     */
    static boolean isDefaults(Context context)
    {
        if (!isDefault(context, R.string.pref_filtr_mapa_typ_key, R.string.settings_default_0))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_sbirka_key, R.string.settings_default_0))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_hodnoceni_key, R.string.settings_default_0))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_bjz_key, R.string.settings_default_0))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_zruseno_key, R.string.settings_default_0))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_kategorie_key, R.string.settings_default_0))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_date_created_from_key, R.string.pref_filtr_mapa_date_from_def))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_date_created_to_key, R.string.pref_filtr_mapa_date_to_def))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_date_collected_from_key, R.string.pref_filtr_mapa_date_from_def))
            return false;
        if (!isDefault(context, R.string.pref_filtr_mapa_date_collected_to_key, R.string.pref_filtr_mapa_date_to_def))
            return false;

        return true;
    }

    public static MapFiltersDialog newInstance()
    {
        MapFiltersDialog dialog = new MapFiltersDialog();
        Bundle args = new Bundle();

        dialog.setArguments(args);
        return dialog;
    }

    private void updateParentFragment()
    {
        // The bundle carries no data. The parent reacts to the key alone.
        Bundle result = new Bundle();
        getParentFragmentManager().setFragmentResult(RESULT_SHOW_FILTERS, result);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Results from the multi-select list dialog arrive through the same parent fragment
        // manager under this key. They are tied to this dialog's lifecycle, redraw the items to
        // show the new selection, and are passed on to the parent.
        getParentFragmentManager().setFragmentResultListener("result_show_multi_select_list_dialog", this,
                (requestKey, bundle) ->
                {
                    filterItems.updateViews();
                    updateParentFragment();
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // If there is no activity, no layout is inflated and initFilters is skipped, so the dialog
        // is built with a null view.
        View dialogView = null;

        if (getActivity() != null)
        {
            dialogView = getActivity().getLayoutInflater().inflate(R.layout.filters, null, false);
            dialogView.setVisibility(View.VISIBLE);
            initFilters(dialogView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // OK only closes the dialog. Every change is already stored and reported when it is made.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
