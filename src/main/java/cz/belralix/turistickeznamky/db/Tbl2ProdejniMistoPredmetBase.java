/*
 * Maps the link table ProdejniMistoPredmet, which pairs an item type and number with a sales-place
 * id. Tbl2ProdejniMistoBase joins on this table to find the places for one item. The table has no
 * _id column; its three columns together form the primary key.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;

/**
 * Tabulka propojující prodejní místa s převodními předměty
 */

public class Tbl2ProdejniMistoPredmetBase extends Tbl2_abstract_base {
    public static final String TBL_NAME = "ProdejniMistoPredmet";
    public static final String COL_PRODEJNI_MISTO_ID = "ProdejniMisto_id";
    public static final String COL_PREDMET_TYP = "PredmetTyp";
    public static final String COL_PREDMET_CISLO = "PredmetCislo";

    public Tbl2ProdejniMistoPredmetBase(SQLiteDatabase db) {
        super(db, TBL_NAME, "prodejniMistoPredmet", R.string.aktualizace_db_pm);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        // The composite key rejects a repeated triple, so inserting the same link again returns -1
        // and adds no duplicate.
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" +
                COL_PREDMET_TYP + " INTEGER NOT NULL," +
                COL_PREDMET_CISLO + " INTEGER NOT NULL," +
                COL_PRODEJNI_MISTO_ID + " INTEGER NOT NULL," +
                "PRIMARY KEY (" + COL_PREDMET_TYP + "," + COL_PREDMET_CISLO + "," + COL_PRODEJNI_MISTO_ID + ")" +
                ");");
    }

    /**
     * Vrací politok sloupců do výpisu
     */
    @Override
    public String[] getAllColumns() {
        return new String[]{COL_PREDMET_TYP, COL_PREDMET_CISLO , COL_PRODEJNI_MISTO_ID};
    }

    @Override
    public long lineToDb(String line) {
        // Field order is type;number;placeId, e.g. "1;42;7" links place 7 to item 42 of type 1.
        // Missing or non-numeric fields throw.
        String[] parts = line.split(";");
        ContentValues values = new ContentValues();
        values.put(COL_PREDMET_TYP, Long.valueOf(parts[0]));
        values.put(COL_PREDMET_CISLO, Long.valueOf(parts[1]));
        values.put(COL_PRODEJNI_MISTO_ID, Long.valueOf(parts[2]));
        return db.insert(TBL_NAME, null, values);
    }



}
