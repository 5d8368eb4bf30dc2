/*
 * Keeps a table of id and name pairs, filled from semicolon-separated lines after createTable, and
 * lists the entries that rows of another table refer to.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.OblastModel;

import java.util.ArrayList;

public class Tbl2Oblast extends Tbl2_abstract_base {

    public static final String TBL_NAME = "Oblast";
    public static final String COL_ID = "_id";
    public static final String COL_NAZEV = "Nazev";

    public Tbl2Oblast(SQLiteDatabase db) {
        super(db, TBL_NAME, "oblast", R.string.aktualizace_db_oblasti);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");

        String sql = "CREATE TABLE " + TBL_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_NAZEV + " TEXT NOT NULL"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public long lineToDb(String line) {
        String[] polozky = line.split(";");
        ContentValues values = new ContentValues();
        values.put(COL_ID, Integer.valueOf(polozky[0]));
        // A line holding only an id, such as "7", stores an empty name. Integer.valueOf throws
        // NumberFormatException on a non-numeric id.
        values.put(COL_NAZEV, polozky.length > 1 ? nahradZastupneZnaky(polozky[1]) : "");

        return db.insert(TBL_NAME, null, values);
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{COL_ID, COL_NAZEV};
    }

    /**
     * Returns the entries whose id appears in filterTableJoinCol on rows of filterTable where
     * filterCol equals id, sorted by name. DISTINCT collapses repeats, so if three such rows point
     * at entry 4, entry 4 is listed once. Table and column names are spliced into the SQL, so they
     * must be real identifiers.
     */
    public ArrayList<FilterDataItem> getDostupneOblasti(String filterTable, String filterTableJoinCol, String filterCol, long id) {
        ArrayList<FilterDataItem> obs = new ArrayList<>();

        String sql = "SELECT DISTINCT kat." + COL_ID + ", kat." + COL_NAZEV + " FROM " + TBL_NAME + " AS kat LEFT JOIN " + filterTable
                + " AS p ON kat." + COL_ID + "=p." + filterTableJoinCol + " WHERE p." + filterCol + "=" + id + " ORDER BY kat." + COL_NAZEV + ";";
        Cursor c = db.rawQuery(sql, null);
        if(c.getCount() > 0) {
            while(c.moveToNext()) {
                FilterDataItem item = new OblastModel(c.getLong(0), c.getString(1));
                obs.add(item);
            }
        }
        c.close();
        return obs;
    }
}
