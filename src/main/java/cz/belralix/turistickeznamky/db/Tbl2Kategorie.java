/*
 * Category table of id and name, filled line by line from ';'-separated data during a data update.
 * Two queries join it with KategoriePredmet. The static getDostupneKategorie lists the categories
 * used by a type of item, or by any item. getKategoriePredmetu lists the categories of one item.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.KategorieModel;

import java.util.ArrayList;

public class Tbl2Kategorie extends Tbl2_abstract_base {

    // název tabulky
    public static final String TBL_NAME = "Kategorie";

    // sloupce
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_NAZEV = "Nazev";

    Tbl2Kategorie(SQLiteDatabase db) {
        super(db, TBL_NAME, "kategorie", R.string.aktualizace_db_kategorie);
    }

    public static void createTable(SQLiteDatabase db) {
        // Dropping first lets this serve both creation and rebuilds during upgrades, at the cost
        // of discarding existing rows.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        String TBL_CREATE =
                "CREATE TABLE " + TBL_NAME + " ("
                        + COL_ID + " INTEGER PRIMARY KEY, "
                        + COL_NAZEV + " TEXT NOT NULL"
                        + ");";
        db.execSQL(TBL_CREATE);
    }

    @Override
    public long lineToDb(String line) {
        // String.split drops trailing empty fields, so "5;" yields one element and the name is
        // stored as "".
        String[] data = line.split(";");
        try {
            ContentValues cv = new ContentValues();
            //_id;Nazev
            cv.put(Tbl2Kategorie.COL_ID, Integer.valueOf(data[0]));
            cv.put(Tbl2Kategorie.COL_NAZEV, data.length > 1 ? nahradZastupneZnaky(data[1]) : "");
            // SQLiteDatabase.insert returns the new row id, or -1 on error, for example a
            // duplicate _id.
            return db.insert(TBL_NAME, null, cv);
        } catch (NumberFormatException e) {
            // nepodarilo se zkonvertovat _id na INTEGER
            return -1;
        }
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{COL_ID, COL_NAZEV};
    }

    public static ArrayList<FilterDataItem> getDostupneKategorie(SQLiteDatabase db, final long predmetTyp) {
        ArrayList<FilterDataItem> list = new ArrayList<>();
        // DISTINCT collapses a category linked to many items into one row. A predmetTyp of 0 or
        // less omits the WHERE, listing every category linked to any item.
        String sql = "SELECT DISTINCT k." + COL_ID + ", k." + COL_NAZEV
                + " FROM " + Tbl2Kategorie.TBL_NAME + " AS k"
                + " INNER JOIN " + Tbl2KategoriePredmet.TBL_NAME + " AS kp ON k." + Tbl2Kategorie.COL_ID + "=kp." + Tbl2KategoriePredmet.COL_KATEGORIE_ID +" "
                + (predmetTyp > 0 ? "WHERE kp." + Tbl2KategoriePredmet.COL_PREDMET_TYP + "=" + predmetTyp + " " : "")
                + "ORDER BY k." + Tbl2Kategorie.COL_NAZEV + ";";
        final Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                list.add(new KategorieModel(cursor.getLong(0), cursor.getString(1)));
            }
        }
        cursor.close();
        return list;
    }

    static ArrayList<KategorieModel> getKategoriePredmetu(SQLiteDatabase db, long predmetTyp, int predmetCislo) {
        ArrayList<KategorieModel> list = new ArrayList<>();
        // Although written as LEFT JOIN, the WHERE on kp columns drops rows with no link, so only
        // categories linked to that exact type and number are returned. The values are bound as ?
        // parameters.
        String sql = "SELECT " + COL_ID + ", " + COL_NAZEV + " FROM " + TBL_NAME +
                " AS k LEFT JOIN " + Tbl2KategoriePredmet.TBL_NAME + " AS kp" +
                " ON kp." + Tbl2KategoriePredmet.COL_KATEGORIE_ID + " = k." + COL_ID +
                " WHERE kp." + Tbl2KategoriePredmet.COL_PREDMET_TYP + "=? AND "
                + Tbl2KategoriePredmet.COL_PREDMET_CISLO + "=? ;";
        String predmetTypStr = String.valueOf(predmetTyp);
        String predmetCisloStr = String.valueOf(predmetCislo);
        Cursor cursor = db.rawQuery(sql, new String[]{predmetTypStr, predmetCisloStr});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                KategorieModel kategorie = new KategorieModel(
                        cursor.getLong(0),
                        cursor.getString(1));
                list.add(kategorie);
            }
        }
        cursor.close();
        return list;
    }
}
