/*
 * Stores items that carry a date range and an optional sale note, one type id per instance, fills
 * the table from semicolon-separated lines and reads it back as detail and list models.
 * createTable must run before lineToDb. Unlike Tbl2NalepkaKlasicka, Cislo doubles as int_id, every
 * join to Sbirka and BylJsemZde uses Cislo plus TypId, and coordinates are stored as zero. The
 * detail query adds images, sale places (with the stored sale text as an extra entry) and an
 * optional BylJsemZde item. The list query applies only the collection, rating and search filters.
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
import cz.belralix.turistickeznamky.model.NalepkaVyrocniModel;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.PredmetVyrocniSimpleModel;
import cz.belralix.turistickeznamky.model.ProdejniMistoModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

public class Tbl2NalepkaVyrocni extends Tbl2_abstract_base_predmet {

    public static final String TBL_NAME = "NalepkaVyrocni";
    /**
     * These column names are shared by createTable, both queries and getAllColumns, which keeps
     * all of them in step.
     */
    public static final String COL_PRODEJ = "Prodej";
    public static final String COL_DATUM_OD = "DatumOd";
    public static final String COL_DATUM_DO = "DatumDo";

    public Tbl2NalepkaVyrocni(SQLiteDatabase db, Context context, int typId) {
        super(db, context, typId, "NalepkaVyrocni", "nalepkaVyrocni", R.string.aktualizace_db_nalepky_vyrocni);
    }

    public static void createTable(SQLiteDatabase db) {
        // Drops any existing table first, so calling this wipes every previously imported row.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");

        // DatumOd and DatumDo hold the values returned by Utils.datumNaLong. Prodej is never NULL
        // and is empty when a line has no seventh field.
        String sql = "CREATE TABLE " + TBL_NAME + " ("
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
                + ");";
        db.execSQL(sql);
    }

    @Override
    public int[] getSortByResIds() {
        // Same five slots as Tbl2NalepkaKlasicka except the third, sort_by_konani_akce, which
        // takes the place of sort_by_vzdalenost.
        return new int[]{R.id.sort_by_cislo, R.id.sort_by_nazev, R.id.sort_by_konani_akce, R.id.sort_by_datum_ziskani,
                R.id.sort_by_hodnoceni};
    }

    @Override
    public long lineToDb(String line) {
        // Field order is _id;TypId;Cislo;Nazev;DatumOd;DatumDo, with an optional seventh Prodej
        // field. With six fields Prodej is stored as "", and String.split also drops an empty
        // trailing sale field. Fewer than six fields throw ArrayIndexOutOfBoundsException.
        String[] polozky = line.split(";");
        ContentValues values = new ContentValues();
        values.put("_id", Integer.parseInt(polozky[0]));
        values.put("TypId", Integer.parseInt(polozky[1]));
        values.put("Cislo", Integer.parseInt(polozky[2]));
        // int_id copies Cislo, and the joins in this class use Cislo.
        values.put("int_id", Integer.parseInt(polozky[2]));
        values.put("Nazev", nahradZastupneZnaky(polozky[3]));
        values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(polozky[3])));
        values.put("Popis", "");
        // These rows have no coordinates, so Lat and Lng are zero, and the detail and list models
        // get 0.0.
        values.put("Lat", 0);
        values.put("Lng", 0);
        values.put("Uverejneno", 0);
        values.put("Link", "");
        values.put("Zruseno", 0);
        values.put(COL_DATUM_OD, Utils.datumNaLong(polozky[4]));
        values.put(COL_DATUM_DO, Utils.datumNaLong(polozky[5]));
        String prodej = polozky.length >= 7 ? nahradZastupneZnaky(polozky[6]) : "";
        values.put(COL_PRODEJ, prodej);

        return db.insert(TBL_NAME, null, values);
    }

    /**
     * Returns null when no row with this key and type id exists. The key column name is spliced
     * into the SQL, so it must be a real column of this table.
     */
    private NalepkaVyrocniModel getPredmetDetail(String pojmenovaniIdPredmetu, long id) {
        String[] parametry = new String[]{String.valueOf(id), String.valueOf(typId)};

        // Indices read below: 4 and 5 dates, 6 Prodej, 8 Ziskano, 13 ObrCesta, 14 Dukaz, 15
        // WebItem, 16 CountryId. TypNazev at 7 is a constant that is never read.
        String sql = "SELECT p._id AS _id, p.TypId AS TypId, p.Cislo AS Cislo"
                + ", p.Nazev AS Nazev"
                + ", p." + COL_DATUM_OD + " AS " + COL_DATUM_OD
                + ", p." + COL_DATUM_DO + " AS " + COL_DATUM_DO
                + ", p." + Tbl2NalepkaVyrocni.COL_PRODEJ + " AS " + Tbl2NalepkaVyrocni.COL_PRODEJ
                + ", 0 TypNazev"
                + ", sb.Ziskano AS Ziskano"
                + ", sb.ZiskanoDatum AS ZiskanoDatum"
                + ", sb.Poznamka AS ZiskanoPoznamka"
                + ", sb.PoznamkaDatum AS ZiskanoPoznamkaDatum"
                + ", sb.MojeHodnoceni AS MojeHodnoceni"
                + ", t.ObrCesta AS ObrazekCesta"
                + ", bjz._id AS Dukaz"
                + ", t.WebItem AS WebItem"
                + ", t.WebCountryId AS CountryId"
                + " FROM " + TBL_NAME + " AS p"
                + " LEFT JOIN Sbirka"
                + " AS sb ON p.Cislo = sb.Cislo AND p.TypId=sb.Typ"
                + " LEFT JOIN BylJsemZde"
                + " AS bjz ON p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ"
                + " INNER JOIN TypZnamky AS t ON t._id=p.TypId"
                + " WHERE p." + pojmenovaniIdPredmetu + "=? AND t._id=? ;";

        Cursor c = db.rawQuery(sql, parametry);
        NalepkaVyrocniModel polozka = null;

        if (c.moveToFirst()) {
            // Cislo is passed for both number arguments, since it also serves as this table's
            // int_id. The two dates go last.
            polozka = new NalepkaVyrocniModel(c.getLong(0), c.getLong(1), c.getInt(2), c.getInt(2), c.getString(3),
                    c.isNull(8) ? PredmetBaseModel.NEZISKANO : c.getInt(8), c.getLong(9), c.getString(10),
                    c.getLong(11), c.getFloat(12), false, !c.isNull(14),
                    0.0, 0.0, "", "", "", 0L, c.getLong(4), c.getLong(5));
            int webItem = c.getInt(15);
            polozka.setTypNazev(TblTypZnamky.getNazev(context, webItem, c.getInt(16)));
            polozka.setTypImagesDir(c.getString(13));
            String prodej = c.getString(6);
            // The sale text is read before the cursor is closed, and the follow-up queries run
            // afterwards.
            c.close();

            Tbl2ProdejniMistoBase tbl2ProdejniMisto = new Tbl2ProdejniMistoBase(db);
            ArrayList<ProdejniMistoModel> prodejniMista = tbl2ProdejniMisto.getProdejniMistaPredmetu(typId,
                    polozka.getCislo());
            // Non-empty sale text becomes one more sale place with id 0, empty names and zero
            // coordinates. It is appended after the places returned by Tbl2ProdejniMistoBase.
            if (prodej != null && !prodej.equals("")) {
                prodejniMista.add(new ProdejniMistoModel(0L, "", "", "", prodej, 0.0, 0.0, false));
            }
            polozka.setProdejniMista(prodejniMista);

            Tbl2Obrazek tbl2Obrazek = new Tbl2Obrazek(db);
            polozka.setObrazky(tbl2Obrazek.getObrazkyPredmetu(typId, polozka.getId()));
            if (polozka.isDukaz()) {
                polozka.setBjzItem(TblBjz.getItem(db, typId, polozka.getCisloPropojeni()));
            }
        } else {
            c.close();
        }

        return polozka;
    }

    @Override
    public NalepkaVyrocniModel getPredmetDetail(long id) {
        return getPredmetDetail("_id", id);
    }

    @Override
    public NalepkaVyrocniModel getPredmetDetailZCisla(int cislo) {
        // Looks up by Cislo, which equals int_id in this table.
        return getPredmetDetail("Cislo", cislo);
    }

    @Override
    public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment znamkySeznamFragment, String vyrazHledani, Location aktualniPoloha) {
        ArrayList<SimpleViewPredmet> znamky = new ArrayList<>();
        ArrayList<PredmetSimpleModel> viewItemList = getSeznamPredmetu(vyrazHledani, aktualniPoloha);
        for (PredmetSimpleModel model : viewItemList) {
            znamky.add(new SimpleViewPredmetVyrocni(znamkySeznamFragment, model));
        }
        return znamky;
    }

    @Override
    public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String vyrazHledani, Location aktualniPoloha) {
        ArrayList<PredmetSimpleModel> polozky = new ArrayList<>();

        String[] parametry = new String[]{String.valueOf(typId)};

        String razeniZnamky = SeznamFiltersHelper.getOrderByColumn(context, typId);
        boolean razeniOdZnamky = SeznamFiltersHelper.getOrderDesc(context, typId);
        // No coordinates are stored, so a distance sort is always replaced by Cislo. DatumDo stays
        // valid because this table has that column.
        if (razeniZnamky.equals("Vzdalenost")) {
            razeniZnamky = "Cislo";
        }

        // Only the collection, rating and search filters apply here. The clause ends in a space
        // because ORDER BY is appended directly after it.
        String selection = "zv.TypId=? ";
        selection = sbirkaFilterToWhere(selection, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
        selection = hodnoceniFilterToWhere(selection, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
        selection = createSearch(selection, vyrazHledani, "zv");

        String sql = "SELECT zv._id AS _id, zv.TypId AS TypId, zv.Cislo AS Cislo"
                + ", zv.Nazev AS Nazev"
                + ", zv." + COL_DATUM_OD + " AS " + COL_DATUM_OD
                + ", zv." + COL_DATUM_DO + " AS " + COL_DATUM_DO
                + ", sb.Ziskano AS Ziskano"
                + ", sb.ZiskanoDatum AS ZiskanoDatum"
                + ", sb.Poznamka AS ZiskanoPoznamka"
                + ", sb.PoznamkaDatum AS ZiskanoPoznamkaDatum"
                + ", sb.MojeHodnoceni AS MojeHodnoceni"
                + ", bjz._id AS Dukaz"
                + " FROM " + TBL_NAME + " AS zv"
                + " LEFT JOIN Sbirka"
                + " AS sb ON zv.Cislo = sb.Cislo AND sb.Typ=zv.TypId"
                + " LEFT JOIN BylJsemZde"
                + " AS bjz ON zv.Cislo=bjz.Cislo AND zv.TypId=bjz.Typ"
                + " WHERE " + selection + "ORDER BY " + razeniZnamky + " COLLATE LOCALIZED " + (razeniOdZnamky ? "DESC" : "ASC") + ";";

        Cursor c = db.rawQuery(sql, parametry);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                // A NULL Ziskano at 6 means no Sbirka row joined and becomes NEZISKANO. A non-NULL
                // Dukaz at 11 sets the flag passed after false. Cislo fills both number arguments
                // and the dates come last.
                PredmetVyrocniSimpleModel model = new PredmetVyrocniSimpleModel(c.getLong(0), c.getLong(1), c.getInt(2),
                        c.getInt(2), c.getString(3), c.isNull(6) ? PredmetBaseModel.NEZISKANO : c.getInt(6), c.getLong(7),
                        c.getString(8), c.getLong(9), c.getFloat(10), false, !c.isNull(11), 0.0, 0.0,
                        c.getLong(4), c.getLong(5));
                polozky.add(model);
            }
        }
        c.close();

        return polozky;
    }

    @Override
    public String[] getAllColumns() {
        // Mirrors the column order of createTable, ending with the three named constants.
        return new String[]{
                "_id", "TypId", "Cislo", "int_id",
                "Nazev", "NazevLower", "Popis", "Lat", "Lng",
                "Uverejneno", "Link", "Zruseno", COL_DATUM_OD, COL_DATUM_DO, COL_PRODEJ
        };
    }
}
