/*
 * Link table pairing an item, identified by type and number, with a category id. The composite
 * primary key allows each triple only once. Rows are inserted from ';'-separated lines in the
 * order PredmetTyp;PredmetCislo;Kategorie_id, and Tbl2Kategorie queries join against this table.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;

public class Tbl2KategoriePredmet extends Tbl2_abstract_base {

    // název tabulky
    public static final String TBL_NAME = "KategoriePredmet";
    // sloupce
    public static final String COL_PREDMET_TYP = "PredmetTyp";
    public static final String COL_PREDMET_CISLO = "PredmetCislo";
    public static final String COL_KATEGORIE_ID = "Kategorie_id";

    Tbl2KategoriePredmet(SQLiteDatabase db) {
        super(db, TBL_NAME, "kategoriePredmet", R.string.aktualizace_db_kategorie);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " ("
                + COL_PREDMET_TYP + " INTEGER NOT NULL, "
                + COL_PREDMET_CISLO + " INTEGER NOT NULL, "
                + COL_KATEGORIE_ID + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + COL_PREDMET_TYP + "," + COL_PREDMET_CISLO + "," + COL_KATEGORIE_ID + ")"
                + ");");
    }

    @Override
    public long lineToDb(String line) {
        String[] data = line.split(";");
        ContentValues cv = new ContentValues();
        // PredmetTyp;PredmetCislo;Kategorie_id
        cv.put(COL_PREDMET_TYP, Long.valueOf(data[0]));
        cv.put(COL_PREDMET_CISLO, Long.valueOf(data[1]));
        cv.put(COL_KATEGORIE_ID, Long.valueOf(data[2]));
        // A repeated triple violates the primary key, and insert then returns -1.
        return db.insert(TBL_NAME, null, cv);
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{COL_PREDMET_TYP, COL_PREDMET_CISLO, COL_KATEGORIE_ID};
    }
}
