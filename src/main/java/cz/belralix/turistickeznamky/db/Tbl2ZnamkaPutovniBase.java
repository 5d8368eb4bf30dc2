/*
 * Imports one kind of collectible item into its own SQLite table and reads it back, limited to the
 * typId given to the constructor. Rows carry an extra CisloUmisteni column. Cislo is the key that
 * joins rows to Sbirka and BylJsemZde, and lineToDb also copies it into int_id. getPredmetDetail
 * returns a ZnamkaPutovniModel with images and the proof record. getSeznamPredmetu returns a
 * filtered, ordered list, which getSeznamPredmetuView wraps for display.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SeznamFiltersHelper;
import cz.belralix.turistickeznamky.ZnamkySeznamFragment;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.ZnamkaPutovniModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

/**
 * Datový model pro putovní turistické známky
 */
public class Tbl2ZnamkaPutovniBase extends Tbl2_abstract_base_predmet {
    public static final String TBL_NAME = "ZnamkaPutovni";
    /**
     * The single name used in the DDL, the column list, the detail query and the insert, so all
     * four stay in step.
     */
    public static final String COL_CISLO_UMISTENI = "CisloUmisteni";

    public Tbl2ZnamkaPutovniBase(SQLiteDatabase database, Context context, int typId) {
        super(database, context, typId, TBL_NAME, "znamkaPutovni", R.string.aktualizace_db_znamky_putovni);
    }

