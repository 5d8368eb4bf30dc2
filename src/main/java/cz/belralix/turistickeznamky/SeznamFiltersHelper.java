/*
 * Reads the stored list filters and sort settings for one stamp type from default shared
 * preferences, and writes the sort settings back. Every key goes through `FilterItem.createKey`
 * with the type id, so each type keeps its own values. Filter getters return the raw stored
 * string, or "0" when nothing is stored. The sort column is kept as a numeric string that indexes
 * `ORDER_BY_COLUMNS`.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.filters.FilterItem;

public class SeznamFiltersHelper {

    /**
     * Sort ids; each value is the index of its column name in `ORDER_BY_COLUMNS`, so both lists
     * must keep the same order.
     */
    static final int ORDER_BY_CISLO = 0;
    static final int ORDER_BY_NAZEV = 1;
    static final int ORDER_BY_VZDALENOST = 2;

    static final int ORDER_BY_DATUM_DO = 3;
    static final int ORDER_BY_ZISKANO_DATUM = 4;
    static final int ORDER_BY_UVEREJNENO = 5;
    static final int ORDER_BY_MOJE_HODNOCENI = 6;

    /**
     * Column names returned by `getOrderByColumn`, indexed by the `ORDER_BY_` ids above.
     */
    private static final String[] ORDER_BY_COLUMNS = new String[] {
            "Cislo",
            "Nazev",
            "Vzdalenost",

            "DatumDo",
            "ZiskanoDatum",
            "Uverejneno",
            "MojeHodnoceni",
    };


    /**
     * Returns the stored value for this filter, or "0" when none is stored for the type; the other
     * filter getters below follow the same pattern with their own keys.
     */
    public static String getFilterBjz(Context context,
                                      int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_bjz_key, typId),
                "0");
    }

    public static String getFilterHodnoceni(Context context,
                                            int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_hodnoceni_key, typId),
                "0");
    }

    public static String getFilterSbirka(Context context,
                                         int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_sbirka_key, typId),
                "0");
    }

    public static String getFilterZruseno(Context context,
                                          int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_zruseno_key, typId),
                "0");
    }

    public static String getFiltrKategorie(Context context,
                                           int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_kategorie_key, typId),
                "0");
    }

    public static String getFiltrOblast(Context context,
                                        int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_oblast_key, typId),
                "0");
    }

    public static String getFiltrOkres(Context context,
                                       int typId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_okres_key, typId),
                "0");
    }


    /**
     * Turns the stored sort id into a column name; an out-of-range id falls back to `Cislo`. For
     * example, a stored "9" gives 9, which is not below the array length 7, so "Cislo" is
     * returned.
     */
    public static String getOrderByColumn(Context context,
                                          int typId) {
        int orderBy = getOrderByColumnId(context, typId);
        if(orderBy < 0 || ORDER_BY_COLUMNS.length <= orderBy) orderBy = ORDER_BY_CISLO;
        return ORDER_BY_COLUMNS[orderBy];
    }

    /**
     * The default id comes from a string resource. A stored value that is not a whole number makes
     * `parseInt` throw `NumberFormatException`.
     */
    public static int getOrderByColumnId(Context context,
                                         int typId) {
        String orderByDef = context.getString(R.string.filter_order_by_def);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String orderBy = sharedPref.getString(FilterItem.createKey(context, R.string.pref_filtr_order_by_key, typId),
                orderByDef);
        return Integer.parseInt(orderBy);
    }

    /**
     * Sort direction per type, with its default taken from a boolean resource.
     */
    public static boolean getOrderDesc(Context context,
                                       int typId) {
        boolean descDef = context.getResources().getBoolean(R.bool.filter_desc_def);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(FilterItem.createKey(context, R.string.pref_filtr_desc_key, typId),
                descDef);
    }


    /**
     * Stored as a string because `getOrderByColumnId` reads the value with `getString` and parses
     * it. `apply` updates memory at once and writes to disk in the background.
     */
    public static void saveOrderBy(Context context,
                                   int typId,
                                   String orderBy) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(FilterItem.createKey(context, R.string.pref_filtr_order_by_key, typId),
                orderBy);
        editor.apply();
    }

    /**
     * Pairs with `getOrderDesc` under the same per-type key.
     */
    public static void saveOrderDesc(Context context,
                                     int typId,
                                     boolean orderDesc) {
        SharedPreferences.Editor sharedPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPref.putBoolean(FilterItem.createKey(context, R.string.pref_filtr_desc_key, typId),
                orderDesc);
        sharedPref.apply();
    }
}
