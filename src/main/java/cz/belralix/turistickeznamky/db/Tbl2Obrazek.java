/*
 * Maps the Obrazek SQLite table. createTable rebuilds the table, lineToDb turns one
 * semicolon-separated text line into an inserted row, and getObrazkyPredmetu reads back the rows
 * for one item type and item id as ObrazekModel objects. The database handle passes through the
 * constructor to the base class. createTable must have run before any insert or query uses the
 * table.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.model.ObrazekModel;

import java.util.ArrayList;

/**
 * Tbulka obsahující URL obrázků k jednotlivým předmětům
 */

public class Tbl2Obrazek extends Tbl2_abstract_base {
    public static final String TBL_NAME = "Obrazek";
    public static final String COL_ID = "_id";
    public static final String COL_PREDMET_ID = "PredmetId";
    public static final String COL_TYP_ID = "TypId";
    public static final String COL_SOUBOR = "Soubor";
    public static final String COL_URL = "Url";

    public Tbl2Obrazek(SQLiteDatabase db) {
        super(db, TBL_NAME, "obrazek", R.string.aktualizace_db_obrazky);
    }

    public static void createTable(SQLiteDatabase db) {
        // Dropping first discards any earlier schema and rows on every call, so all image lines
        // must be loaded again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY," +
                COL_TYP_ID + " INTEGER NOT NULL," + COL_PREDMET_ID + " INTEGER NOT NULL," +
                COL_SOUBOR + " TEXT," + COL_URL + " TEXT NOT NULL);");
    }

    @Override
    public long lineToDb(String line) {
        // Fields are read in the order id;type;item;file;url, e.g. "7;1;42;a.jpg;x" gives id 7,
        // type 1 and item 42. A line with fewer than five parts throws
        // ArrayIndexOutOfBoundsException, and String.split drops trailing empty fields, so an
        // empty last field also counts as missing.
        String[] parts = line.split(";");
        ContentValues values = new ContentValues();
        values.put(COL_ID, Integer.valueOf(parts[0]));
        values.put(COL_TYP_ID, Long.valueOf(parts[1]));
        values.put(COL_PREDMET_ID, Long.valueOf(parts[2]));
        values.put(COL_SOUBOR, nahradZastupneZnaky(parts[3]));
        values.put(COL_URL, nahradZastupneZnaky(parts[4]));
        // SQLiteDatabase.insert returns the new rowid, or -1 without throwing when SQLite rejects
        // the row, e.g. for a duplicate _id.
        return db.insert(TBL_NAME, null, values);
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{COL_ID, COL_TYP_ID, COL_PREDMET_ID, COL_SOUBOR, COL_URL};
    }

    /**
     * SELECT na obrázky jednoho předmětu
     *
     * @param typ    typ předmětu
     * @param predmet kód předmětu
     * @return obrázky k předmětu
     */
    public ArrayList<ObrazekModel> getObrazkyPredmetu(long typ, long predmet) {
        ArrayList<ObrazekModel> valuesList = new ArrayList<>();
        String sql;
        String[] whereArgs;
        Cursor c = null;
        sql = "SELECT " + COL_ID + ", " + COL_TYP_ID + ", " + COL_PREDMET_ID + ", " + COL_SOUBOR + ", " + COL_URL + ""
                + " FROM " + TBL_NAME + " WHERE " + COL_TYP_ID + "=? AND " + COL_PREDMET_ID + "=? ;";
        whereArgs = new String[]{String.valueOf(typ),
                String.valueOf(predmet)};
        // Type and item are bound to the two ? placeholders in that order. The index-based reads
        // below follow the column order of this SELECT.
        c = db.rawQuery(sql, whereArgs);
        // When no row matches, the loop is skipped and an empty list is returned, never null.
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                ObrazekModel model = new ObrazekModel(c.getLong(0), c.getLong(1),
                        c.getLong(2), c.getString(3), c.getString(4));
                valuesList.add(model);
            }
        }
        c.close();
        return valuesList;
    }
}
