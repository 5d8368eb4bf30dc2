/*
 * Keeps the collection table Sbirka, with one row per item number and type holding its Ziskano
 * state and date, a note with its date, a rating and an image version. The read methods turn rows
 * into SbirkaItem lists, counts, or RequestItem lists for an API. The app-side methods insert,
 * delete or update rows matched by number and type. duplicateDataToPosledniSynchro copies the
 * whole table into SbirkaPosledniSynchro, whose columns match these one for one, so a renamed or
 * new column here has to be repeated in that table and in the copy's column lists.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.RequestItem;
import cz.belralix.turistickeznamky.SbirkaItem;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;

import java.util.ArrayList;
import java.util.List;

public class TblSbirka {

    public static final String TBL_NAME     = "Sbirka";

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
     * Drops any existing Sbirka table first, so all its rows are lost; every column except _id is
     * NOT NULL.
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
     * Replaces the whole snapshot table with the current Sbirka rows, _id values included. The
     * delete has to come first, or copied ids would collide with rows already there under the
     * primary key. The where clause "1" is true for every row, so everything is removed.
     */
    public static void duplicateDataToPosledniSynchro(SQLiteDatabase db) {
        db.delete(TblSbirkaPosledniSynchro.TBL_NAME, "1", null);
        // INSERT ... SELECT copies all rows in one statement, and the two column lists pair up by
        // position, so their order must stay aligned.
        db.execSQL("INSERT INTO " + TblSbirkaPosledniSynchro.TBL_NAME + "(" +
                TblSbirkaPosledniSynchro.COL_ID + ", " +
                TblSbirkaPosledniSynchro.COL_CISLO + ", " +
                TblSbirkaPosledniSynchro.COL_TYP + ", " +
                TblSbirkaPosledniSynchro.COL_ZISKANO + ", " +
                TblSbirkaPosledniSynchro.COL_ZISKANO_DATUM + ", " +
                TblSbirkaPosledniSynchro.COL_POZNAMKA + ", " +
                TblSbirkaPosledniSynchro.COL_POZNAMKA_DATUM + ", " +
                TblSbirkaPosledniSynchro.COL_HODNOCENI + ", " +
                TblSbirkaPosledniSynchro.COL_VERZE_OBR +
                ") SELECT " +
                COL_ID + ", " +
                COL_CISLO + ", " +
                COL_TYP + ", " +
                COL_ZISKANO + ", " +
                COL_ZISKANO_DATUM + ", " +
                COL_POZNAMKA + ", " +
                COL_POZNAMKA_DATUM + ", " +
                COL_HODNOCENI + ", " +
                COL_VERZE_OBR +
                " FROM " + TBL_NAME + ";");
    }

    public static int getPocetZaznamu(SQLiteDatabase dbReadable) {
        // -1 counts every row.
        return getPocetZaznamu(dbReadable, -1);
    }

    public static int getPocetZaznamu(SQLiteDatabase dbReadable, long typ) {
        Cursor result;
        int total = 0;
        String sql;
        String[] args = new String[] {String.valueOf(typ)};

        // A negative typ drops the filter, and args becomes null because that SQL has no
        // placeholder.
        if (typ < 0) {
            sql = "SELECT COUNT(*) AS Pocet FROM " + TBL_NAME + ";";
            args = null;
        } else {
            sql = "SELECT COUNT(*) AS Pocet FROM " + TBL_NAME + " WHERE " + COL_TYP + "=?;";
        }

        result = dbReadable.rawQuery(sql, args);
        // COUNT(*) returns one row even when nothing matches, so total is 0 in that case.
        if (result.moveToFirst()) {
            total = result.getInt(0);
        }
        result.close();

        return total;
    }

    public static ArrayList<SbirkaItem> getSbirkaItems(SQLiteDatabase db) {
        // -1 returns items of every type.
        return getSbirkaItems(db, -1);
    }

    public static ArrayList<SbirkaItem> getSbirkaItems(SQLiteDatabase db, int typ) {
        ArrayList<SbirkaItem> items;
        Cursor result;
        String sql;
        String[] args = new String[] {String.valueOf(typ)};

        if (typ < 0) {
            sql = "SELECT * FROM " + TBL_NAME + ";";
            args = null;
        } else {
            sql = "SELECT * FROM " + TBL_NAME + " WHERE " + COL_TYP + "=?;";
        }

        items = new ArrayList<>();
        result = db.rawQuery(sql, args);

        // Indices are resolved once for each query; an empty result skips them and returns the
        // empty list.
        if (result.getCount() > 0) {
            int cIdCol = result.getColumnIndex(COL_ID);
            int cCisloCol = result.getColumnIndex(COL_CISLO);
            int cTypCol = result.getColumnIndex(COL_TYP);
            int cZiskanoCol = result.getColumnIndex(COL_ZISKANO);
            int cZiskanoDatumCol = result.getColumnIndex(COL_ZISKANO_DATUM);
            int cPoznamkaCol = result.getColumnIndex(COL_POZNAMKA);
            int cPoznamkaDatumCol = result.getColumnIndex(COL_POZNAMKA_DATUM);
            int cHodnoceniCol = result.getColumnIndex(COL_HODNOCENI);
            int cVerzeObrCol = result.getColumnIndex(COL_VERZE_OBR);

            while (result.moveToNext()) {
                // Argument order follows the SbirkaItem constructor: id, number, type, Ziskano and
                // its date, note and its date, rating, image version.
                items.add(new SbirkaItem(
                        result.getLong(cIdCol),
                        result.getInt(cCisloCol),
                        result.getInt(cTypCol),
                        result.getInt(cZiskanoCol),
                        result.getLong(cZiskanoDatumCol),
                        result.getString(cPoznamkaCol),
                        result.getLong(cPoznamkaDatumCol),
                        result.getInt(cHodnoceniCol),
                        result.getString(cVerzeObrCol)
                ));
            }
        }
        result.close();

        return items;
    }

    /**
     * Builds request items for one type. Cislo is read as a string from its integer column.
     * webCountry and webItem are copied into every item. Only the number, Ziskano, note and
     * note date come from the row.
     */
    public static List<RequestItem> getSbirkaProApi(SQLiteDatabase dbReadable, long typ, String webCountry, String webItem) {
        List<RequestItem> items = new ArrayList<>();
        // Unlike getSbirkaItems, a negative typ is not special here and matches only rows whose
        // Typ equals it.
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
                // Ziskano is not among the constructor arguments, so it is set separately.
                requestItem.setZiskano(result.getInt(cZiskanoCol));
                items.add(requestItem);
            }
        }
        result.close();

        return items;
    }

    /**
     * Adds a row for an item received as a RequestItem, always stored as ZISKANO_VE_SBIRCE, with
     * Ziskano date 0, rating 0 and an empty image version to fill the NOT NULL columns. The number
     * arrives as a string into the integer Cislo column, where SQLite's integer affinity stores
     * numeric text as an integer. Returns the new _id, or -1 if the insert fails.
     */
    public static long insertItem(SQLiteDatabase dbWritable, RequestItem item, long idTyp) {
        ContentValues values = new ContentValues();

        values.put(COL_CISLO, item.getNo());
        values.put(COL_ZISKANO, PredmetBaseModel.ZISKANO_VE_SBIRCE);
        values.put(COL_TYP, idTyp);
        values.put(COL_ZISKANO_DATUM, 0);
        values.put(COL_POZNAMKA, item.getComment());
        values.put(COL_POZNAMKA_DATUM, item.getCommentDate());
        values.put(COL_HODNOCENI, 0);
        values.put(COL_VERZE_OBR, "");

        return dbWritable.insert(TBL_NAME, null, values);
    }

    /**
     * Copies every SbirkaItem field except the id, so SQLite assigns a new _id.
     */
    public static long insertItem(SQLiteDatabase dbWritable, SbirkaItem item) {
        ContentValues values = new ContentValues();

        values.put(COL_CISLO, item.getCislo());
        values.put(COL_ZISKANO, item.getZiskano());
        values.put(COL_TYP, item.getTyp());
        values.put(COL_ZISKANO_DATUM, item.getZiskanoDatum());
        values.put(COL_POZNAMKA, item.getPoznamka());
        values.put(COL_POZNAMKA_DATUM, item.getPoznamkaDatum());
        values.put(COL_HODNOCENI, item.getHodnoceni());
        values.put(COL_VERZE_OBR, item.getVerzeObr());

        return dbWritable.insert(TBL_NAME, null, values);
    }

    /**
     * Deletes every row with that number and type, and returns true when at least one was removed
     * and false when none matched.
     */
    public static boolean removeItemApp(SQLiteDatabase dbWritable, RequestItem item, long idTyp) {
        return dbWritable.delete(TBL_NAME, COL_CISLO + "=? AND " + COL_TYP + "=?", new String[]{item.getNo(), String.valueOf(idTyp)}) > 0;
    }

    /**
     * Sets Ziskano to ZISKANO_VE_SBIRCE on every row with that number and type, leaving the other
     * columns as they are, and returns how many rows changed, 0 when none matched.
     */
    public static int setItemZiskanoApp(SQLiteDatabase dbWritable, RequestItem item, long idTyp) {
        ContentValues content = new ContentValues();
        content.put(COL_ZISKANO, PredmetBaseModel.ZISKANO_VE_SBIRCE);
        return dbWritable.update(TBL_NAME, content, COL_CISLO + "=? AND " + COL_TYP + "=?", new String[]{String.valueOf(item.getNo()), String.valueOf(idTyp)});
    }

    /**
     * Overwrites only the note and note date of rows with that number and type, leaving Ziskano
     * untouched, and returns the count of updated rows.
     */
    public static int updateItemApp(SQLiteDatabase dbWritable, RequestItem item, long idTyp) {
        ContentValues content = new ContentValues();
        content.put(COL_POZNAMKA, item.getComment());
        content.put(COL_POZNAMKA_DATUM, item.getCommentDate());
        return dbWritable.update(TBL_NAME, content, COL_CISLO + "=? AND " + COL_TYP + "=?", new String[]{String.valueOf(item.getNo()), String.valueOf(idTyp)});
    }
}
