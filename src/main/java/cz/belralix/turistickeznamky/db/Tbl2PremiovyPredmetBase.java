/*
 * Maps the PremiovyPredmet table of items. lineToDb fills it from semicolon-separated lines.
 * getPredmetDetail looks an item up by _id, and getPredmetDetailZCisla looks it up by number and
 * linked type. Both lookup methods build a SELECT over getAllColumns and pass it to selectItem.
 * selectItem reads the first row into a PremiovyPredmetModel and then attaches that item's images
 * from Tbl2Obrazek.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.model.PremiovyPredmetModel;

/**
 * Tabulka obsahující převodní předměty
 */

public class Tbl2PremiovyPredmetBase extends Tbl2_abstract_base {
    public static final String TBL_NAME = "PremiovyPredmet";
    public static final String COL_ID = "_id";
    public static final String COL_TYP_ID = "TypId";
    public static final String COL_PROPOJENY_TYP_ID = "PropojenyTypId";
    public static final String COL_CISLO = "Cislo";
    public static final String COL_CISLO2 = "Cislo2";
    public static final String COL_NAZEV = "Nazev";
    public static final String COL_NAZEV_LOWER = "NazevLower";
    public static final String COL_POPIS = "Popis";
    public static final String COL_UVEREJNENO = "Uverejneno";
    public static final String COL_LINK = "Link";

    public Tbl2PremiovyPredmetBase(SQLiteDatabase db) {
        super(db, TBL_NAME, "premiovyPredmet", R.string.aktualizace_db_premiove_predmety);
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY,"
                + COL_TYP_ID + " INTEGER NOT NULL," + COL_PROPOJENY_TYP_ID + " INTEGER NOT NULL,"
                + COL_CISLO + " INTEGER NOT NULL," + COL_CISLO2 + " INTEGER NOT NULL,"
                + COL_NAZEV + " TEXT NOT NULL," + COL_NAZEV_LOWER + " TEXT NOT NULL,"
                + COL_POPIS + " TEXT NOT NULL," + COL_UVEREJNENO + " INTEGER NOT NULL,"
                + //TIMESTAMP 8 oktet
                COL_LINK + " TEXT NOT NULL);");
    }

    /**
     * Vrací politok sloupců do výpisu
     */
    @Override
    public String[] getAllColumns() {
        // selectItem reads columns by fixed index from a SELECT built on this array, so adding or
        // reordering entries shifts every index it uses.
        return new String[]{COL_ID, COL_TYP_ID, COL_PROPOJENY_TYP_ID, COL_CISLO, COL_CISLO2,
                COL_NAZEV, COL_NAZEV_LOWER, COL_POPIS, COL_UVEREJNENO, /*link*/ COL_LINK};
    }

    /**
     * SELECT na detail jednoho převoného předmětu
     *
     * @param id kód předmětu
     * @return detail převodního předmětu
     */
    public PremiovyPredmetModel getPredmetDetail(long id) {
        String sqlSelectPredmet;
        String[] whereArgs;
        sqlSelectPredmet = "SELECT " + String.join(", ", this.getAllColumns()) + " FROM " + TBL_NAME + " WHERE "
                + COL_ID + "=?;";
        whereArgs = new String[]{String.valueOf(id)};
        return selectItem(sqlSelectPredmet, whereArgs);
    }

    /**
     * SELECT na detail jednoho převoného předmětu podle čísla
     *
     * @param cislo číslo převodního předmětu
     * @param typId typ převodního předmětu
     * @return detail převodního předmětu
     */
    public PremiovyPredmetModel getPredmetDetailZCisla(int cislo, long typId) {
        String sqlSelectPredmet = "";
        String[] whereArgs;
        // The number may match either Cislo or Cislo2, and the type filter uses PropojenyTypId,
        // not TypId. With no ORDER BY, when several rows match, selectItem keeps whichever row
        // comes first.
        sqlSelectPredmet = "SELECT " + String.join(", ", this.getAllColumns()) + " FROM " + TBL_NAME + " WHERE ("
                + COL_CISLO + "=? OR " + COL_CISLO2 + "=?) AND " + COL_PROPOJENY_TYP_ID + "=?;";
        // cislo is supplied twice because the SQL has two placeholders for it before the type.
        whereArgs = new String[]{String.valueOf(cislo), String.valueOf(cislo),
                String.valueOf(typId)};
        return selectItem(sqlSelectPredmet, whereArgs);
    }

    private PremiovyPredmetModel selectItem(String sqlSelectPredmet, String[] whereArgs) {
        PremiovyPredmetModel predmet = null;
        Cursor c = db.rawQuery(sqlSelectPredmet, whereArgs);
        // When there is no row the method returns null. The cursor is closed in both branches.
        if (c != null && c.moveToFirst()) {
            // Index 6, NazevLower, is not read. Index 7 is Popis, 8 is Uverejneno read as a long,
            // and 9 is Link.
            predmet = new PremiovyPredmetModel(c.getLong(0), c.getLong(1), c.getLong(2),
                    c.getInt(3), c.getInt(4), c.getString(5), c.getString(7), c.getLong(8),
                    c.getString(9));
            // The cursor is closed before the image query opens its own cursor on the same
            // database.
            c.close();

            Tbl2Obrazek tblObrazky = new Tbl2Obrazek(db);
            // Images are looked up using the type and id stored in the model just built, through
            // the same database handle.
            predmet.setObrazky(tblObrazky.getObrazkyPredmetu(predmet.getTypId(), predmet.getId()));
        } else if (c != null) {
            c.close();
        }
        return predmet;
    }

    @Override
    public long lineToDb(String line) {
        // Fields run id;type;linkedType;number;number2;name;description;date;link. An eight-field
        // line stores an empty link. Non-numeric values in the first five fields throw
        // NumberFormatException.
        String[] parts = line.split(";");
        ContentValues values = new ContentValues();
        values.put(COL_ID, Integer.valueOf(parts[0]));
        values.put(COL_TYP_ID, Integer.parseInt(parts[1]));
        values.put(COL_PROPOJENY_TYP_ID, Integer.parseInt(parts[2]));
        values.put(COL_CISLO, Integer.parseInt(parts[3]));
        values.put(COL_CISLO2, Integer.parseInt(parts[4]));
        values.put(COL_NAZEV, nahradZastupneZnaky(parts[5]));
        // The same source name is also stored a second time in NazevLower, passed through
        // retezecProVyhledavani and then nahradZastupneZnaky.
        values.put(COL_NAZEV_LOWER, nahradZastupneZnaky(retezecProVyhledavani(parts[5])));
        values.put(COL_POPIS, nahradZastupneZnaky(parts[6]));
        values.put(COL_UVEREJNENO, Utils.datumNaLong(parts[7]));
        values.put(COL_LINK, parts.length < 9 ? "" : nahradZastupneZnaky(parts[8]));
        return db.insert(TBL_NAME, null, values);
    }
}
