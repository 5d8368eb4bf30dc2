/*
 * Defines an SQLite table of items with coordinates, one type id per instance, fills it from
 * semicolon-separated lines and reads it back as detail and list models. createTable must run
 * before lineToDb. The detail and list queries left-join Sbirka and BylJsemZde on int_id plus
 * TypId, so rows with no user record still appear with default values. The detail query also pulls
 * the item with the same Cislo from the linked type through Tbl2ZnamkaKlasicka, plus images, sale
 * places and an optional BylJsemZde item. List queries build their WHERE and ORDER BY from the
 * filter and sort settings stored for the type id.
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
import cz.belralix.turistickeznamky.model.NalepkaKlasickaModel;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetKlasicky;

import java.util.ArrayList;

public class Tbl2NalepkaKlasicka extends Tbl2_abstract_base_predmet {
    public static final String TBL_NAME = "NalepkaKlasicka";

    /**
     * Each instance is bound to one type id, which every query below passes as a bound parameter
     * so that only rows of that type are returned.
     */
    public Tbl2NalepkaKlasicka(SQLiteDatabase db, Context context, int typId) {
        super(db, context, typId, "NalepkaKlasicka", "nalepkaKlasicka", R.string.aktualizace_db_nalepky_klasicke);
    }

    public static void createTable(SQLiteDatabase db) {
        // Drops any existing table first, so calling this wipes every previously imported row.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");

        // Popis, Uverejneno, Link and Zruseno are NOT NULL but are absent from import lines, so
        // lineToDb always fills them with empty or zero values.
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
                + "Zruseno BOOLEAN NOT NULL"
                + ");";
        db.execSQL(sql);
    }

    @Override
    public int[] getSortByResIds() {
        // Five sort choices for this type, with sort_by_vzdalenost in the third slot where
        // Tbl2NalepkaVyrocni has sort_by_konani_akce.
        return new int[]{R.id.sort_by_cislo, R.id.sort_by_nazev, R.id.sort_by_vzdalenost, R.id.sort_by_datum_ziskani,
                R.id.sort_by_hodnoceni};
    }

    @Override
    public long lineToDb(String line) {
        // Field order is _id;TypId;Cislo;Nazev;int_id;Lat;Lng, so Nazev comes before int_id,
        // unlike in the table. For example "12;3;45;Name;678;49.2;16.6" gives _id 12, TypId 3,
        // Cislo 45, int_id 678. Fewer than seven fields throw ArrayIndexOutOfBoundsException, a
        // non-numeric number throws NumberFormatException, and String.split drops trailing empty
        // fields.
        String[] polozky = line.split(";");
        ContentValues values = new ContentValues();
        values.put("_id", Integer.parseInt(polozky[0]));
        values.put("TypId", Integer.parseInt(polozky[1]));
        values.put("Cislo", Integer.parseInt(polozky[2]));
        values.put("int_id", Integer.parseInt(polozky[4]));
        values.put("Nazev", nahradZastupneZnaky(polozky[3]));
        // NazevLower stores the name after retezecProVyhledavani, followed by the same placeholder
        // replacement that Nazev gets.
        values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(polozky[3])));
        values.put("Popis", "");
        values.put("Lat", Double.parseDouble(polozky[5]));
        values.put("Lng", Double.parseDouble(polozky[6]));
        values.put("Uverejneno", 0);
        values.put("Link", "");
        values.put("Zruseno", 0);

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a duplicate _id.
        return db.insert(TBL_NAME, null, values);
    }

    /**
     * Shared by getPredmetDetail and getPredmetDetailZCisla. pojmenovaniIdPredmetu is a column
     * name spliced into the WHERE clause, so it must be a real column of this table. Returns null
     * when no row matches the key under this instance's type id.
     */
    private NalepkaKlasickaModel getPredmetDetail(String pojmenovaniIdPredmetu, long id) {
        String[] parametry = new String[]{String.valueOf(id), String.valueOf(typId)};

        // The constructor below reads by index: 6 Ziskano, 11 ObrCesta, 12 PropojenyTypId, 13
        // Dukaz, 14 and 15 coordinates, 16 WebItem, 17 CountryId. TypNazev at 5 is a constant that
        // is never read. Because of the INNER JOIN on TypZnamky, a row whose type has no TypZnamky
        // entry is not found.
        String sql = "SELECT p._id AS _id, p.TypId AS TypId, p.Cislo AS Cislo"
                + ", p.Nazev AS Nazev"
                + ", p.int_id AS int_id"
                + ", 0 AS TypNazev"
                + ", sb.Ziskano AS Ziskano"
                + ", sb.ZiskanoDatum AS ZiskanoDatum"
                + ", sb.Poznamka AS ZiskanoPoznamka"
                + ", sb.PoznamkaDatum AS ZiskanoPoznamkaDatum"
                + ", sb.MojeHodnoceni AS MojeHodnoceni"
                + ", t.ObrCesta AS ObrazekCesta"
                + ", t.PropojenyTypId AS PropojenyTypId"
                + ", bjz._id AS Dukaz"
                + ", p.Lat AS Latitude"
                + ", p.Lng AS Longitude"
                + ", t.WebItem AS WebItem"
                + ", t.WebCountryId AS CountryId"
                + " FROM " + TBL_NAME + " AS p"
                + " LEFT JOIN Sbirka"
                + " AS sb ON p.int_id=sb.Cislo"
                + " AND p.TypId=sb.Typ"
                + " LEFT JOIN BylJsemZde"
                + " AS bjz ON p.int_id=bjz.Cislo"
                + " AND p.TypId=bjz.Typ"
                + " INNER JOIN TypZnamky AS t ON t._id=p.TypId"
                + " WHERE p." + pojmenovaniIdPredmetu + "=? AND t._id=? ;";

        Cursor c = db.rawQuery(sql, parametry);
        NalepkaKlasickaModel polozka = null;

        if (c.moveToFirst()) {
            // A NULL Ziskano means no Sbirka row joined and is mapped to NEZISKANO. The Dukaz
            // argument is true exactly when a BylJsemZde row joined.
            polozka = new NalepkaKlasickaModel(c.getLong(0), c.getLong(1), c.getInt(4), c.getInt(2), c.getString(3),
                    c.isNull(6) ? PredmetBaseModel.NEZISKANO : c.getInt(6), c.getLong(7), c.getString(8), c.getLong(9), c.getFloat(10),
                    false, !c.isNull(13), c.getDouble(14), c.getDouble(15), "", "", "", 0L);
            polozka.setTypNazev(TblTypZnamky.getNazev(context, c.getInt(16), c.getInt(17)));
            polozka.setTypImagesDir(c.getString(11));
            long propojenyTypId = c.getLong(12);
            // The cursor is closed before the follow-up lookups below, which run their own queries
            // on the same database.
            c.close();

            // Looks up the item with the same Cislo in the type given by PropojenyTypId. When none
            // exists, the linked name is empty and the linked state stays NEZISKANO.
            Tbl2_abstract_base_predmet tblPropojeneZnamky = new Tbl2ZnamkaKlasicka(db, context, (int) propojenyTypId);
            PredmetSimpleModel predmetZnamka = tblPropojeneZnamky.getPredmetDetailZCisla(polozka.getCislo());
            int ziskanoZnamka = PredmetBaseModel.NEZISKANO;
            if (predmetZnamka == null) {
                polozka.setNazevZnamka("");
            } else {
                polozka.setNazevZnamka(predmetZnamka.getNazev());
                ziskanoZnamka = predmetZnamka.getZiskano();
            }
            polozka.setZiskanoZnamka(ziskanoZnamka);

            Tbl2Obrazek tbl2Obrazek = new Tbl2Obrazek(db);
            // Images are keyed by this row's _id, while sale places below are keyed by Cislo.
            polozka.setObrazky(tbl2Obrazek.getObrazkyPredmetu(typId, polozka.getId()));

            Tbl2ProdejniMistoBase tbl2ProdejniMistoBase = new Tbl2ProdejniMistoBase(db);
            polozka.setProdejniMista(tbl2ProdejniMistoBase.getProdejniMistaPredmetu(typId, polozka.getCislo()));
            // The BylJsemZde item is fetched only when the join found one.
            if (polozka.isDukaz()) {
                polozka.setBjzItem(TblBjz.getItem(db, typId, polozka.getCisloPropojeni()));
            }
        } else {
            c.close();
        }

        return polozka;
    }

    @Override
    public NalepkaKlasickaModel getPredmetDetail(long id) {
        return getPredmetDetail("_id", id);
    }

    @Override
    public NalepkaKlasickaModel getPredmetDetailZCisla(int cislo) {
        // Looks up by int_id, the column that Sbirka and BylJsemZde join on here, not by Cislo.
        return getPredmetDetail("int_id", cislo);
    }

    @Override
    public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment znamkySeznamFragment, String vyrazHledani, Location aktualniPoloha) {
        // Wraps each list model in a SimpleViewPredmetKlasicky bound to the given fragment,
        // keeping the query order.
        ArrayList<SimpleViewPredmet> znamky = new ArrayList<>();
        ArrayList<PredmetSimpleModel> viewItemList = getSeznamPredmetu(vyrazHledani, aktualniPoloha);
        for (PredmetSimpleModel model : viewItemList) {
            znamky.add(new SimpleViewPredmetKlasicky(znamkySeznamFragment, model));
        }
        return znamky;
    }

    @Override
    public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String vyrazHledani, Location aktualniPoloha) {
        ArrayList<PredmetSimpleModel> polozky = new ArrayList<>();

        String[] parametry = new String[]{String.valueOf(typId)};

        String razeniZnamky = SeznamFiltersHelper.getOrderByColumn(context, typId);
        boolean razeniOdZnamky = SeznamFiltersHelper.getOrderDesc(context, typId);
        // The Vzdalenost column exists only when a location is given, so without one the sort
        // falls back to Cislo. DatumDo is not a column of this table and also falls back to Cislo.
        if (razeniZnamky.equals("Vzdalenost")) {
            if (aktualniPoloha == null) {
                razeniZnamky = "Cislo";
            }
        } else if (razeniZnamky.equals("DatumDo")) {
            razeniZnamky = "Cislo";
        }

        String sloupecVzdalenosti = "";
        if (aktualniPoloha != null) {
            // longitude difference is scaled by cos^2 of the latitude
            double cosAktPoloha = Math.pow(Math.cos(Math.toRadians(aktualniPoloha.getLatitude())), 2.0);
            String dLat = "(" + aktualniPoloha.getLatitude() + " - p.Lat)";
            String dLng = "(" + aktualniPoloha.getLongitude() + " - p.Lng)";
            // Builds a squared flat distance in degrees, which is enough for ordering, so no
            // square root is taken. At latitude 60° the factor is 0.25, so a point 1° east scores
            // 0.25 and a point 1° north scores 1.
            String vzdalenostSloupec = "(" + dLat + " * " + dLat + " + " + dLng + " * " + dLng + " * " + cosAktPoloha + ")";
            sloupecVzdalenosti = ", " + vzdalenostSloupec + " AS Vzdalenost ";
        }

        // Starts with the single bound parameter, the type id. The clause ends with a space
        // because ORDER BY is appended with no separator. Each helper receives the clause so far,
        // and its result replaces it, in this order.
        String selection = "p.TypId=? ";
        selection = sbirkaFilterToWhere(selection, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
        selection = hodnoceniFilterToWhere(selection, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
        selection = bjzFilterToWhere(selection, SeznamFiltersHelper.getFilterBjz(context, typId));
        selection = zrusenoFilterToWhere(selection, "p", SeznamFiltersHelper.getFilterZruseno(context, typId));
        selection = createSearch(selection, vyrazHledani, "p");

        // Indices read below are 4 int_id, 5 and 6 Lat and Lng, 7 Ziskano and 12 Dukaz. The
        // optional Vzdalenost column comes last, so it shifts none of them.
        String sql = "SELECT p._id AS _id, p.TypId AS TypId, p.Cislo AS Cislo"
                + ", p.Nazev AS Nazev"
                + ", p.int_id AS int_id"
                + ", p.Lat AS Lat"
                + ", p.Lng AS Lng"
                + ", sb.Ziskano AS Ziskano"
                + ", sb.ZiskanoDatum AS ZiskanoDatum"
                + ", sb.Poznamka AS ZiskanoPoznamka"
                + ", sb.PoznamkaDatum AS ZiskanoPoznamkaDatum"
                + ", sb.MojeHodnoceni AS MojeHodnoceni"
                + ", bjz._id AS Dukaz "
                + sloupecVzdalenosti
                + "FROM " + TBL_NAME + " AS p"
                + " LEFT JOIN Sbirka"
                + " AS sb ON p.int_id = sb.Cislo"
                + " AND p.TypId=sb.Typ"
                + " LEFT JOIN BylJsemZde"
                + " AS bjz ON p.int_id=bjz.Cislo"
                + " AND p.TypId=bjz.Typ"
                + " WHERE " + selection + "ORDER BY " + razeniZnamky + " COLLATE LOCALIZED " + (razeniOdZnamky ? "DESC" : "ASC") + ";";

        Cursor c = db.rawQuery(sql, parametry);
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                PredmetSimpleModel model = new PredmetSimpleModel(c.getLong(0), c.getLong(1), c.getInt(4),
                        c.getInt(2), c.getString(3), c.isNull(7) ? PredmetBaseModel.NEZISKANO : c.getInt(7), c.getLong(8), c.getString(9),
                        c.getLong(10), c.getFloat(11), false, !c.isNull(12), c.getDouble(5), c.getDouble(6));
                polozky.add(model);
            }
        }
        c.close();

        return polozky;
    }

    @Override
    public int getPocetZaznamu(int ziskano) {
        // Counts through the inherited overload with int_id as the key column, the same column the
        // joins in this class use.
        return getPocetZaznamu(ziskano, "int_id");
    }

    @Override
    public String[] getAllColumns() {
        // Same names and order as the columns created in createTable.
        return new String[]{
                "_id", "TypId", "Cislo", "int_id",
                "Nazev", "NazevLower", "Popis", "Lat", "Lng",
                "Uverejneno", "Link", "Zruseno"
        };
    }
}
