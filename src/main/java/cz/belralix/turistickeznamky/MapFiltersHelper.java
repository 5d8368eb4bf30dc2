/*
 * Read-only access to the map filter values that MapFiltersDialog stores in the default shared
 * preferences, using the same FilterItem.createKey(context, id, 0) keys. The multi-select getters
 * return the raw stored string, or "0" when nothing is stored. The date getters parse the stored
 * text as a long.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;

import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.filters.FilterItem;

public class MapFiltersHelper
{
    public static String getFilterBJZ(Context context)
    {
        // The fallback here is the literal "0", not the settings_default_0 resource that
        // MapFiltersDialog.isDefaults compares against.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, R.string.pref_filtr_mapa_bjz_key, 0), "0");
    }

    public static String getFilterHodnoceni(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, R.string.pref_filtr_mapa_hodnoceni_key, 0), "0");
    }

    public static String getFilterKategorie(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, R.string.pref_filtr_mapa_kategorie_key, 0), "0");
    }

    public static String getFilterSbirka(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, R.string.pref_filtr_mapa_sbirka_key, 0), "0");
    }

    public static String getFilterTyp(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, R.string.pref_filtr_mapa_typ_key, 0), "0");
    }

    public static String getFilterZruseno(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FilterItem.createKey(context, R.string.pref_filtr_mapa_zruseno_key, 0), "0");
    }

    /**
     * When no value is stored, the default resource string is parsed instead. Text that is not a
     * valid long makes Long.parseLong throw NumberFormatException.
     */
    private static long getFilterDate(Context context, int idPrefKey, int idDefKey)
    {
        return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(FilterItem.createKey(context, idPrefKey, 0), context.getString(idDefKey)));
    }

    /**
     * Every date getter takes its default from the shared from or to resource, so created and
     * collected ranges begin with the same bounds.
     */
    public static long getFilterDateCreatedFrom(Context context)
    {
        return getFilterDate(context, R.string.pref_filtr_mapa_date_created_from_key, R.string.pref_filtr_mapa_date_from_def);
    }

    public static long getFilterDateCreatedTo(Context context)
    {
        return getFilterDate(context, R.string.pref_filtr_mapa_date_created_to_key, R.string.pref_filtr_mapa_date_to_def);
    }

    public static long getFilterDateCollectedFrom(Context context)
    {
        return getFilterDate(context, R.string.pref_filtr_mapa_date_collected_from_key, R.string.pref_filtr_mapa_date_from_def);
    }

    public static long getFilterDateCollectedTo(Context context)
    {
        return getFilterDate(context, R.string.pref_filtr_mapa_date_collected_to_key, R.string.pref_filtr_mapa_date_to_def);
    }
}
