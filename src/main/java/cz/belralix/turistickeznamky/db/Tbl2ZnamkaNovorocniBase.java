/*
 * Imports one kind of collectible item into its own SQLite table and reads it back, always limited
 * to the typId given to the constructor. lineToDb turns one semicolon-separated line into a row,
 * and createTable must run before it. Queries join each row to Sbirka (collection state) and
 * BylJsemZde (proof records) on int_id and TypId, so int_id, not Cislo, is the linking key.
 * getPredmetDetail builds one full model and adds images, sale points and the proof record.
 * getSeznamPredmetu builds a filtered, ordered list, and getSeznamPredmetuView wraps that list for
 * display.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SeznamFiltersHelper;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkySeznamFragment;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

/**
 * Datový model pro novoroční turistické známky
 */
public class Tbl2ZnamkaNovorocniBase extends Tbl2_abstract_base_predmet {
    public static final String TBL_NAME = "ZnamkaNovorocni";

    public Tbl2ZnamkaNovorocniBase(SQLiteDatabase database, Context context, int typId) {
        super(database, context, typId, TBL_NAME, "znamkaNovorocni", R.string.aktualizace_db_znamky_novorocni);
    }

    /**
     * Drops any existing table first, so calling this again deletes every imported row. Lat and
     * Lng are required columns, although lineToDb always stores 0 in them.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        database.execSQL("CREATE TABLE "
                + TBL_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "TypId INTEGER NOT NULL,"
                + "Cislo INTEGER NOT NULL,"
                + "int_id INTEGER NOT NULL,"
                + "Nazev TEXT NOT NULL,"
                + "NazevLower TEXT NOT NULL,"
                + "Popis TEXT NOT NULL,"
                + "Lat DOUBLE NOT NULL,"
                + "Lng DOUBLE NOT NULL,"
                + "Uverejneno INTEGER NOT NULL,"
                + "Link TEXT NOT NULL,"
                + "Zruseno BOOLEAN NOT NULL"
                + ");");
    }

    @Override
    public String[] getAllColumns() {
        // Keep this order in step with the CREATE TABLE statement.
        return new String[]{
                "_id", "TypId", "Cislo", "int_id",
                "Nazev", "NazevLower", "Popis",
                "Lat", "Lng", "Uverejneno",
                "Link", "Zruseno"
        };
    }

    @Override
    public int getPocetZaznamu(int ziskano) {
        // Passes int_id as the key column, the same column this class's queries join to Sbirka on.
        return getPocetZaznamu(ziskano, "int_id");
    }

    // Získání detailu známky
    @Override
    public PredmetModel getPredmetDetail(long id) {
        return getPredmetDetail("_id", id);
    }

    // Získání detailu známky
    @Override
    public PredmetModel getPredmetDetailZCisla(int cislo) {
        // The argument is matched against int_id. For rows imported from lines with fewer than
        // eight fields, int_id equals Cislo.
        return getPredmetDetail("int_id", cislo);
    }

    // Získání detailu známky
    private PredmetModel getPredmetDetail(String idName, long id) {
        PredmetModel newItem;
        // The order matches the placeholders: the id or number first, then typId.
        String[] selectionArgs = {String.valueOf(id), String.valueOf(typId)};

        String sqlGet = "SELECT p._id AS _id, " +
                "p.TypId AS TypId, " +
                "p.Cislo AS Cislo, " +
                "p.Nazev AS Nazev, " +
                "0 AS TypNazev, " +
                "sb.Ziskano AS Ziskano, " +
                "sb.ZiskanoDatum AS ZiskanoDatum, " +
                "sb.Poznamka AS ZiskanoPoznamka, " +
                "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, " +
                "sb.MojeHodnoceni AS MojeHodnoceni, " +
                "t.ObrCesta AS ObrazekCesta, " +
                "bjz._id AS Dukaz, " +
                "p.Popis AS Popis, " +
                "p.Uverejneno AS Uverejneno, " +
                "p.Link AS Link, " +
                "t.WebItem AS WebItem, " +
                "t.WebCountryId AS CountryId, " +
                "p.int_id AS int_id " +
                "FROM " + TBL_NAME + " AS p " +

                "LEFT JOIN Sbirka AS sb " +
                "ON p.int_id=sb.Cislo " +
                "AND p.TypId=sb.Typ " +

                "LEFT JOIN BylJsemZde AS bjz " +
                "ON p.int_id=bjz.Cislo " +
                "AND p.TypId=bjz.Typ " +

                "INNER JOIN TypZnamky AS t " +
                "ON t._id=p.TypId " +

                "WHERE p." + idName + "=? AND t._id=? " +
                ";";

        Cursor cursor = db.rawQuery(sqlGet, selectionArgs);

        // Only the first row is read. Indexes follow the SELECT list, for example 17 is int_id and
        // 11 is Dukaz.
        if (cursor.moveToFirst()) {
            // Nový záznam
            newItem = new PredmetModel(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getInt(17),
                    cursor.getInt(2),
                    cursor.getString(3),
                    (cursor.isNull(5) ? PredmetBaseModel.NEZISKANO:cursor.getInt(5)),
                    cursor.getLong(6),
                    cursor.getString(7),
                    cursor.getLong(8),
                    cursor.getFloat(9),
                    false, !cursor.isNull(11),
                    0.0, 0.0,
                    cursor.getString(12),
                    cursor.getString(14),
                    "",
                    cursor.getLong(13),
                    "",
                    "",
                    "",
                    ""
            );

            // The type name is built from WebItem (index 15) and CountryId (index 16).
            newItem.setTypNazev(
                    TblTypZnamky.getNazev(context, cursor.getInt(15), cursor.getInt(16))
            );
            newItem.setTypImagesDir(cursor.getString(10));
        } else {
            newItem = null;
        }
        // The cursor is closed before the follow-up queries below open their own.
        cursor.close();

        if (newItem != null) {
            // Images are looked up by _id, sale points by Cislo, and the proof record by
            // getCisloPropojeni, which is only fetched when a BylJsemZde row was joined.
            newItem.setObrazky((new Tbl2Obrazek(db)).getObrazkyPredmetu(typId, newItem.getId()));
            newItem.setProdejniMista((new Tbl2ProdejniMistoBase(db)).getProdejniMistaPredmetu(typId, newItem.getCislo()));

            if (newItem.isDukaz()) {
                newItem.setBjzItem(TblBjz.getItem(db, typId, newItem.getCisloPropojeni()));
            }
        }

        return newItem;
    }

    @Override
    public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String vyhledavanyRetezec, Location mojeUmisteni)
    {
        PredmetSimpleModel newItem;
        ArrayList<PredmetSimpleModel> seznam = new ArrayList<>();
        String[] selectionArgs = { String.valueOf(typId) };

        String orderBy = SeznamFiltersHelper.getOrderByColumn(context, typId);
        boolean orderDesc = SeznamFiltersHelper.getOrderDesc(context, typId);

        // The query selects no distance or end-date column, so these two sort choices fall back to
        // Cislo.
        if (orderBy.equals("Vzdalenost")
            || orderBy.equals("DatumDo")) {
            orderBy = "Cislo";
        }

        // TypId is the only bound argument. The filter helpers add conditions on the sb alias, and
        // the search adds them on p.
        String where = "p.TypId=? ";
        where = sbirkaFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
        where = hodnoceniFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
        where = createSearch(where, vyhledavanyRetezec, "p");

        // orderBy and the direction are pasted in as text. For example, sorting by Nazev
        // descending ends the query with "ORDER BY Nazev COLLATE LOCALIZED DESC", using Android's
        // locale-aware collation.
        String sqlGet = "SELECT p._id AS _id, " +
                "p.TypId AS TypId, " +
                "p.Cislo AS Cislo, " +
                "p.Nazev AS Nazev, " +
                "sb.Ziskano AS Ziskano, " +
                "sb.ZiskanoDatum AS ZiskanoDatum, " +
                "sb.Poznamka AS ZiskanoPoznamka, " +
                "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, " +
                "sb.MojeHodnoceni AS MojeHodnoceni, " +
                "bjz._id AS Dukaz, " +
                "p.int_id AS int_id " +

                "FROM " + TBL_NAME + " AS p " +

                "LEFT JOIN Sbirka AS sb " +
                "ON p.int_id = sb.Cislo " +
                "AND p.TypId=sb.Typ " +

                "LEFT JOIN BylJsemZde AS bjz " +
                "ON p.int_id=bjz.Cislo " +
                "AND p.TypId=bjz.Typ " +

                "WHERE "+where+"ORDER BY "+ orderBy +" COLLATE LOCALIZED " + ((orderDesc)?"DESC":"ASC") +";";


        Cursor cursor = db.rawQuery(sqlGet, selectionArgs);

        // moveToNext starts before the first row, so each row is read once. An empty result
        // returns an empty list, never null.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Nový záznam
                newItem = new PredmetSimpleModel(
                        cursor.getLong(0),  // id
                        cursor.getLong(1),  // typ id
                        cursor.getInt(10),         // cislo propojeni
                        cursor.getInt(2),   // cislo
                        cursor.getString(3),    // nazev
                        (cursor.isNull(4)?PredmetBaseModel.NEZISKANO:cursor.getInt(4)),   // ziskano
                        cursor.getLong(5),  // ziskano datum
                        cursor.getString(6),    // poznamka
                        cursor.getLong(7),  // poznamka datum
                        cursor.getFloat(8), // hodnoceni
                        false,
                        !cursor.isNull(9),   // dukaz
                        0.0,  // lat
                        0.0   // lng
                );

                seznam.add(newItem);
            }
        }
        cursor.close();

        return seznam;
    }

    @Override
    public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment fragment, String vyhledavanyRetezec, Location mojeUmisteni) {
        // Each item is wrapped in SimpleViewPredmetVyrocni, keeping the query's order.
        ArrayList<SimpleViewPredmet> seznam = new ArrayList<>();
        ArrayList<PredmetSimpleModel> predmety = getSeznamPredmetu(vyhledavanyRetezec, mojeUmisteni);

        SimpleViewPredmetVyrocni newItem;
        for (PredmetSimpleModel predmet:predmety) {
            newItem = new SimpleViewPredmetVyrocni(fragment, predmet);
            seznam.add(newItem);
        }

        return seznam;
    }

    @Override
    public int[] getSortByResIds() {
        // Only four sort options are offered. Neither distance nor end date is among them, which
        // matches the fallback in getSeznamPredmetu.
        return new int[]{
            R.id.sort_by_cislo,
            R.id.sort_by_nazev,
            R.id.sort_by_datum_ziskani,
            R.id.sort_by_hodnoceni
        };
    }

    @Override
    public long lineToDb(String line) {
        // Fields are 0 _id, 1 TypId, 2 Cislo, 3 name, 4 description, 5 published date, 6 optional
        // Link and 7 optional int_id. String.split drops trailing empty fields, so an empty last
        // field counts as absent. Non-numeric ids throw NumberFormatException.
        String[] polozky = line.split(";");
        ContentValues values = new ContentValues();

        values.put("_id", Integer.parseInt(polozky[0]));
        values.put("TypId", Integer.parseInt(polozky[1]));
        values.put("Cislo", Integer.parseInt(polozky[2]));
        // For example, "5;12;3;Name;Text;date" has six fields, so int_id becomes 3, copied from
        // Cislo, and Link becomes "".
        values.put("int_id", Integer.parseInt((polozky.length < 8)?polozky[2]:polozky[7]));
        values.put("Nazev", nahradZastupneZnaky(polozky[3]));
        values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(polozky[3])));
        values.put("Popis", nahradZastupneZnaky(polozky[4]));
        values.put("Lat", 0);
        values.put("Lng", 0);
        // The date text is converted to a long by Utils.datumNaLong.
        values.put("Uverejneno", Utils.datumNaLong(polozky[5]));
        values.put("Link", (polozky.length < 7) ? "" : nahradZastupneZnaky(polozky[6]));
        values.put("Zruseno", 0);

        // Returns the new row id, or -1 if SQLiteDatabase.insert fails, for example on a duplicate
        // _id.
        return db.insert(TBL_NAME, null, values);
    }
}
