/*
 * Keeps one stamp type's rows in the ZnamkaVyrocni SQLite table. createTable drops and recreates
 * the table, and lineToDb inserts one semicolon-separated record per call, with dates, position,
 * Okres, Oblast and Mesto ids, web links and an optional street. getSeznamPredmetu reads a
 * filtered, searched and sorted list joined with Sbirka and BylJsemZde; each item carries its
 * DatumOd and DatumDo, and getSeznamPredmetuView wraps the list as view items. Both detail lookups
 * share one private query that resolves the region ids to names and reads TypZnamky, then adds
 * images, sales places and any BylJsemZde record. Every query binds the constructor's typId.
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
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.PredmetVyrocniSimpleModel;
import cz.belralix.turistickeznamky.model.ProdejniMistoModel;
import cz.belralix.turistickeznamky.model.ZnamkaVyrocniModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

/*
 * Data z tabulky ZnamkaVyrocni
 */
public class Tbl2ZnamkaVyrocniBase extends Tbl2_abstract_base_predmet {
    public static final String TBL_NAME = "ZnamkaVyrocni";
    public static final String COL_DATUM_OD = "DatumOd";
    public static final String COL_DATUM_DO = "DatumDo";
    public static final String COL_PRODEJ = "Prodej";
    public static final String COL_OKRES = "OkresModel";
    public static final String COL_OBLAST = "OblastModel";
    public static final String COL_WWW = "WWW";
    public static final String COL_MESTO = "Mesto";
    public static final String COL_ULICE = "Ulice";

    public Tbl2ZnamkaVyrocniBase(SQLiteDatabase db, Context context, int typId) {
        // The typId given here is the type that each query in this class binds.
        super(db, context, typId, TBL_NAME, "znamkaVyrocni", R.string.aktualizace_db_znamky_vyrocni);
    }

    public static void createTable(SQLiteDatabase sqlDatabase) {
        // Any stored rows are lost, and the table is rebuilt empty for lineToDb.
        sqlDatabase.execSQL("DROP TABLE IF EXISTS ZnamkaVyrocni;");
        // OkresModel, OblastModel and Mesto hold ids of rows in Okres, Oblast and Mesto, which the
        // detail query turns into names. Uverejneno is an INTEGER that lineToDb fills from a date.
        sqlDatabase.execSQL("CREATE TABLE ZnamkaVyrocni ("
                + "_id INTEGER PRIMARY KEY,"
                + "TypId INTEGER NOT NULL,"
                + "Cislo INTEGER NOT NULL,"
                + "int_id INTEGER NOT NULL,"
                + "Nazev TEXT NOT NULL,"
                + "NazevLower TEXT NOT NULL,"
                + COL_DATUM_OD + " LONG NOT NULL,"
                + COL_DATUM_DO + " LONG NOT NULL,"
                + COL_PRODEJ + " TEXT NOT NULL,"
                + "Popis TEXT NOT NULL,"
                + "Lat DOUBLE NOT NULL,"
                + "Lng DOUBLE NOT NULL,"
                + COL_OKRES + " INTEGER NOT NULL,"
                + COL_OBLAST + " INTEGER NOT NULL,"
                + COL_MESTO + " INTEGER NOT NULL,"
                + COL_ULICE + " TEXT NOT NULL,"
                + "Uverejneno INTEGER NOT NULL,"
                + COL_WWW + " TEXT NOT NULL,"
                + "Link TEXT NOT NULL,"
                + "Zruseno BOOLEAN NOT NULL"
                + ");");
    }

    @Override
    public String[] getAllColumns() {
        // The names match CREATE TABLE, but Mesto and Ulice come last here rather than after
        // OblastModel.
        return new String[]{
                "_id",
                "TypId",
                "Cislo",
                "int_id",
                "Nazev",
                "NazevLower",
                COL_DATUM_OD,
                COL_DATUM_DO,
                COL_PRODEJ,
                "Popis",
                "Lat",
                "Lng",
                COL_OKRES,
                COL_OBLAST,
                "Uverejneno",
                COL_WWW,
                "Link",
                "Zruseno",
                COL_MESTO,
                COL_ULICE
        };
    }

