/*
 * Runs SQLite queries over a table of collectible items, such as stamps or points of interest, for
 * one type id, and joins each row to the user's collection (Sbirka), "been here" proofs
 * (BylJsemZde), categories and series (Postupka). Concrete subclasses give the table name and the
 * per-item detail and list queries. Map queries build their WHERE text from saved map filters read
 * through MapFiltersHelper and the context, chaining the private generator methods. Each generator
 * takes the clause built so far and returns it extended by addStringToWhere, so the order of the
 * calls only decides the order of the AND-ed groups.
 */
package cz.belralix.turistickeznamky.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.belralix.turistickeznamky.MapFiltersHelper;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.ZnamkySeznamFragment;
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.OfiTypModel;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;

import java.util.ArrayList;

public abstract class Tbl2_abstract_base_predmet extends Tbl2_abstract_base {

    //sloupce v databázi
    public static final String COL_UVEREJNENO = "Uverejneno"; //datum vydaní známky
    /**
     * Sbirka, BylJsemZde and the map queries join on this column, while the category, count and
     * series joins use COL_CISLO instead.
     */
    public static final String COL_INT_ID = "int_id"; //"jedinečné" číslo, resp. spojovací klíč např. ze seznamu poboček do seznamu známek či POI
    public static final String COL_NAZEV = "Nazev";
    public static final String COL_NAZEV_LOWER = "NazevLower"; //sloupec použitý pro vyhledávání - předpočítaný název převedený do lowercase
    public static final String COL_POPIS = "Popis";
    public static final String COL_LINK = "Link";
    public static final String COL_CISLO = "Cislo"; //číslo známky, číslo POI atd. - identifikuje daný předmet v rámci jednoho typu
    public static final String COL_TYP_ID = "TypId";
    public static final String COL_ZRUSENO = "Zruseno";
    public static final String COL_ID = "_id";
    public static final String COL_LAT = "Lat";
    public static final String COL_LNG = "Lng";

    /**
     * Used to read the saved map filters through MapFiltersHelper and the default dates from
     * resources, so it must stay valid while map queries are built.
     */
    protected Context context;
    /**
     * Item type this instance serves; every query in this class restricts its rows to this TypId,
     * either inlined or bound as an argument.
     */
    protected int typId;

    /**
     * Table name, CSV type and update resource go to the base class, which owns db and
     * getTableName().
     */
    public Tbl2_abstract_base_predmet(SQLiteDatabase db, Context context, int typId, String tableName, String csvType, int updateNameRes) {
        super(db, tableName, csvType, updateNameRes);
        this.context = context;
        this.typId = typId;
    }

    public abstract PredmetModel getPredmetDetail(long _id);

    public abstract PredmetModel getPredmetDetailZCisla(int cislo);

    public abstract int[] getSortByResIds();

