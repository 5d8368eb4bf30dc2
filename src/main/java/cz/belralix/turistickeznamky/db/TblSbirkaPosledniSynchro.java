/*
 * Holds a copy of the Sbirka collection table: TblSbirka.duplicateDataToPosledniSynchro empties
 * this table and fills it with Sbirka's rows, so its columns mirror Sbirka's one for one.
 * getSbirkaProApi reads the copy back as RequestItems in the same way TblSbirka.getSbirkaProApi
 * reads the live table.
 */
package cz.belralix.turistickeznamky.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.RequestItem;

import java.util.ArrayList;
import java.util.List;

public class TblSbirkaPosledniSynchro {

    public static final String TBL_NAME     = "SbirkaPosledniSynchro";

    public static final String COL_ID = "_id";
    public static final String COL_CISLO = "Cislo";
    public static final String COL_TYP = "Typ";
    public static final String COL_ZISKANO = "Ziskano";
    public static final String COL_ZISKANO_DATUM = "ZiskanoDatum";
    public static final String COL_POZNAMKA = "Poznamka";
    public static final String COL_POZNAMKA_DATUM = "PoznamkaDatum";
    public static final String COL_HODNOCENI = "MojeHodnoceni";
    public static final String COL_VERZE_OBR = "VerzeObr";

    /**
     * Drops any existing table, losing the stored copy, then recreates it with the same columns
     * and types as Sbirka, which the copy in TblSbirka relies on.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY," +
                COL_CISLO + " INTEGER NOT NULL," +
                COL_TYP + " INTEGER NOT NULL," +
                COL_ZISKANO + " INTEGER NOT NULL," +
                COL_ZISKANO_DATUM + " INTEGER NOT NULL," +
                COL_POZNAMKA + " TEXT NOT NULL," +
                COL_POZNAMKA_DATUM + " INTEGER NOT NULL," +
                COL_HODNOCENI + " INTEGER NOT NULL," +
                COL_VERZE_OBR + " TEXT NOT NULL" +
                ");");
    }

    /**
     * Builds one RequestItem for each stored row of type typ from its number read as text, its
     * note and its note date, with webCountry and webItem copied into each; an empty copy or an
     * unmatched type gives an empty list.
     */
    public static List<RequestItem> getSbirkaProApi(SQLiteDatabase dbReadable, long typ, String webCountry, String webItem) {
        List<RequestItem> items = new ArrayList<>();
        Cursor result = dbReadable.rawQuery("SELECT * FROM " + TBL_NAME + " WHERE " + COL_TYP + "=?;", new String[]{String.valueOf(typ)});

        if (result.getCount() > 0) {
            int cCisloCol = result.getColumnIndex(COL_CISLO);
            int cZiskanoCol = result.getColumnIndex(COL_ZISKANO);
            int cPoznamkaCol = result.getColumnIndex(COL_POZNAMKA);
            int cPoznamkaDatumCol = result.getColumnIndex(COL_POZNAMKA_DATUM);

            while (result.moveToNext()) {
                RequestItem requestItem = new RequestItem(
                        result.getString(cCisloCol),
                        webCountry,
                        webItem,
                        result.getString(cPoznamkaCol),
                        result.getLong(cPoznamkaDatumCol));
                // Ziskano is passed through setZiskano rather than the constructor.
                requestItem.setZiskano(result.getInt(cZiskanoCol));
                items.add(requestItem);
            }
        }
        result.close();

        return items;
    }
}
