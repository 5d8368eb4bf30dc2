/*
 * Keeps one stamp type's rows in the ZnamkaSportovni SQLite table. createTable drops and recreates
 * the table, and lineToDb inserts one semicolon-separated record per call. getSeznamPredmetu reads
 * a filtered, searched and sorted list, left-joined with the collection table Sbirka and with
 * BylJsemZde, and getSeznamPredmetuView wraps that list as view items for a fragment. Both detail
 * lookups share one private query that also joins TypZnamky, then closes its cursor before
 * fetching images and any BylJsemZde record. Every query binds the typId given to the constructor.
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
import cz.belralix.turistickeznamky.model.ProdejniMistoModel;
import cz.belralix.turistickeznamky.model.ZnamkaVyrocniModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

public class Tbl2ZnamkaSportovniBase extends Tbl2_abstract_base_predmet {
    public static final String TBL_NAME = "ZnamkaSportovni";
    public static final String COL_DATUM_OD = "DatumOd";
    public static final String COL_DATUM_DO = "DatumDo";
    public static final String COL_PRODEJ = "Prodej";

    /**
     * Instantiates a new Tbl znamky sport base.
     *
     * @param db          the db
     * @param context     the context
     * @param typId       the typ id
     */
    public Tbl2ZnamkaSportovniBase(SQLiteDatabase db, Context context, int typId) {
        // The typId given here is the typId that every query in this class binds as the type to
        // match.
        super(db, context, typId, TBL_NAME, "znamkaSport", R.string.aktualizace_db_sport);
    }

    /**
     * Create table ZnamkaSportovni
     *
     * @param sqlDatabase the sql database
     */
    public static void createTable(SQLiteDatabase sqlDatabase) {
        // Any rows already stored are lost, and the table is rebuilt empty for lineToDb to refill.
        sqlDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        // Lat, Lng, Uverejneno, Link and Zruseno are NOT NULL, although lineToDb only writes fixed
        // values to them for this table.
        sqlDatabase.execSQL("CREATE TABLE " + TBL_NAME + " ("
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
                + COL_DATUM_OD + " LONG NOT NULL,"
                + COL_DATUM_DO + " LONG NOT NULL,"
                + COL_PRODEJ + " TEXT NOT NULL"
                + ");");
    }

    @Override
    public String[] getAllColumns() {
        return new String[]{
                "_id",
                "TypId",
                "Cislo",
                "int_id",
                "Nazev",
                "NazevLower",
                "Popis",
                "Lat",
                "Lng",
                "Uverejneno",
                "Link",
                "Zruseno",
                COL_DATUM_OD,
                COL_DATUM_DO,
                COL_PRODEJ
        };
    }

    @Override
    public long lineToDb(String line) {
        // Fields by position: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 Popis, 5 DatumOd, 6 DatumDo, and
        // an optional 7 Prodej. String.split drops trailing empty fields, so a line whose last
        // field is empty yields seven fields and takes the Prodej fallback below. Fewer than seven
        // fields throws ArrayIndexOutOfBoundsException, a non-numeric id throws
        // NumberFormatException, and in either case nothing is inserted.
        String[] radka = line.split(";");
        ContentValues values = new ContentValues();
        values.put("_id", Integer.parseInt(radka[0]));
        values.put("TypId", Integer.parseInt(radka[1]));
        values.put("Cislo", Integer.parseInt(radka[2]));
        values.put("int_id", Integer.parseInt(radka[2]));
        values.put("Nazev", nahradZastupneZnaky(radka[3]));
        // The name is stored twice: once as shown, and once converted by retezecProVyhledavani
        // into the form used for searching.
        values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(radka[3])));
        values.put("Popis", nahradZastupneZnaky(radka[4]));
        // The record format has no position, publication date, link or cancellation, so these
        // columns get zero or empty values to satisfy NOT NULL.
        values.put("Lat", 0);
        values.put("Lng", 0);
        values.put("Uverejneno", 0);
        values.put("Link", "");
        values.put("Zruseno", 0);
        values.put(COL_DATUM_OD, Utils.datumNaLong(radka[5]));
        values.put(COL_DATUM_DO, Utils.datumNaLong(radka[6]));
        values.put(COL_PRODEJ, radka.length >= 8 ? nahradZastupneZnaky(radka[7]) : "");
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, for example on
        // a duplicate _id.
        return db.insert(TBL_NAME, null, values);

    }

    @Override
    public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String hledany, Location location) {
        ArrayList<PredmetSimpleModel> seznam = new ArrayList<>();
        // Only one placeholder is bound: typId, for the p.TypId=? that opens the WHERE clause. The
        // filter and search steps below receive this clause and return it extended.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(typId);
        String sortDir, columnOrder;
        String filter = SeznamFiltersHelper.getFilterSbirka(context, typId);
        String filterHod = SeznamFiltersHelper.getFilterHodnoceni(context, typId);
        // The collection and rating filters refer to the alias sb, which must match the Sbirka
        // join alias in the query.
        filter = sbirkaFilterToWhere("p.TypId=? ", "sb", filter);
        filter = hodnoceniFilterToWhere(filter, "sb", filterHod);
        columnOrder = SeznamFiltersHelper.getOrderByColumn(context, typId);
        // A saved ordering by distance or by DatumDo falls back to Cislo.
        if (columnOrder.equals("Vzdalenost")) columnOrder = "Cislo";
        if (columnOrder.equals(COL_DATUM_DO)) columnOrder = "Cislo";
        if (SeznamFiltersHelper.getOrderDesc(context, typId)) {
            sortDir = "DESC";
        } else {
            sortDir = "ASC";
        }

        // The search conditions target alias p. The resulting filter must end with a space,
        // because ORDER BY is appended directly after it.
        filter = createSearch(filter, hledany, "p");
        // Both joins are LEFT, so stamps missing from Sbirka or BylJsemZde still appear, with
        // nulls in those columns. The getters below use positions 0 _id to 9 Dukaz, so reordering
        // the SELECT means renumbering them. COLLATE LOCALIZED only changes how text such selectionArgs Nazev
        // sorts; Cislo sorts by value.
        Cursor cursor = db.rawQuery(
                "SELECT "
                        + "p._id AS _id, "
                        + "p.TypId AS TypId, "
                        + "p.Cislo AS Cislo, "
                        + "p.Nazev AS Nazev, "
                        + "sb.Ziskano AS Ziskano, "
                        + "sb.ZiskanoDatum AS ZiskanoDatum, "
                        + "sb.Poznamka AS ZiskanoPoznamka, "
                        + "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, "
                        + "sb.MojeHodnoceni AS MojeHodnoceni, "
                        + "bjz._id AS Dukaz "
                        + "FROM " + TBL_NAME + " AS p "
                        + "LEFT JOIN Sbirka AS sb ON p.Cislo = sb.Cislo"
                        + " AND p.TypId=sb.Typ "
                        + "LEFT JOIN BylJsemZde AS bjz ON p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ "
                        + "WHERE " + filter
                        + "ORDER BY " + columnOrder + " COLLATE LOCALIZED " + sortDir + ";"
                , selectionArgs);
        // Items are added in ORDER BY order. An empty result returns an empty list, not null.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // A null Ziskano means no Sbirka row matched and becomes NEZISKANO. A non-null
                // Dukaz marks a BylJsemZde match. Cislo fills both number arguments. Cancellation
                // and coordinates are constants because the query reads none of them. Each joined
                // row becomes one item, so several matching Sbirka or BylJsemZde rows for one
                // stamp give several items.
                PredmetSimpleModel item
                        = new PredmetSimpleModel(
                        cursor.getLong(0), //id
                        cursor.getLong(1), //typid
                        cursor.getInt(2), //cislo
                        cursor.getInt(2), //cislo
                        cursor.getString(3), //nazev
                        cursor.isNull(4) ? PredmetBaseModel.NEZISKANO : cursor.getInt(4), //je zisk
                        cursor.getLong(5), //datum zisku
                        cursor.getString(6), //poznamka
                        cursor.getLong(7), //datum poznamky
                        cursor.getFloat(8), //moje hodnoceni
                        false, //zruseno
                        !cursor.isNull(9), //je dukaz
                        0, //latitude
                        0); //longitude
                seznam.add(item);
            }
        }
        cursor.close();

        return seznam;
    }

    @Override
    public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment fragment, String hledany, Location location) {
        ArrayList<SimpleViewPredmet> seznam = new ArrayList<>();
        // Each model is wrapped as a SimpleViewPredmetVyrocni in the same order, so the filtering
        // and sorting of getSeznamPredmetu carry over.
        ArrayList<PredmetSimpleModel> znamky = getSeznamPredmetu(hledany, location);
        for (PredmetSimpleModel znamka : znamky) {
            seznam.add(new SimpleViewPredmetVyrocni(fragment, znamka));
        }
        return seznam;
    }

    @Override
    public int[] getSortByResIds() {
        // Four sort choices. Neither distance nor end date is among them, which matches the Cislo
        // fallback in getSeznamPredmetu.
        return new int[]{R.id.sort_by_cislo,
                R.id.sort_by_nazev,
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
        // colName is concatenated into the SQL, so it must be a column of p; the two callers pass
        // only _id or Cislo. The t._id=? condition binds typId, so a row of another type never
        // matches.
        String proHledani = " WHERE p." + colName + "=? AND t._id=? ";
        String sql = "SELECT"
                + " p._id AS _id,"
                + " p.TypId AS TypId,"
                + " p.Cislo AS Cislo,"
                + " p.Nazev AS Nazev,"
                + " 0 AS TypNazev," //resi se pozdeji
                + " sb.Ziskano AS Ziskano,"
                + " sb.ZiskanoDatum AS ZiskanoDatum,"
                + " sb.Poznamka AS ZiskanoPoznamka,"
                + " sb.PoznamkaDatum AS ZiskanoPoznamkaDatum,"
                + " sb.MojeHodnoceni AS MojeHodnoceni,"
                + " t.ObrCesta AS ObrazekCesta," //resi se pozdeji
                + " bjz._id AS Dukaz,"
                + " p." + COL_DATUM_OD + " AS DatumOd,"
                + " p." + COL_DATUM_DO + " AS DatumDo,"
                + " p." + COL_PRODEJ + " AS Prodej,"
                + " p.Popis AS Popis,"
                + " t.WebItem AS WebItem,"
                + " t.WebCountryId AS CountryId"
                + " FROM " + TBL_NAME + " AS p"
                + " LEFT JOIN Sbirka AS sb ON p.Cislo=sb.Cislo"
                + " AND p.TypId=sb.Typ"
                + " LEFT JOIN BylJsemZde AS bjz ON p.Cislo=bjz.Cislo"
                + " AND p.TypId=bjz.Typ"
                + " INNER JOIN TypZnamky AS t ON t._id=p.TypId"
                + proHledani + ";";

        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(id);
        selectionArgs[1] = String.valueOf(typId);
        // The getters below read by index: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 the placeholder
        // TypNazev, 5 Ziskano through 9 MojeHodnoceni, 10 ObrazekCesta, 11 Dukaz, 12 DatumOd, 13
        // DatumDo, 14 Prodej, 15 Popis, 16 WebItem, 17 CountryId. Reordering the SELECT means
        // renumbering them.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Only the first row is used. The INNER JOIN means a stamp whose TypId has no TypZnamky
        // row returns null.
        if (cursor.moveToFirst()) {
            ZnamkaVyrocniModel znamka = new ZnamkaVyrocniModel(
                    cursor.getLong(0), //id
                    cursor.getLong(1), //typid
                    cursor.getInt(2), //cislo
                    cursor.getInt(2), //cislo
                    cursor.getString(3), //nazev
                    cursor.isNull(5) ? PredmetBaseModel.NEZISKANO : cursor.getInt(5), //je zisk
                    cursor.getLong(6), //datum zisku
                    cursor.getString(7), //poznamka
                    cursor.getLong(8), //datum poznamky
                    cursor.getFloat(9), //moje hodnoceni
                    false, //zruseno
                    !cursor.isNull(11), //je dukaz
                    0, //latitude
                    0, //longitude
                    cursor.getString(15),//popis
                    "", //link
                    "", //www
                    0, //uverejneno
                    "", //okres
                    "", //oblast
                    "", //mesto
                    "", //ulice
                    cursor.getLong(12), //datum od
                    cursor.getLong(13) //datum do
            );
            // The type name comes from TblTypZnamky using WebItem and CountryId, not from the
            // placeholder column 4.
            String typNazev = TblTypZnamky.getNazev(context, cursor.getInt(16), cursor.getInt(17));
            znamka.setTypNazev(typNazev);
            znamka.setTypImagesDir(cursor.getString(10));
            // Prodej is read before the cursor closes, because the lookups below run their own
            // queries.
            String prodejMista = cursor.getString(14); //mista prodeje - ze samotneho zaznamu
            cursor.close();
            znamka.setObrazky(new Tbl2Obrazek(db).getObrazkyPredmetu(typId, znamka.getId()));
            ArrayList<ProdejniMistoModel> prodeje = new ArrayList<>();
            // Non-empty Prodej text becomes a single sales place with id 0 that holds the text.
            // Otherwise the list stays empty, never null.
            if (prodejMista != null && !prodejMista.equals(""))
                prodeje.add(new ProdejniMistoModel(0, "", "", "", prodejMista, 0, 0, false));
            znamka.setProdejniMista(prodeje);
            if (znamka.isDukaz()) {
                // Fetched only when the join found a record, by type and the stamp's linking
                // number.
                znamka.setBjzItem(TblBjz.getItem(db, typId, znamka.getCisloPropojeni()));
            }

            return znamka;
        }
        //je ok - neni nalezeno
        cursor.close();
        return null;
    }

}
