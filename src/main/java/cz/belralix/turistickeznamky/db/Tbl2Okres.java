/*
 * Maps the Okres table of district id and name. createTable rebuilds it, and lineToDb inserts one
 * semicolon-separated line. getDostupneOkresy returns, as OkresModel filter items, the districts
 * that another table references for a given id.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.OkresModel;

import java.util.ArrayList;

public class Tbl2Okres extends Tbl2_abstract_base {
    public static final String TBL_NAME = "Okres";
    public static final String COL_ID = "_id";
    public static final String COL_NAZEV = "Nazev";

    public Tbl2Okres(SQLiteDatabase db) {
        super(db, TBL_NAME, "okres", R.string.aktualizace_db_okresy);
    }

    public static void createTable(SQLiteDatabase db) {
        // Dropping first discards all existing districts, so every line must be inserted again
        // after this call.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY," + COL_NAZEV + " TEXT NOT NULL);");
    }

    @Override
    public long lineToDb(String line) {
        String[] parts = line.split(";");
        ContentValues values = new ContentValues();
        values.put(COL_ID, Integer.valueOf(parts[0]));
        // A line holding only an id, e.g. "5" or "5;", splits into one part, so the name becomes
        // an empty string instead of throwing.
        values.put(COL_NAZEV, parts.length > 1 ? nahradZastupneZnaky(parts[1]) : "");
        return db.insert(TBL_NAME, null, values);
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{COL_ID, COL_NAZEV};
    }

    /**
     * Vrátí seznam okresů dostupných pro daný předmět
     */
    public ArrayList<FilterDataItem> getDostupneOkresy(String filterTable, String filterTableJoinCol, String filterCol, long id) {
        ArrayList<FilterDataItem> valuesList = new ArrayList<>();
        String sql;
        Cursor c;
        // The WHERE on p drops districts with no matching row, so despite the LEFT JOIN only
        // districts used by at least one item with the given id are returned. Each appears once,
        // sorted by name.
        sql = "SELECT DISTINCT kat." + COL_ID + ", " + "kat." + COL_NAZEV +
                " FROM " + TBL_NAME + " AS kat" +
                " LEFT JOIN " + filterTable + " AS p ON kat." + COL_ID + "=p." + filterTableJoinCol + "" +
                " WHERE p." + filterCol + "=" + id + " ORDER BY kat." + COL_NAZEV + ";";
        // The table name, both column names and the id are placed directly in the SQL text, so
        // they must name an existing table and its columns, or rawQuery throws SQLiteException.
        c = db.rawQuery(sql, null);
        FilterDataItem item;
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // Column 0 is the district id and column 1 its name, following the SELECT order.
                item = new OkresModel(c.getLong(0), c.getString(1));
                valuesList.add(item);
            }
        }
        c.close();
        return valuesList;
    }
}