    public static void createTable(SQLiteDatabase database) {
        // Drops any existing table first, so each call deletes every imported row.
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
            + "Zruseno BOOLEAN NOT NULL,"
            + COL_CISLO_UMISTENI + " INTEGER NOT NULL"
            + ");");
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{
            "_id", "TypId", "Cislo", "int_id",
            "Nazev", "NazevLower", "Popis",
            "Lat", "Lng", "Uverejneno",
            "Link", "Zruseno", COL_CISLO_UMISTENI
        };
    }

    // Získání detailu známky
    @Override
    public ZnamkaPutovniModel getPredmetDetail(long id) {
        return getPredmetDetail("_id", id);
    }

    // Získání detailu známky
    @Override
    public ZnamkaPutovniModel getPredmetDetailZCisla(int cislo) {
        // Matches on Cislo. This gives the same result as int_id, because lineToDb stores the same
        // number in both.
        return getPredmetDetail("Cislo", cislo);
    }

    // Získání detailu známky
    private ZnamkaPutovniModel getPredmetDetail(String idName, long id) {
        ZnamkaPutovniModel newItem;
        String[] selectionArgs = {String.valueOf(id), String.valueOf(typId)};

        String sqlGet = "SELECT p._id AS _id, " +
            "p.TypId AS TypId, " +
            "p.Cislo AS Cislo, " +
            "p." + COL_CISLO_UMISTENI + " AS " + COL_CISLO_UMISTENI + ", " +
            "p.Nazev AS Nazev, " +
            "p.Popis AS Popis, " +
            "0 AS TypNazev, " +
            "sb.Ziskano AS Ziskano, " +
            "sb.ZiskanoDatum AS ZiskanoDatum, " +
            "sb.Poznamka AS ZiskanoPoznamka, " +
            "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, " +
            "sb.MojeHodnoceni AS MojeHodnoceni, " +
            "t.ObrCesta AS ObrazekCesta, " +
            "bjz._id AS Dukaz, " +
            "t.WebItem AS WebItem, " +
            "t.WebCountryId AS CountryId " +
            "FROM " + TBL_NAME + " AS p " +

            "LEFT JOIN Sbirka AS sb " +
            "ON p.Cislo=sb.Cislo " +
            "AND p.TypId=sb.Typ " +

            "LEFT JOIN BylJsemZde AS bjz " +
            "ON p.Cislo=bjz.Cislo " +
            "AND p.TypId=bjz.Typ " +

            "INNER JOIN TypZnamky AS t " +
            "ON t._id=p.TypId " +

            "WHERE p." + idName + "=? AND t._id=? " +
            ";";

        Cursor cursor = db.rawQuery(sqlGet, selectionArgs);

        // Only the first row is used. Indexes follow the SELECT list: 3 is CisloUmisteni, 5 is
        // Popis and 13 is Dukaz.
        if (cursor.moveToFirst()) {
            // Nový záznam
            newItem = new ZnamkaPutovniModel(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2),
                cursor.getInt(2),
                cursor.getString(4),
                (cursor.isNull(7) ? PredmetBaseModel.NEZISKANO:cursor.getInt(7)),
                cursor.getLong(8),
                cursor.getString(9),
                cursor.getLong(10),
                cursor.getFloat(11),
                false, !cursor.isNull(13),
                0.0, 0.0,
                cursor.getString(5),
                "",
                "",
                0L,
                cursor.getInt(3)
            );

            // The type name is built from WebItem (index 14) and CountryId (index 15).
            newItem.setTypNazev(
                TblTypZnamky.getNazev(context, cursor.getInt(14), cursor.getInt(15))
            );
            newItem.setTypImagesDir(cursor.getString(12));
        } else {
            newItem = null;
        }
        // The cursor is closed before the image and proof queries run.
        cursor.close();

        if (newItem != null) {
            // Only images and the proof record are added here. No sale points are loaded for this
            // table.
            newItem.setObrazky((new Tbl2Obrazek(db)).getObrazkyPredmetu(typId, newItem.getId()));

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

        // No distance or end-date column is selected, so these sort choices fall back to Cislo.
        if (orderBy.equals("Vzdalenost")
            || orderBy.equals("DatumDo")) {
            orderBy = "Cislo";
        }

        // TypId is the only bound argument. The filters add conditions on sb, and the search adds
        // them on p.
        String where = "p.TypId=? ";
        where = sbirkaFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
        where = hodnoceniFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
        where = createSearch(where, vyhledavanyRetezec, "p");

        String sqlGet = "SELECT p._id AS _id, " +
            "p.TypId AS TypId, " +
            "p.Cislo AS Cislo, " +
            "p.Nazev AS Nazev, " +
            "sb.Ziskano AS Ziskano, " +
            "sb.ZiskanoDatum AS ZiskanoDatum, " +
            "sb.Poznamka AS ZiskanoPoznamka, " +
            "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, " +
            "sb.MojeHodnoceni AS MojeHodnoceni, " +
            "bjz._id AS Dukaz " +

            "FROM " + TBL_NAME + " AS p " +

            "LEFT JOIN Sbirka AS sb " +
            "ON p.Cislo = sb.Cislo " +
            "AND p.TypId=sb.Typ " +
            "LEFT JOIN BylJsemZde AS bjz " +
            "ON p.Cislo=bjz.Cislo " +
            "AND p.TypId=bjz.Typ " +

            "WHERE "+where+"ORDER BY "+ orderBy +" COLLATE LOCALIZED " + ((orderDesc)?"DESC":"ASC") +";";


        Cursor cursor = db.rawQuery(sqlGet, selectionArgs);

        // Every row is read once from before the first row. An empty result returns an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Nový záznam
                newItem = new PredmetSimpleModel(
                    cursor.getLong(0),  // id
                    cursor.getLong(1),  // typ id
                    cursor.getInt(2),         // cislo propojeni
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
        // Only four sort options are offered, with neither distance nor end date among them.
        return new int[]{
            R.id.sort_by_cislo,
            R.id.sort_by_nazev,
            R.id.sort_by_datum_ziskani,
            R.id.sort_by_hodnoceni
        };
    }

    @Override
    public long lineToDb(String line) {
        // Fields are 0 _id, 1 TypId, 2 Cislo, 3 CisloUmisteni, 4 name and 5 description, and any
        // further fields are ignored. For example, "7;3;15;2;Name;Text" stores Cislo 15, int_id 15
        // and CisloUmisteni 2. Non-numeric numbers throw NumberFormatException.
        String[] polozky = line.split(";");
        ContentValues values = new ContentValues();

        values.put("_id", Integer.parseInt(polozky[0]));
        values.put("TypId", Integer.parseInt(polozky[1]));
        values.put("Cislo", Integer.parseInt(polozky[2]));
        values.put("int_id", Integer.parseInt(polozky[2]));
        values.put("Nazev", nahradZastupneZnaky(polozky[4]));
        values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(polozky[4])));
        values.put("Popis", nahradZastupneZnaky(polozky[5]));
        values.put("Lat", 0);
        values.put("Lng", 0);
        // The line carries no date or link, so these get fixed empty values to satisfy NOT NULL.
        values.put("Uverejneno", 0);
        values.put("Link", "");
        values.put("Zruseno", 0);
        values.put(COL_CISLO_UMISTENI, Integer.parseInt(polozky[3]));

        // Returns the new row id, or -1 if SQLiteDatabase.insert fails, for example on a duplicate
        // _id.
        return db.insert(TBL_NAME, null, values);
    }
}