    public abstract ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment znamkySeznamFragment, String search, Location location);

    public int getPocetZaznamu(int ziskano) {
        return getPocetZaznamu(ziskano, COL_CISLO);
    }

    /**
     * Counts items of this type whose collection state equals ziskano. The WHERE tests sb columns,
     * so items with no Sbirka row compare NULL and are never counted, even though the join is
     * LEFT. colName picks which item column is matched against sb.Cislo; the one-argument overload
     * uses COL_CISLO.
     */
    public int getPocetZaznamu(int ziskano, String colName) {
        int out = 0;
        String whereArgs[] = {String.valueOf(ziskano), String.valueOf(this.typId)};
        String sql = "SELECT COUNT(p." + COL_ID + ") AS Pocet FROM " + getTableName() + " AS p " +
                "LEFT JOIN Sbirka AS sb ON p." + colName + "=sb.Cislo AND p." + COL_TYP_ID + "=sb.Typ " +
                "WHERE sb.Ziskano=? AND sb.Typ=?;";
        Cursor c = db.rawQuery(sql, whereArgs);
        // An aggregate always returns one row, so out stays 0 only if the cursor is somehow empty.
        if (c.moveToFirst()) {
            out = c.getInt(0);
        }
        c.close();
        return out;
    }

    /**
     * Appends a name or number search to WHERE. search must not be null, and an empty search
     * returns WHERE unchanged. For example, a search whose processed value is "12" adds
     * "(zn.NazevLower LIKE '%12%' OR zn.Cislo=12) ". Text that is not an integer adds only the
     * LIKE part.
     */
    protected String createSearch(String WHERE, String search, String tableAlias) {
        if (!search.equals("")) {
            // The lowered and processed value is matched against the precomputed NazevLower
            // column, not against Nazev.
            String find_val = retezecProVyhledavani(search);
            if (!WHERE.equals("")) {
                WHERE = WHERE + " AND ";
            }
            // The pattern goes through sqlEscapeString, so quotes in the search text are escaped
            // into the SQL literal.
            WHERE = WHERE + " (" + tableAlias + "." + COL_NAZEV_LOWER + " LIKE " + DatabaseUtils.sqlEscapeString("%" + find_val + "%");

            try {
                // The number is inlined only after a successful parse, so only digits (with an
                // optional sign) ever reach the SQL here.
                int intVal = Integer.valueOf(find_val);
                WHERE += " OR " + tableAlias + "." + COL_CISLO + "=" + intVal;
            } catch (NumberFormatException nfe) {
                //not a number => do nothing!
            };

            // The trailing space keeps the clause apart from whatever the caller appends next,
            // such as ORDER BY.
            WHERE += ") ";
        }
        return WHERE;
    }

    /**
     * Builds, without running it, a query for items of this type whose ZiskanoDatum is above 0.
     * The INNER JOINs drop items that lack a Sbirka row or a TypZnamky row. The text ends with a
     * space and has no ORDER BY or semicolon.
     */
    public String getNaposledyZiskaneSQL() {
        return "SELECT zn." + COL_ID + " AS _id, zn." + COL_CISLO + " AS " + COL_CISLO + ", zn." + COL_TYP_ID + " AS " + COL_TYP_ID + ", zn." + COL_NAZEV + " AS " + COL_NAZEV + ", "+
                "sb.ZiskanoDatum AS ZiskanoDatum, sb.Ziskano AS Ziskano, "+
                "t.WebItem AS WebItem, t.WebCountryId AS CountryId "+
                "FROM " + getTableName() + " AS zn "+
                "INNER JOIN Sbirka AS sb ON zn." + COL_CISLO + " = sb.Cislo AND sb.Typ=zn." + COL_TYP_ID + " "+
                "INNER JOIN TypZnamky AS t ON t." + COL_ID + "=zn." + COL_TYP_ID + " "+
                "WHERE zn." + COL_TYP_ID + "=" + typId + " AND " +
                "sb.ZiskanoDatum > 0 ";
    }

    /**
     * Turns the selected series states into an OR list over po.Ziskano. For example, doplnit plus
     * neziskane gives "po.Ziskano=1 OR po.Ziskano IS NULL". When no flag is set, a fixed condition
     * is used, so the clause inserted into the query is never empty.
     */
    public ArrayList<PredmetPostupkaSimpleModel> getPrehledZnamekPostupka(boolean doplnit, boolean rozestavene, boolean neziskane, boolean nechceme) {
        String WHERE = "";
        if (doplnit) {
            WHERE += "po.Ziskano=1 OR ";
        }
        if (rozestavene) {
            WHERE += "po.Ziskano=0 OR ";
        }
        if (nechceme) {
            WHERE += "po.Ziskano=2 OR ";
        }
        if (neziskane) {
            WHERE += "po.Ziskano IS NULL OR ";
        }

        if (!WHERE.equals("")) {
            // Each term ends with " OR ", which is four characters, so cutting four characters
            // removes the trailing operator.
            WHERE = WHERE.substring(0, WHERE.length() - 4);
        } else {
            WHERE = "po.Ziskano=-9";
        }

        return getPrehledZnamekPostupka(WHERE);
    }

    /**
     * Limits the series overview to the given item numbers. For example, {3, 8} gives "zn.Cislo=3
     * OR zn.Cislo=8". An empty array falls back to "zn.Cislo=0" instead of leaving an empty
     * clause.
     */
    public ArrayList<PredmetPostupkaSimpleModel> getPrehledZnamekPostupka(int[] cisla) {
        String WHERE = "";

        for (int cislo : cisla) {
            WHERE += "zn." + COL_CISLO + "=" + cislo + " OR ";
        }

        if (!WHERE.equals("")) {
            WHERE = WHERE.substring(0, WHERE.length() - 4);
        } else {
            WHERE = "zn." + COL_CISLO + "=0";
        }

        return getPrehledZnamekPostupka(WHERE);
    }

    /**
     * The WHERE text is inlined inside parentheses, so its ORs stay grouped under the type
     * condition. An item that appears in several series of this type yields one row per series. An
     * item in no series yields one row with NULL series columns.
     */
    private ArrayList<PredmetPostupkaSimpleModel> getPrehledZnamekPostupka(String WHERE) {
        String sql;
        ArrayList<PredmetPostupkaSimpleModel> znamky = new ArrayList();
        // An item joins a Postupka row when its number equals any of the ten slots Cislo1 to
        // Cislo10 and the series has the same type id.
        sql = "SELECT zn." + COL_ID + " AS _id, zn." + COL_CISLO + " AS CisloZnamky, zn." + COL_NAZEV + " AS NazevZnamky, "+
                "zn." + COL_TYP_ID + " AS TypZnamky, "+
                "po.ZolikMistoCisla AS ZolikPostupka, po.Ziskano AS ZiskanoPostupka, "+
                "po._id AS IdPostupka, po.PremiovkaCislo AS Premiovka, sb.Ziskano AS Ziskano FROM " + getTableName() + " AS zn "+
                "LEFT JOIN Sbirka AS sb ON zn." + COL_CISLO + " = sb.Cislo AND sb.Typ=zn." + COL_TYP_ID + " "+
                "LEFT JOIN Postupka AS po ON " +
                "(zn." + COL_CISLO + "=Cislo1 OR zn." + COL_CISLO + "=Cislo2 OR zn." + COL_CISLO + "=Cislo3 OR zn." + COL_CISLO + "=Cislo4 OR zn." + COL_CISLO + "=Cislo5 OR zn." + COL_CISLO + "=Cislo6 OR zn." + COL_CISLO + "=Cislo7 OR zn." + COL_CISLO + "=Cislo8 OR zn." + COL_CISLO + "=Cislo9 OR zn." + COL_CISLO + "=Cislo10) AND po.TypZnamkyId=" + typId + " "+
                "WHERE zn." + COL_TYP_ID + "=" + typId + " AND ("+WHERE+") "+
                "ORDER BY CisloZnamky COLLATE LOCALIZED ASC;";
        Cursor cursor = db.rawQuery(sql, null);
        // moveToNext starts before the first row, so the loop reads every row. The count check
        // only skips the loop when there are no rows.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The column order in the SELECT sets these indexes. A NULL series or collection
                // state becomes NEZISKANO, and a NULL bonus number becomes 0.
                PredmetPostupkaSimpleModel predmetBaseModel = new PredmetPostupkaSimpleModel(
                        cursor.getLong(0), //_id
                        cursor.getLong(3), //typZnamky
                        cursor.getInt(1), //cislo
                        cursor.getString(2), //nazev
                        cursor.getInt(4), //Zolik
                        cursor.isNull(5) ? PredmetBaseModel.NEZISKANO : cursor.getInt(5), //ZiskanoPostupka
                        cursor.getLong(6), //postupkaId
                        cursor.isNull(8) ? PredmetBaseModel.NEZISKANO : cursor.getInt(8), //Ziskano (Sbírka)
                        cursor.isNull(7) ? 0 : cursor.getInt(7) //Premiovka
                 );
                znamky.add(predmetBaseModel);
            }
        }
        cursor.close();
        return znamky;
    }

    /**
     * Returns null, not an empty list, when the collection type is unknown or is not flagged for
     * the map, so callers must handle null. Otherwise the filters are chained onto "zn.TypId=?"
     * and typId is bound as the only argument.
     */
    public ArrayList<PredmetSimpleModel> getSeznamPredmetuMapaSearch(String search, int typSbirky) {
        //Seznam do searche na mapce. Prohledávají se předměty:
        // - podle flagu "Zobrazit na mapě" v tabulce OfiTypy
        // - podle vyhledávacího řetězce

        String detailFields = ", sb.ZiskanoDatum AS ZiskanoDatum" +
                ", sb.Poznamka AS ZiskanoPoznamka" +
                ", sb.PoznamkaDatum AS ZiskanoPoznamkaDatum" +
                ", sb.MojeHodnoceni AS MojeHodnoceni" +
                ", zn." + COL_ZRUSENO + " AS Zruseno" +
                ", bjz._id AS Dukaz ";
        // The list is raw-typed, so nothing stops a wrong element type from being added to it.
        ArrayList items = new ArrayList<PredmetSimpleModel>();

        OfiTypModel ofiTypModel = TblOfiTyp.getItem(typSbirky);

        if (ofiTypModel != null && ofiTypModel.getZobrazitNaMape()) {
            String WHERE = "zn." + COL_TYP_ID + "=?";
            // Filters apply in this order: collection state, rating, proof of visit, cancelled,
            // then categories, publish date, visit date and the text search, each group joined
            // with AND.
            WHERE = sbirkaFilterToWhere(WHERE, "sb", MapFiltersHelper.getFilterSbirka(context));
            WHERE = hodnoceniFilterToWhere(WHERE, "sb", MapFiltersHelper.getFilterHodnoceni(context));
            WHERE = bjzFilterToWhere(WHERE, MapFiltersHelper.getFilterBJZ(context));
            WHERE = zrusenoFilterToWhere(WHERE, "zn", MapFiltersHelper.getFilterZruseno(context));


            String filterZnamky = MapFiltersHelper.getFilterKategorie(context);
            // prefStringToWhere takes the filter string first and the clause second. The result is
            // the whole clause built so far with the category group added, not only the category
            // part.
            filterZnamky = prefStringToWhere(filterZnamky, WHERE, "kp.Kategorie_id");
            filterZnamky = datumUverejneniFilterToWhere(filterZnamky, "zn");
            filterZnamky = datumNavstevyFilterToWhere(filterZnamky);
            WHERE = createSearch(filterZnamky, search, "zn");

            String sql = "SELECT zn." + COL_ID + " AS _id, zn." + COL_TYP_ID + " AS " + COL_TYP_ID +
                    ", zn." + COL_CISLO + " AS " + COL_CISLO +
                    ", zn." + COL_NAZEV + " AS " + COL_NAZEV +
                    ", zn." + COL_LAT + " AS " + COL_LAT +
                    ", zn." + COL_LNG + " AS " + COL_LNG +
                    ", sb.Ziskano AS Ziskano" +
                    detailFields +
                    "FROM " + this.getTableName() + " AS zn " +
                    "LEFT JOIN Sbirka AS sb ON zn." + COL_INT_ID + " = sb.Cislo AND sb.Typ=zn." + COL_TYP_ID + " " +
                    "LEFT JOIN BylJsemZde AS bjz ON zn." + COL_INT_ID + "=bjz.Cislo AND zn." + COL_TYP_ID + "=bjz.Typ " +
                    "LEFT JOIN KategoriePredmet AS kp ON zn." + COL_CISLO + "=kp.PredmetCislo AND zn." + COL_TYP_ID + "=kp.PredmetTyp " +
                    "WHERE " + WHERE +
                    "ORDER BY " + COL_CISLO + " COLLATE LOCALIZED ASC;";
            // The only ? placeholder in the text is the TypId test at the start of WHERE, so
            // exactly one argument is bound.
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(typId)});
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    // The detailFields start at column 7, after Lat (4), Lng (5) and Ziskano (6).
                    // Cislo (2) fills both the number and the "display as" value. Zruseno counts
                    // as true only when it is above 0, and a non-NULL BylJsemZde id marks a visit
                    // proof.
                    PredmetSimpleModel znamkaModel = new PredmetSimpleModel(
                            c.getLong(0), //_id TEXT
                            c.getLong(1), //typ id
                            c.getInt(2), //cislo
                            c.getInt(2), //zobr. jako
                            c.getString(3), //nazev
                            c.isNull(6) ? PredmetBaseModel.NEZISKANO : c.getInt(6), //ziskano
                            c.getLong(7), //ziskanoDatum,
                            c.getString(8), //poznamka,
                            c.getLong(9), //ZiskanoPoznamkaDatum
                            c.getFloat(10), //moje Hodnoceni,
                            c.getInt(11) > 0, //zruseno,
                            !c.isNull(12), //byl jsem zde?
                            c.getDouble(4), //lat,
                            c.getDouble(5) //lng
                    );
                    items.add(znamkaModel);
                }
            }
            c.close();
            return items;
        }



        return null;
    }

    public ArrayList<FilterDataItem> getDostupneOkresy() {
        ArrayList<FilterDataItem> items = new ArrayList<>();
        return items;
    }

    public ArrayList<FilterDataItem> getDostupneOblasti() {
        ArrayList<FilterDataItem> items = new ArrayList<>();
        return items;
    }

    /**
     * Lists items of this type collected in the given year, with Ziskano of 1 or 2 only.
     */
    public ArrayList<PredmetSimpleModel> getSeznamPredmetuStatistika(int rok) {
        ArrayList<PredmetSimpleModel> out = new ArrayList<>();
        String detailFields = ", sb.ZiskanoDatum AS ZiskanoDatum "+
                ", sb.Poznamka AS ZiskanoPoznamka "+
                ", sb.PoznamkaDatum AS ZiskanoPoznamkaDatum "+
                ", sb.MojeHodnoceni AS MojeHodnoceni "+
                ", strftime('%Y',  sb.ZiskanoDatum/1000, 'unixepoch') AS Rok " +
                ", bjz._id AS Dukaz ";

        String filterSQL = "SELECT p." + COL_ID + " AS _id, p." + COL_TYP_ID + " AS " + COL_TYP_ID + ", p." + COL_CISLO + " AS " + COL_CISLO + ", "+
                "p." + COL_NAZEV + " AS " + COL_NAZEV +
                ", sb.Ziskano AS Ziskano "+
                detailFields+
                "FROM " + getTableName() + " AS p "+
                "LEFT JOIN Sbirka AS sb ON p." + COL_INT_ID + " =sb.Cislo AND p." + COL_TYP_ID + "=sb.Typ "+
                "LEFT JOIN BylJsemZde AS bjz ON p." + COL_INT_ID + "=bjz.Cislo AND p." + COL_TYP_ID + "=bjz.Typ "+
                "WHERE p." + COL_TYP_ID + "=? AND Rok LIKE ? AND "+
                "(sb.Ziskano=1 OR "+
                " sb.Ziskano=2) "+
                "ORDER BY " + COL_CISLO + " COLLATE LOCALIZED ASC;";

        Cursor cursor = db.rawQuery(filterSQL, new String[]{String.valueOf(typId), String.valueOf(rok)});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Column 9 (Rok) is only used for filtering and is skipped. Cancelled is always
                // false and the coordinates are 0, because this query selects neither.
                PredmetSimpleModel predmetBaseModel = new PredmetSimpleModel(
                        cursor.getLong(0), //_id TEXT
                        cursor.getLong(1), //typ id
                        cursor.getInt(2), //cislo
                        cursor.getInt(2), //zobr. jako
                        cursor.getString(3), //nazev
                        cursor.isNull(4) ? PredmetBaseModel.NEZISKANO : cursor.getInt(4), //ziskano
                        cursor.getLong(5), //ziskanoDatum,
                        cursor.getString(6), //poznamka,
                        cursor.getLong(7), //ZiskanoPoznamkaDatum
                        cursor.getFloat(8), //moje Hodnoceni,
                        false, //zruseno,
                        !cursor.isNull(10), //byl jsem zde?
                        0,  //lat,
                        0   //lng
                );
                out.add(predmetBaseModel);
            }
        }
        cursor.close();
        return out;
    }


    public abstract ArrayList<PredmetSimpleModel> getSeznamPredmetu(String search, Location location);

    /**
     * Returns SQL text for the caller to run, or null when the type is not shown on the map, or
     * when filterBySbirka is set and the type is not checked in the type filter. pocetZaznamu caps
     * the row count, and the rows are chosen at random.
     */
    public String getPredmetyMapaSQL(LatLngBounds latLngBounds, int pocetZaznamu, int ofiTypId, String filtrSbirka, boolean filterBySbirka) {

        String out = null;
        OfiTypModel ofiTypModel = TblOfiTyp.getItem(ofiTypId);

        if (ofiTypModel !=  null && ofiTypModel.getZobrazitNaMape()) {

            if(filterBySbirka && !isFilterChecked(ofiTypId)){
                return null;
            }

            // The clause starts with the WHERE keyword, so each generator below adds its group
            // after " AND ".
            String WHERE = "WHERE nal." + COL_TYP_ID + "=" + typId + " ";

            // Bounds are strict on both sides and drop coordinates equal to 0. For example, a
            // southwest latitude of 49.0 and a northeast latitude of 50.0 give "Lat > 49.0 AND Lat
            // < 50.0 AND Lat <> 0".
            if (latLngBounds != null) {
                WHERE += "AND nal." + COL_LAT + " > " + latLngBounds.southwest.latitude + " AND nal." + COL_LAT + " < " + latLngBounds.northeast.latitude + " AND nal." + COL_LAT + " <> 0 ";
                WHERE += "AND nal." + COL_LNG + " > " + latLngBounds.southwest.longitude + " AND nal." + COL_LNG + " < " + latLngBounds.northeast.longitude + " AND nal." + COL_LNG + " <> 0 ";
            }

            // filtrSbirka holds the Sbirka filter's semicolon-separated codes.
            WHERE = sbirkaFilterToWhere(WHERE, "sb", filtrSbirka);

            // The collection-state filter comes from the caller. The rating, visit, cancelled,
            // category and date filters are read from preferences only when filtering directly
            // from the map.
            if(filterBySbirka) {
                //Filtry platné při filtrování přímo z mapy.

                WHERE = hodnoceniFilterToWhere(WHERE, "sb", MapFiltersHelper.getFilterHodnoceni(context)); //filtr podle hodnocení

                WHERE = bjzFilterToWhere(WHERE, MapFiltersHelper.getFilterBJZ(context));

                WHERE = zrusenoFilterToWhere(WHERE, "nal", MapFiltersHelper.getFilterZruseno(context));



                String filterZnamky = MapFiltersHelper.getFilterKategorie(context);
                filterZnamky = prefStringToWhere(filterZnamky, WHERE, "kp.Kategorie_id");
                filterZnamky = datumUverejneniFilterToWhere(filterZnamky, "nal");
                filterZnamky = datumNavstevyFilterToWhere(filterZnamky);
                WHERE = filterZnamky;
            }

            // RANDOM() with LIMIT returns a different sample on each call when more items match
            // than pocetZaznamu.
            String orderBy = "ORDER BY RANDOM() LIMIT " + pocetZaznamu + " ";

            out = "SELECT nal." + COL_ID + " AS _id, nal." + COL_TYP_ID + " AS " + COL_TYP_ID + ", nal." + COL_CISLO + " AS " + COL_CISLO + ", nal." + COL_NAZEV + " AS " + COL_NAZEV + ", nal." + COL_LAT + " AS " + COL_LAT + ", nal." + COL_LNG + " AS " + COL_LNG + ", sb.Ziskano AS Ziskano," +
                    " nal." + COL_INT_ID + " AS CisloPropojeni," +
                    " nal." + COL_ZRUSENO + " AS " + COL_ZRUSENO + "" +
                    " FROM " + this.getTableName() + " AS nal" +
                    " LEFT JOIN Sbirka AS sb ON nal." + COL_INT_ID + " = sb.Cislo AND sb.Typ=nal." + COL_TYP_ID + "" +
                    " LEFT JOIN BylJsemZde AS bjz ON nal." + COL_INT_ID + "=bjz.Cislo AND nal." + COL_TYP_ID + "=bjz.Typ " +
                    "LEFT JOIN KategoriePredmet AS kp ON nal." + COL_CISLO + "=kp.PredmetCislo AND nal." + COL_TYP_ID + "=kp.PredmetTyp " +
                    WHERE + " " + orderBy + " ";

        }
        return out;
    }

    /**
     * The type filter "0" means that all types are selected. Otherwise it is a semicolon list of
     * ids. For example, "3;7" with ofiTypId 7 returns true.
     */
    private boolean isFilterChecked(int ofiTypId) {
        boolean out = false;
        String filters = MapFiltersHelper.getFilterTyp(context);

        if(filters.equals("0")){
            out = true;
        }else{
            String[] filtry = filters.split(";");
            for(String filtr : filtry){
                if(filtr.equals(String.valueOf(ofiTypId))){
                    out = true;
                }
            }
        }


        return out;
    }

    //generátory "WHERE"

    String prefStringToWhere(String filterStr, String WHERE, String columnName) {
        // Empty or "0" adds nothing. "4;9" with column kp.Kategorie_id adds "(kp.Kategorie_id=4 OR
        // kp.Kategorie_id=9)". Elements are inlined as they are, without quoting.
        if (filterStr.compareTo("0") != 0 && !filterStr.equals("")) {
            StringBuilder sb = new StringBuilder();
            String[] elements = filterStr.split(";");
            for (int i = 0; i < elements.length; i++) {
                sb.append(columnName + "=" + elements[i]);
                if (i < elements.length - 1) {
                    sb.append(" OR ");
                }
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * Maps the filter codes to collection states: 1 in collection, 2 planned, 3 collected but
     * missing the stamp, 5 has the stamp but not collected, 6 not wanted, and 4 no Sbirka row at
     * all (IS NULL). "0" or empty leaves WHERE unchanged.
     */
    protected String sbirkaFilterToWhere(String WHERE, String aliasBoolWHERE, String filterStr) {
        if (filterStr.compareTo("0") != 0 && !filterStr.equals("")) {
            StringBuilder sb = new StringBuilder();
            String[] elements = filterStr.split(";");

            for (int i = 0; i < elements.length; i++) {
                if (elements[i].compareTo("1") == 0) {
                    sb.append(aliasBoolWHERE + ".Ziskano=" + PredmetBaseModel.ZISKANO_VE_SBIRCE);
                } else if (elements[i].compareTo("2") == 0) {
                    sb.append(aliasBoolWHERE + ".Ziskano=" + PredmetBaseModel.NEZISKANO_V_PLANU);
                } else if (elements[i].compareTo("3") == 0) {
                    sb.append(aliasBoolWHERE + ".Ziskano=" + PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA);
                } else if (elements[i].compareTo("5") == 0) {
                    sb.append(aliasBoolWHERE + ".Ziskano=" + PredmetBaseModel.NEZISKANO_MAM_ZNAMKU);
                } else if (elements[i].compareTo("6") == 0) {
                    sb.append(aliasBoolWHERE + ".Ziskano=" + PredmetBaseModel.NECHCI_ZISKAT);
                } else if (elements[i].compareTo("4") == 0) {
                    sb.append(aliasBoolWHERE + ".Ziskano IS NULL");
                }
                // The separator is added between elements by index, whether or not the element
                // matched one of the codes above.
                if (i < elements.length - 1) {
                    sb.append(" OR ");
                }
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * Codes 2, 3 and 4 select ratings 1, 2 and 3. Code 1 selects unrated items, stored as NULL or
     * 0. The OR inside that term stays grouped, because addStringToWhere wraps the whole list in
     * parentheses.
     */
    protected String hodnoceniFilterToWhere(String WHERE, String aliasBoolWHERE, String filterStr) {
        if (filterStr.compareTo("0") != 0 && !filterStr.equals("")) {
            StringBuilder sb = new StringBuilder();
            String[] elements = filterStr.split(";");

            for (int i = 0; i < elements.length; i++) {
                if (elements[i].compareTo("2") == 0) {
                    sb.append(aliasBoolWHERE + ".MojeHodnoceni=1");
                } else if (elements[i].compareTo("3") == 0) {
                    sb.append(aliasBoolWHERE + ".MojeHodnoceni=2");
                } else if (elements[i].compareTo("4") == 0) {
                    sb.append(aliasBoolWHERE + ".MojeHodnoceni=3");
                } else if (elements[i].compareTo("1") == 0) {
                    sb.append(aliasBoolWHERE + ".MojeHodnoceni IS NULL OR " +aliasBoolWHERE + ".MojeHodnoceni=0");
                }

                if (i < elements.length - 1) {
                    sb.append(" OR ");
                }
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * Code 1 keeps items with a BylJsemZde row and code 2 keeps items without one, so "1;2" keeps
     * both. The separator is added only once a term exists, so unknown codes add nothing.
     */
    String bjzFilterToWhere(String WHERE, String filterStr) {
        if (!filterStr.equals("0") && !filterStr.equals("")) {
            StringBuilder sb = new StringBuilder();
            String[] elements = filterStr.split(";");

            for (int i = 0; i < elements.length; i++) {
                if (elements[i].equals("1")) {
                    if (!sb.toString().equals("")) {
                        sb.append(" OR ");
                    }
                    sb.append("bjz._id IS NOT NULL");
                } else if (elements[i].equals("2")) {
                    if (!sb.toString().equals("")) {
                        sb.append(" OR ");
                    }
                    sb.append("bjz._id IS NULL");
                }
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * Code 1 keeps cancelled items (Zruseno=1) and code 2 keeps active ones (Zruseno=0), under the
     * given table alias. Like the proof filter, it joins terms with OR only when a term already
     * exists.
     */
    String zrusenoFilterToWhere(String WHERE, String prefix, String filterStr) {
        if (!filterStr.equals("0") && !filterStr.equals("")) {
            StringBuilder sb = new StringBuilder();
            String[] elements = filterStr.split(";");

            for (int i = 0; i < elements.length; i++) {
                if (elements[i].equals("1")) {
                    if (!sb.toString().equals("")) {
                        sb.append(" OR ");
                    }
                    sb.append(prefix+"." + COL_ZRUSENO + "=1");
                } else if (elements[i].equals("2")) {
                    if (!sb.toString().equals("")) {
                        sb.append(" OR ");
                    }
                    sb.append(prefix+"." + COL_ZRUSENO + "=0");
                }
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * The publish-date filter applies only when either bound differs from its resource default.
     * Even then, a bound is added only when it is above 0, and both comparisons are strict. If
     * both bounds are 0 or less, the built text is empty and WHERE stays as it is.
     */
    private String datumUverejneniFilterToWhere(String WHERE, String prefix) {
        long from = MapFiltersHelper.getFilterDateCreatedFrom(context);
        // The defaults are stored as string resources and parsed here, so a non-numeric resource
        // would throw NumberFormatException.
        long defFrom = Long.parseLong(context.getResources().getString(R.string.pref_filtr_mapa_date_from_def));
        long to = MapFiltersHelper.getFilterDateCreatedTo(context);
        long defTo = Long.parseLong(context.getResources().getString(R.string.pref_filtr_mapa_date_to_def));
        if (from != defFrom || to != defTo) {
            StringBuilder sb = new StringBuilder();
            if (from > 0) {
                sb.append(prefix+"." + COL_UVEREJNENO + ">" + from);
            }
            if (to > 0) {
                if (!sb.toString().equals("")) {
                    sb.append(" AND ");
                }
                sb.append(prefix+"." + COL_UVEREJNENO + "<" + to);
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * Same rules as the publish-date filter, but it reads the collected-date preferences and
     * always tests sb.ZiskanoDatum. Queries that use it must therefore alias Sbirka as sb.
     */
    private String datumNavstevyFilterToWhere(String WHERE) {
        long from = MapFiltersHelper.getFilterDateCollectedFrom(context);
        long defFrom = Long.parseLong(context.getResources().getString(R.string.pref_filtr_mapa_date_from_def));
        long to = MapFiltersHelper.getFilterDateCollectedTo(context);
        long defTo = Long.parseLong(context.getResources().getString(R.string.pref_filtr_mapa_date_to_def));
        if (from != defFrom || to != defTo) {
            StringBuilder sb = new StringBuilder();
            if (from > 0) {
                sb.append("sb.ZiskanoDatum>" + from);
            }
            if (to > 0) {
                if (!sb.toString().equals("")) {
                    sb.append(" AND ");
                }
                sb.append("sb.ZiskanoDatum<" + to);
            }
            WHERE = addStringToWhere(WHERE, sb.toString());
        }
        return WHERE;
    }

    /**
     * Skips empty input. It adds " AND " only when WHERE is non-blank after trimming, and it
     * always wraps input in parentheses so an inner OR cannot escape. For example, "zn.TypId=?"
     * plus "a OR b" gives "zn.TypId=? AND (a OR b)".
     */
    private String addStringToWhere(String WHERE, String input) {
        if (!input.equals("")) {
            if (!WHERE.trim().equals("")) {
                WHERE += " AND ";
            }
            WHERE += "(" + input + ")";
        }
        return WHERE;
    }
}