    @Override
    public long lineToDb(String line) {
        // Fields by position: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 DatumOd, 5 DatumDo, 6 Prodej, 7
        // Popis, 8 Lat, 9 Lng, 10 Okres id, 11 Oblast id, 12 Uverejneno date, 13 WWW, 14 Link, 15
        // Mesto id, and an optional 16 Ulice. Fields 8 to 12 and 15 are read without a length
        // check, so a line needs at least sixteen fields or the call throws and inserts nothing.
        // String.split drops trailing empty fields, so an empty final Ulice leaves sixteen fields
        // and takes the empty fallback. Empty fields inside the line stay empty strings.
        String[] radka = line.split(";");
        ContentValues values = new ContentValues();
        values.put("_id", Integer.parseInt(radka[0]));
        values.put("TypId", Integer.parseInt(radka[1]));
        values.put("Cislo", Integer.parseInt(radka[2]));
        values.put("int_id", Integer.parseInt(radka[2]));
        values.put("Nazev", nahradZastupneZnaky(radka[3]));
        // The name is stored as shown and again in the search form from retezecProVyhledavani.
        values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(radka[3])));
        values.put(COL_DATUM_OD, Utils.datumNaLong(radka[4]));
        values.put(COL_DATUM_DO, Utils.datumNaLong(radka[5]));
        values.put(COL_PRODEJ, (radka.length < 7) ? "" : nahradZastupneZnaky(radka[6]));
        values.put("Popis", (radka.length < 8) ? "" : nahradZastupneZnaky(radka[7]));
        // Double.parseDouble ignores locale, so coordinates must use a dot as the decimal
        // separator. A malformed value throws NumberFormatException before the insert.
        values.put("Lat", Double.parseDouble(radka[8]));
        values.put("Lng", Double.parseDouble(radka[9]));
        values.put(COL_OKRES, Integer.parseInt(radka[10]));
        values.put(COL_OBLAST, Integer.parseInt(radka[11]));
        // The publication date goes through Utils.datumNaLong into the INTEGER column Uverejneno.
        values.put("Uverejneno", Utils.datumNaLong(radka[12]));
        values.put(COL_WWW, (radka.length < 14) ? "" : nahradZastupneZnaky(radka[13]));
        values.put("Link", (radka.length < 15) ? "" : nahradZastupneZnaky(radka[14]));
        // Zruseno is written as 0 here. The detail query reads it back and treats any value above
        // 0 as cancelled.
        values.put("Zruseno", 0);
        values.put(COL_MESTO, Integer.parseInt(radka[15]));
        values.put(COL_ULICE, radka.length >= 17 ? nahradZastupneZnaky(radka[16]) : "");

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a
        // duplicate _id.
        return db.insert(TBL_NAME, null, values);
    }

    @Override
    public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String hledany, Location location) {
        ArrayList<PredmetSimpleModel> seznam = new ArrayList<>();
        // The single bound value is typId, for the zv.TypId=? placeholder that starts the WHERE
        // clause built below.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(typId);
        String sortDir;
        String filter = SeznamFiltersHelper.getFilterSbirka(context, typId);
        String filterHod = SeznamFiltersHelper.getFilterHodnoceni(context, typId);
        String columnOrder = SeznamFiltersHelper.getOrderByColumn(context, typId);
        // Only a distance ordering falls back to Cislo here. DatumOd and DatumDo are selected
        // columns, so ordering by either one stays as saved.
        if (columnOrder.equals("Vzdalenost")) columnOrder = "Cislo";
        // The collection and rating filters use the alias sb, which must match the Sbirka join
        // alias in the query.
        filter = sbirkaFilterToWhere("zv.TypId=? ", "sb", filter);
        filter = hodnoceniFilterToWhere(filter, "sb", filterHod);
        if (SeznamFiltersHelper.getOrderDesc(context, typId)) {
            sortDir = "DESC";
        } else {
            sortDir = "ASC";
        }

        // The search conditions target alias zv. The filter must end with a space, because ORDER
        // BY is appended directly after it.
        filter = createSearch(filter, hledany, "zv");
        Cursor cursor = db.rawQuery(
                "SELECT"
                        + " zv._id AS _id,"
                        + " zv.TypId AS TypId,"
                        + " zv.Cislo AS Cislo,"
                        + " zv.Nazev AS Nazev,"
                        + " zv." + COL_DATUM_OD + " AS DatumOd,"
                        + " zv." + COL_DATUM_DO + " AS DatumDo,"
                        + " sb.Ziskano AS Ziskano,"
                        + " sb.ZiskanoDatum AS ZiskanoDatum,"
                        + " sb.Poznamka AS ZiskanoPoznamka,"
                        + " sb.PoznamkaDatum AS ZiskanoPoznamkaDatum,"
                        + " sb.MojeHodnoceni AS MojeHodnoceni,"
                        + " bjz._id AS Dukaz"
                        + " FROM " + TBL_NAME + " AS zv"
                        + " LEFT JOIN Sbirka AS sb ON zv.Cislo = sb.Cislo" +
                        " AND sb.Typ=zv.TypId"
                        + " LEFT JOIN BylJsemZde AS bjz ON zv.Cislo=bjz.Cislo" +
                        " AND zv.TypId=bjz.Typ"
                        + " WHERE " + filter
                        + "ORDER BY " + columnOrder + " COLLATE LOCALIZED " + sortDir + ";", selectionArgs);
        // Items are added in ORDER BY order. No matching rows gives an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Indexes: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 DatumOd, 5 DatumDo, 6 Ziskano
                // through 10 MojeHodnoceni, 11 Dukaz. The dates are read first in the SELECT but
                // passed last. A null Ziskano becomes NEZISKANO, and a non-null Dukaz marks a
                // BylJsemZde match. Each joined row becomes one item, so duplicate Sbirka or
                // BylJsemZde matches repeat a stamp.
                PredmetVyrocniSimpleModel item
                        = new PredmetVyrocniSimpleModel(
                        cursor.getLong(0), //id
                        cursor.getLong(1), //typid
                        cursor.getInt(2), //cislo
                        cursor.getInt(2), //cislo
                        cursor.getString(3), //nazev
                        cursor.isNull(6) ? PredmetBaseModel.NEZISKANO : cursor.getInt(6), //je zisk
                        cursor.getLong(7), //datum zisku
                        cursor.getString(8), //poznamka
                        cursor.getLong(9), //datum poznamky
                        cursor.getFloat(10), //moje hodnoceni
                        false, //zruseno
                        !cursor.isNull(11), //je dukaz
                        0, //latitude
                        0, //longitude
                        cursor.getLong(4), //datum od
                        cursor.getLong(5) //datum do
                );
                seznam.add(item);
            }
        }
        cursor.close();

        return seznam;
    }

    @Override
    public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment fragment, String hledany, Location location) {
        ArrayList<SimpleViewPredmet> seznam = new ArrayList<>();
        ArrayList<PredmetSimpleModel> znamky = getSeznamPredmetu(hledany, location);
        for (PredmetSimpleModel znamka : znamky) {
            // The list holds PredmetVyrocniSimpleModel objects typed as their base class, and each
            // is wrapped in query order.
            seznam.add(new SimpleViewPredmetVyrocni(fragment, znamka));
        }
        return seznam;
    }

    @Override
    public int[] getSortByResIds() {
        // Five sort choices, including sort_by_konani_akce. Distance is not offered, which matches
        // the Cislo fallback in getSeznamPredmetu.
        return new int[]{R.id.sort_by_cislo,
                R.id.sort_by_nazev,
                R.id.sort_by_konani_akce,
                R.id.sort_by_datum_ziskani,
                R.id.sort_by_hodnoceni};
    }

    @Override
    public ZnamkaVyrocniModel getPredmetDetail(long id) {
        return getPredmetDetail("_id", id);
    }

    @Override
    public ZnamkaVyrocniModel getPredmetDetailZCisla(int cislo) {
        // Looks up by stamp number within this type. The int widens to long for the shared query.
        return getPredmetDetail("Cislo", cislo);
    }

    private ZnamkaVyrocniModel getPredmetDetail(String colName, long id) {
        // colName is concatenated into the SQL, so it must be a zv column; the callers pass only
        // _id or Cislo. tz._id=? binds typId, so rows of other types never match.
        String proHledani = " WHERE zv." + colName + "=? AND tz._id=? ";
        // The Okres, Oblast and Mesto joins are LEFT, so an id with no matching row still returns
        // the stamp, with a null name in that column. Only TypZnamky is an INNER JOIN, and a
        // missing type row yields no result.
        String sql = "SELECT"
                + " zv._id AS _id,"
                + " zv.TypId AS TypId,"
                + " zv.Cislo AS Cislo,"
                + " zv.Nazev AS Nazev,"
                + " zv." + COL_DATUM_OD + " AS DatumOd,"
                + " zv." + COL_DATUM_DO + " AS DatumDo,"
                + " zv." + COL_PRODEJ + " AS Prodej,"
                + " 0 AS TypNazev," //resi se pozdeji
                + " sb.Ziskano AS Ziskano,"
                + " sb.ZiskanoDatum AS ZiskanoDatum,"
                + " sb.Poznamka AS ZiskanoPoznamka,"
                + " sb.PoznamkaDatum AS ZiskanoPoznamkaDatum,"
                + " sb.MojeHodnoceni AS MojeHodnoceni,"
                + " tz.ObrCesta AS ObrazekCesta," //resi se pozdeji
                + " zv.Popis AS Popis,"
                + " bjz._id AS Dukaz,"
                + " zv.Lat AS Latitude,"
                + " zv.Lng AS Longitude,"
                + " zv.Uverejneno AS Uverejneno,"
                + " zv." + COL_WWW + " AS WWW,"
                + " zv.Link AS Link,"
                + " ok.Nazev AS OkresModel,"
                + " ob.Nazev AS OblastModel,"
                + " me.Nazev AS Mesto,"
                + " zv." + COL_ULICE + " AS Ulice,"
                + " zv.Zruseno AS Zruseno,"
                + " tz.WebItem AS WebItem,"
                + " tz.WebCountryId AS CountryId"
                + " FROM " + TBL_NAME + " AS zv"
                + " LEFT JOIN Sbirka AS sb ON zv.Cislo=sb.Cislo"
                + " AND zv.TypId=sb.Typ"
                + " LEFT JOIN BylJsemZde AS bjz ON zv.Cislo=bjz.Cislo"
                + " AND zv.TypId=bjz.Typ"
                + " LEFT JOIN Okres AS ok ON zv." + COL_OKRES + " = ok._id"
                + " LEFT JOIN Oblast AS ob ON zv." + COL_OBLAST + " = ob._id"
                + " LEFT JOIN Mesto AS me ON zv." + COL_MESTO + " = me._id"
                + " INNER JOIN TypZnamky AS tz ON tz._id=zv.TypId"
                + proHledani + ";";

        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(id);
        selectionArgs[1] = String.valueOf(typId);
        // The getters below read by index: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 DatumOd, 5 DatumDo,
        // 6 Prodej, 7 the placeholder TypNazev, 8 Ziskano through 12 MojeHodnoceni, 13
        // ObrazekCesta, 14 Popis, 15 Dukaz, 16 and 17 coordinates, 18 Uverejneno, 19 WWW, 20 Link,
        // 21 through 23 the Okres, Oblast and Mesto names, 24 Ulice, 25 Zruseno, 26 WebItem, 27
        // CountryId.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Only the first row is used, even if the joins produce several.
        if (cursor.moveToFirst()) {
            // A Zruseno of 1 gives true and 0 gives false. The constructor takes link before www,
            // so index 20 is passed before 19.
            ZnamkaVyrocniModel znamka = new ZnamkaVyrocniModel(
                    cursor.getLong(0), //id
                    cursor.getLong(1), //typid
                    cursor.getInt(2), //cislo
                    cursor.getInt(2), //cislo
                    cursor.getString(3), //nazev
                    cursor.isNull(8) ? PredmetBaseModel.NEZISKANO : cursor.getInt(8), //je zisk
                    cursor.getLong(9), //datum zisku
                    cursor.getString(10), //poznamka
                    cursor.getLong(11), //datum poznamky
                    cursor.getFloat(12), //moje hodnoceni
                    cursor.getInt(25) > 0, //zruseno
                    !cursor.isNull(15), //je dukaz
                    cursor.getDouble(16), //latitude
                    cursor.getDouble(17), //longitude
                    cursor.getString(14),//popis
                    cursor.getString(20), //link
                    cursor.getString(19), //www
                    cursor.getLong(18), //uverejneno
                    cursor.getString(21), //okres
                    cursor.getString(22), //oblast
                    cursor.getString(23), //mesto
                    cursor.getString(24), //ulice
                    cursor.getLong(4), //datum od
                    cursor.getLong(5) //datum do
            );
            // The type name comes from TblTypZnamky through WebItem and CountryId. The placeholder
            // column 7 is never read.
            String typNazev = TblTypZnamky.getNazev(context, cursor.getInt(26), cursor.getInt(27));
            znamka.setTypNazev(typNazev);
            znamka.setTypImagesDir(cursor.getString(13));
            // Prodej is read before the cursor closes, because the image, sales-place and record
            // lookups below run their own queries.
            String prodejMista = cursor.getString(6); //mista prodeje - ze samotneho zaznamu
            cursor.close();
            znamka.setObrazky(new Tbl2Obrazek(db).getObrazkyPredmetu(typId, znamka.getId()));
            // Sales places stored for this type and number come first. A non-empty Prodej text is
            // appended after them as one more place with id 0. For example, two stored places plus
            // a Prodej text give a list of three, and no stored places with empty Prodej give an
            // empty list.
            ArrayList<ProdejniMistoModel> prodejniMista = new Tbl2ProdejniMistoBase(db).getProdejniMistaPredmetu(typId, znamka.getCislo());
            if (prodejMista != null && !prodejMista.equals("")) {
                prodejniMista.add(new ProdejniMistoModel(0, "", "", "", prodejMista, 0, 0, false));
            }
            znamka.setProdejniMista(prodejniMista);
            if (znamka.isDukaz()) {
                // Fetched only when the join found a record, using the type and the stamp's
                // linking number.
                znamka.setBjzItem(TblBjz.getItem(db, typId, znamka.getCisloPropojeni()));
            }

            return znamka;
        }
        //je ok - neni nalezeno
        cursor.close();
        return null;
    }

}
