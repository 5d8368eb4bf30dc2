/*
 * Maps the ProdejniMisto table of sales places, each with a name, web text, address, sale text,
 * coordinates and an integer flag. lineToDb loads one semicolon-separated line per place.
 * getProdejniMistaPredmetu joins this table with ProdejniMistoPredmet to list the places linked to
 * one item type and number.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.model.ProdejniMistoModel;

import java.util.ArrayList;

/**
 * Tabulka obsahující prodejní místa
 */

public class Tbl2ProdejniMistoBase extends Tbl2_abstract_base {
    public static final String TBL_NAME = "ProdejniMisto";
    public static final String COL_ID = "_id";
    public static final String COL_NAZEV = "Nazev";
    public static final String COL_WWW = "WWW";
    public static final String COL_ADRESA = "Adresa";
    public static final String COL_PRODEJ = "Prodej";
    public static final String COL_LAT = "Latitude";
    public static final String COL_LNG = "Longitude";
    public static final String COL_ZLATE_MISTO = "ZlateMisto";

    public Tbl2ProdejniMistoBase(SQLiteDatabase db) {
        super(db, TBL_NAME, "prodejniMisto", R.string.aktualizace_db_pm);
    }

    public static void createTable(SQLiteDatabase db) {
        // Dropping first discards all places, so they must all be loaded again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_NAZEV + " TEXT NOT NULL," + COL_WWW + " TEXT NOT NULL,"
                + COL_LAT + " DOUBLE NOT NULL,"
                + COL_LNG + " DOUBLE NOT NULL,"
                + COL_ADRESA + " TEXT NOT NULL,"
                + COL_PRODEJ + " TEXT NOT NULL,"
                + COL_ZLATE_MISTO + " INTEGER NOT NULL);");
    }

    /**
     * Vrací politok sloupců do výpisu
     */
    @Override
    public String[] getAllColumns() {
        return new String[]{COL_ID, COL_NAZEV, COL_WWW, COL_LAT, COL_LNG, COL_ADRESA, COL_PRODEJ, COL_ZLATE_MISTO};
    }

    /**
     * SELECT na prodejní místa jednoho převoného předmětu
     *
     * @param typPredmetu typ převodního předmětu
     * @param cisloPredmetu číslo převodního předmětu
     * @return seznam prodejních míst předmětu
     */
    public ArrayList<ProdejniMistoModel> getProdejniMistaPredmetu(long typPredmetu, long cisloPredmetu) {
        ArrayList<ProdejniMistoModel> valuesList = new ArrayList<ProdejniMistoModel>();
        String sql;
        String[] whereArgs;
        Cursor c = null;
        // The WHERE condition on pmp drops places that have no link row, so only places linked to
        // the given type and number are returned. The link table's primary key lets each place
        // appear at most once per item. PredmetCislo is unqualified, but only the link table has
        // that column.
        sql = "SELECT " + COL_ID + ", " + COL_NAZEV + ", " + COL_WWW + "" +
                ", " + COL_LAT + ", " + COL_LNG + ", " + COL_ADRESA + ", " + COL_PRODEJ +
                ", " + COL_ZLATE_MISTO + " FROM " + TBL_NAME + " AS pm " +
                "LEFT JOIN " + Tbl2ProdejniMistoPredmetBase.TBL_NAME + " AS pmp ON " +
                "pmp." + Tbl2ProdejniMistoPredmetBase.COL_PRODEJNI_MISTO_ID + " = pm." + COL_ID +
                " WHERE pmp." + Tbl2ProdejniMistoPredmetBase.COL_PREDMET_TYP + "=? AND " +
                Tbl2ProdejniMistoPredmetBase.COL_PREDMET_CISLO + "=? ;";
        whereArgs = new String[]{String.valueOf(typPredmetu),
                String.valueOf(cisloPredmetu)};
        c = db.rawQuery(sql, whereArgs);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // Indexes follow the SELECT order, not the constructor order: 5 and 6 are address
                // and sale text, and 3 and 4 are latitude and longitude. Any ZlateMisto value
                // above 0 becomes true, e.g. 1 gives true and 0 gives false.
                ProdejniMistoModel model = new ProdejniMistoModel(
                        c.getLong(0)/*id*/, c.getString(1)/*nazev*/,
                        c.getString(2)/*www*/, c.getString(5)/*adresa*/,
                        c.getString(6)/*prodej*/, c.getDouble(3)/*lat*/,
                        c.getDouble(4)/*lng*/, (c.getInt(7) > 0)/*zlatyKlicek*/);
                valuesList.add(model);
            }
        }
        c.close();
        return valuesList;
    }

    @Override
    public long lineToDb(String line) {
        // A line needs eight fields: id;name;www;lat;lng;address;sale;flag. Coordinates such as
        // "50.08" are parsed with Double.valueOf. A short line throws
        // ArrayIndexOutOfBoundsException, and bad numbers throw NumberFormatException.
        String[] parts = line.split(";");
        ContentValues values = new ContentValues();
        values.put(COL_ID, Integer.valueOf(parts[0]));
        values.put(COL_NAZEV, nahradZastupneZnaky(parts[1]));
        values.put(COL_WWW, nahradZastupneZnaky(parts[2]));
        values.put(COL_LAT, Double.valueOf(parts[3]));
        values.put(COL_LNG, Double.valueOf(parts[4]));
        values.put(COL_ADRESA, nahradZastupneZnaky(parts[5]));
        values.put(COL_PRODEJ, nahradZastupneZnaky(parts[6]));
        values.put(COL_ZLATE_MISTO, Integer.valueOf(parts[7]));

        // Returns the new rowid, or -1 when SQLite rejects the row, e.g. a repeated _id.
        return db.insert(TBL_NAME, null, values);
    }
}
