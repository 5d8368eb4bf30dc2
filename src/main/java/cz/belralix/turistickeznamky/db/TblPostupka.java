/*
 * Stores postupka records in one SQLite table, each row holding a type id, ten numbers Cislo1 to
 * Cislo10, a Ziskano state with its date, a note with its date, and two further integer columns,
 * ZolikMistoCisla and PremiovkaCislo. createTable builds the table from scratch, the read methods
 * turn rows into PostupkaItem objects or counts, and insertItem writes one PostupkaItem back.
 * getItem and getPostupkaItems pass the same eighteen columns in the same order to the
 * PostupkaItem constructor, and insertItem writes the same fields from the item's getters. A
 * column added here therefore has to be added to the schema, both readers and insertItem together.
 * All methods are static and take the caller's open database, and each closes its cursor before
 * returning.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.PostupkaItem;

import java.util.ArrayList;

public class TblPostupka {
    /**
     * Název tabulky
     */
    public static final String TBL_NAME     = "Postupka";

    /**
     * Důležité sloupce tabulky
     */
    public static final String COL_ID       = "_id";
    /**
     * Links the row to a postupka type, and getItem, getPocetZaznamu and getPostupkaItems filter
     * on it.
     */
    public static final String COL_TYP_ID   = "TypZnamkyId";
    /**
     * Cislo1 to Cislo10 hold the row's ten numbers and map in order to indices 0 to 9 of the
     * PostupkaItem numbers array; getItem matches a number against all ten.
     */
    public static final String COL_CISLO_1  = "Cislo1";
    public static final String COL_CISLO_2  = "Cislo2";
    public static final String COL_CISLO_3  = "Cislo3";
    public static final String COL_CISLO_4  = "Cislo4";
    public static final String COL_CISLO_5  = "Cislo5";
    public static final String COL_CISLO_6  = "Cislo6";
    public static final String COL_CISLO_7  = "Cislo7";
    public static final String COL_CISLO_8  = "Cislo8";
    public static final String COL_CISLO_9  = "Cislo9";
    public static final String COL_CISLO_10 = "Cislo10";
    /**
     * getPocetZaznamuZiskano groups on this column and reads only the values 1, 0 and 2, so rows
     * with any other value are left out of its counts.
     */
    public static final String COL_ZISKANO  = "Ziskano";
    public static final String COL_ZISKANO_DATUM  = "ZiskanoDatum";
    public static final String COL_POZNAMKA           = "Poznamka";
    public static final String COL_POZNAMKA_DATUM     = "PoznamkaDatum";
    public static final String COL_ZOLIK = "ZolikMistoCisla";
    public static final String COL_PREMIOVKA = "PremiovkaCislo";

    /**
     * Dříve existující sloupce.
     */
    public static final String OLD_COL_POCATEK_CISLO      = "PocatekCislo";

    /**
     * Drops any existing Postupka table before creating it, so every stored row is lost on each
     * call; every column except _id is NOT NULL, so inserts must supply all of them.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        // _id is declared INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out,
        // as insertItem does.
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY," +
                COL_TYP_ID + " INTEGER NOT NULL," +
                COL_CISLO_1 + " INTEGER NOT NULL," +
                COL_CISLO_2 + " INTEGER NOT NULL," +
                COL_CISLO_3 + " INTEGER NOT NULL," +
                COL_CISLO_4 + " INTEGER NOT NULL," +
                COL_CISLO_5 + " INTEGER NOT NULL," +
                COL_CISLO_6 + " INTEGER NOT NULL," +
                COL_CISLO_7 + " INTEGER NOT NULL," +
                COL_CISLO_8 + " INTEGER NOT NULL," +
                COL_CISLO_9 + " INTEGER NOT NULL," +
                COL_CISLO_10 + " INTEGER NOT NULL," +
                COL_ZISKANO + " INTEGER NOT NULL," +
                COL_ZISKANO_DATUM + " INTEGER NOT NULL," +
                COL_POZNAMKA + " TEXT NOT NULL," +
                COL_POZNAMKA_DATUM + " INTEGER NOT NULL," +
                COL_ZOLIK + " INTEGER NOT NULL," +
                COL_PREMIOVKA + " INTEGER NOT NULL" +
                ");");
    }

    /**
     * Finds the row of type idTypu whose Cislo1 to Cislo10 contain cislo, or returns null when
     * none does. Example: idTypu 3 and cislo 17 bind eleven arguments, "3" followed by "17" ten
     * times, one for each placeholder in order. If several rows match, only the first row of the
     * cursor becomes an item, and the query has no ORDER BY.
     */
    public static PostupkaItem getItem(SQLiteDatabase dbReadable, int idTypu, int cislo) {
        PostupkaItem itemWanted = null;

        Cursor result = dbReadable.rawQuery("SELECT * FROM " + TBL_NAME + " WHERE " +
                COL_TYP_ID + "=? AND (" + COL_CISLO_1 + "=? OR " + COL_CISLO_2 + "=? OR " + COL_CISLO_3 + "=? OR " +
                COL_CISLO_4 + "=? OR " + COL_CISLO_5 + "=? OR " + COL_CISLO_6 + "=? OR " + COL_CISLO_7 + "=? OR " +
                COL_CISLO_8 + "=? OR " + COL_CISLO_9 + "=? OR " + COL_CISLO_10 + "=?);", new String[]{
                String.valueOf(idTypu), String.valueOf(cislo), String.valueOf(cislo), String.valueOf(cislo), String.valueOf(cislo),
                String.valueOf(cislo), String.valueOf(cislo), String.valueOf(cislo), String.valueOf(cislo), String.valueOf(cislo),
                String.valueOf(cislo)});

        // Column indices are looked up once by name, which works because SELECT * returns every
        // schema column.
        if (result.getCount() > 0) {
            int cIdCol = result.getColumnIndex(COL_ID);
            int cTypCol = result.getColumnIndex(COL_TYP_ID);
            int cCislo1Col = result.getColumnIndex(COL_CISLO_1);
            int cCislo2Col = result.getColumnIndex(COL_CISLO_2);
            int cCislo3Col = result.getColumnIndex(COL_CISLO_3);
            int cCislo4Col = result.getColumnIndex(COL_CISLO_4);
            int cCislo5Col = result.getColumnIndex(COL_CISLO_5);
            int cCislo6Col = result.getColumnIndex(COL_CISLO_6);
            int cCislo7Col = result.getColumnIndex(COL_CISLO_7);
            int cCislo8Col = result.getColumnIndex(COL_CISLO_8);
            int cCislo9Col = result.getColumnIndex(COL_CISLO_9);
            int cCislo10Col = result.getColumnIndex(COL_CISLO_10);
            int cZiskanoCol = result.getColumnIndex(COL_ZISKANO);
            int cZiskanoDatumCol = result.getColumnIndex(COL_ZISKANO_DATUM);
            int cPoznamkaCol = result.getColumnIndex(COL_POZNAMKA);
            int cPoznamkaDatumCol = result.getColumnIndex(COL_POZNAMKA_DATUM);
            int cZolikCol = result.getColumnIndex(COL_ZOLIK);
            int cPremiovkaCol = result.getColumnIndex(COL_PREMIOVKA);

            if (result.moveToFirst()) {
                // The ten Cislo columns become the numbers array in the order Cislo1 to Cislo10,
                // and the argument order here follows the PostupkaItem constructor and must change
                // with it.
                itemWanted = new PostupkaItem(
                        result.getLong(cIdCol),
                        new int[] {
                                result.getInt(cCislo1Col),
                                result.getInt(cCislo2Col),
                                result.getInt(cCislo3Col),
                                result.getInt(cCislo4Col),
                                result.getInt(cCislo5Col),
                                result.getInt(cCislo6Col),
                                result.getInt(cCislo7Col),
                                result.getInt(cCislo8Col),
                                result.getInt(cCislo9Col),
                                result.getInt(cCislo10Col)
                        },
                        result.getInt(cTypCol),
                        result.getInt(cZiskanoCol),
                        result.getLong(cZiskanoDatumCol),
                        result.getString(cPoznamkaCol),
                        result.getLong(cPoznamkaDatumCol),
                        result.getInt(cZolikCol),
                        result.getInt(cPremiovkaCol)
                );
            }
        }
        // Reached on both the found and the not-found path, so the cursor is closed either way.
        result.close();

        return itemWanted;
    }

    /**
     * @param dbReadable connection
     * @return počet záznamů celé tabulky
     */
    public static int getPocetZaznamu(SQLiteDatabase dbReadable) {
        // -1 takes the no-filter branch of the overload below and counts every row.
        return getPocetZaznamu(dbReadable, -1);
    }

    /**
     * @param dbReadable connection
     * @param idTypu ID typu postupky nebo -1
     * @return počet záznamů
     */
    public static int getPocetZaznamu(SQLiteDatabase dbReadable, long idTypu) {
        Cursor result;
        int total = 0;
        String[] args = new String[] {String.valueOf(idTypu)};
        // COUNT over the primary key, which can't be null, equals the row count.
        String sql = "SELECT COUNT(" + TblPostupka.COL_ID + ") AS Pocet FROM " + TblPostupka.TBL_NAME;

        // Any negative id counts the whole table, and the argument array is dropped because that
        // SQL has no placeholder to bind.
        if (idTypu < 0) {
            args = null;
            sql += ";";
        } else {
            sql += " WHERE " + TblPostupka.COL_TYP_ID + "=?;";
        }

        result = dbReadable.rawQuery(sql, args);
        // COUNT without GROUP BY yields exactly one row, holding 0 for an empty table or an
        // unknown type.
        if (result.moveToFirst()) {
            total = result.getInt(0);
        }
        result.close();

        return total;
    }

    /**
     * Spočítá záznamy v tabulce rozdělené podle Ziskano, jestli jsou na postupce, mimo nebo vyřízené
     *
     * @param dbReadable connection
     * @param idTypu ID typu postupky
     * @return Pole - počet záznamů který je na postupce / mimo / vyřízené s daným typem postupky.
     */
    public static int[] getPocetZaznamuZiskano(SQLiteDatabase dbReadable, long idTypu) {
        Cursor result;
        // Index 0 counts Ziskano 1, index 1 counts Ziskano 0 and index 2 counts Ziskano 2, and a
        // state with no rows keeps its 0.
        int[] total = new int[] {0, 0, 0};
        String[] args = new String[] {String.valueOf(idTypu)};
        // Returns one row per distinct Ziskano value of the type, with the value in column 0 and
        // its count in column 1. Example: rows with Ziskano 0, 1, 1 and 2 give (0,1), (1,2) and
        // (2,1), which the switch maps to {2, 1, 1}.
        String sql = "SELECT " + TblPostupka.COL_ZISKANO + " AS " + TblPostupka.COL_ZISKANO + ", COUNT(" +
                TblPostupka.COL_ID + ") AS Pocet FROM " + TblPostupka.TBL_NAME + " WHERE " +
                TblPostupka.COL_TYP_ID + "=? GROUP BY " + TblPostupka.COL_ZISKANO + ";";

        result = dbReadable.rawQuery(sql, args);
        if (result.getCount() > 0) {
            while (result.moveToNext()) {
                int pocet = result.getInt(1);
                // Values other than 1, 0 and 2 match no case and are not counted anywhere.
                switch (result.getInt(0)) {
                    case 1:
                        total[0] = pocet;
                        break;
                    case 0:
                        total[1] = pocet;
                        break;
                    case 2:
                        total[2] = pocet;
                        break;
                }
            }
        }
        result.close();

        return total;
    }

    /**
     * @param dbReadable connection
     * @return vrátí všechny položky z tabulky
     */
    public static ArrayList<PostupkaItem> getPostupkaItems(SQLiteDatabase dbReadable) {
        // -1 returns items of every type.
        return getPostupkaItems(dbReadable, -1);
    }

    /**
     * @param dbReadable connection
     * @param idTypu ID typu postupky
     * @return vrátí všechny položky z tabulky ale jen daného typu
     */
    public static ArrayList<PostupkaItem> getPostupkaItems(SQLiteDatabase dbReadable, int idTypu) {
        ArrayList<PostupkaItem> items;
        Cursor result;
        String sql;
        String[] args = new String[] {String.valueOf(idTypu)};

        // A negative idTypu returns every row, and args becomes null because that SQL has no
        // placeholder.
        if (idTypu < 0) {
            sql = "SELECT * FROM " + TBL_NAME + ";";
            args = null;
        } else {
            sql = "SELECT * FROM " + TBL_NAME + " WHERE " + COL_TYP_ID + "=?;";
        }

        // The list is created before the query, so an empty table or an unmatched type returns an
        // empty list rather than null.
        items = new ArrayList<>();
        result = dbReadable.rawQuery(sql, args);

        if (result.getCount() > 0) {
            int cIdCol = result.getColumnIndex(COL_ID);
            int cTypCol = result.getColumnIndex(COL_TYP_ID);
            int cCislo1Col = result.getColumnIndex(COL_CISLO_1);
            int cCislo2Col = result.getColumnIndex(COL_CISLO_2);
            int cCislo3Col = result.getColumnIndex(COL_CISLO_3);
            int cCislo4Col = result.getColumnIndex(COL_CISLO_4);
            int cCislo5Col = result.getColumnIndex(COL_CISLO_5);
            int cCislo6Col = result.getColumnIndex(COL_CISLO_6);
            int cCislo7Col = result.getColumnIndex(COL_CISLO_7);
            int cCislo8Col = result.getColumnIndex(COL_CISLO_8);
            int cCislo9Col = result.getColumnIndex(COL_CISLO_9);
            int cCislo10Col = result.getColumnIndex(COL_CISLO_10);
            int cZiskanoCol = result.getColumnIndex(COL_ZISKANO);
            int cZiskanoDatumCol = result.getColumnIndex(COL_ZISKANO_DATUM);
            int cPoznamkaCol = result.getColumnIndex(COL_POZNAMKA);
            int cPoznamkaDatumCol = result.getColumnIndex(COL_POZNAMKA_DATUM);
            int cZolikCol = result.getColumnIndex(COL_ZOLIK);
            int cPremiovkaCol = result.getColumnIndex(COL_PREMIOVKA);

            // moveToNext starts from the position before the first row, so each row is visited
            // once.
            while (result.moveToNext()) {
                // Uses the same mapping as getItem: Cislo1 to Cislo10 in order, then the type,
                // Ziskano and its date, the note and its date, and the last two integer columns.
                items.add(new PostupkaItem(
                        result.getLong(cIdCol),
                        new int[] {
                                result.getInt(cCislo1Col),
                                result.getInt(cCislo2Col),
                                result.getInt(cCislo3Col),
                                result.getInt(cCislo4Col),
                                result.getInt(cCislo5Col),
                                result.getInt(cCislo6Col),
                                result.getInt(cCislo7Col),
                                result.getInt(cCislo8Col),
                                result.getInt(cCislo9Col),
                                result.getInt(cCislo10Col)
                        },
                        result.getInt(cTypCol),
                        result.getInt(cZiskanoCol),
                        result.getLong(cZiskanoDatumCol),
                        result.getString(cPoznamkaCol),
                        result.getLong(cPoznamkaDatumCol),
                        result.getInt(cZolikCol),
                        result.getInt(cPremiovkaCol)
                ));
            }

        }
        result.close();

        return items;
    }

    /**
     * @param db connection
     * @param item čím naplnit databázi
     * @return nové ID v db
     */
    public static long insertItem(SQLiteDatabase db, PostupkaItem item) {
        // _id is not put, so SQLite assigns the new id that insert returns; insert returns -1 when
        // the row is rejected, for example when a NOT NULL column such as the note receives null.
        ContentValues values = new ContentValues();

        // getCisla() must have at least ten elements, index 0 going to Cislo1 through index 9 to
        // Cislo10; a shorter array throws ArrayIndexOutOfBoundsException.
        values.put(TblPostupka.COL_CISLO_1, item.getCisla()[0]);
        values.put(TblPostupka.COL_CISLO_2, item.getCisla()[1]);
        values.put(TblPostupka.COL_CISLO_3, item.getCisla()[2]);
        values.put(TblPostupka.COL_CISLO_4, item.getCisla()[3]);
        values.put(TblPostupka.COL_CISLO_5, item.getCisla()[4]);
        values.put(TblPostupka.COL_CISLO_6, item.getCisla()[5]);
        values.put(TblPostupka.COL_CISLO_7, item.getCisla()[6]);
        values.put(TblPostupka.COL_CISLO_8, item.getCisla()[7]);
        values.put(TblPostupka.COL_CISLO_9, item.getCisla()[8]);
        values.put(TblPostupka.COL_CISLO_10, item.getCisla()[9]);
        values.put(TblPostupka.COL_TYP_ID, item.getTyp());
        values.put(TblPostupka.COL_ZISKANO, item.getZiskano());
        values.put(TblPostupka.COL_ZISKANO_DATUM, item.getZiskanoDatum());
        values.put(TblPostupka.COL_POZNAMKA, item.getPoznamka());
        values.put(TblPostupka.COL_POZNAMKA_DATUM, item.getPoznamkaDatum());
        values.put(TblPostupka.COL_ZOLIK, item.getZolik());
        values.put(TblPostupka.COL_PREMIOVKA, item.getPremiovka());

        return db.insert(TblPostupka.TBL_NAME, null, values);
    }
}
