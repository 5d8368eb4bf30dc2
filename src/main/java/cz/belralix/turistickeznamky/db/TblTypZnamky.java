/*
 * Creates, seeds and reads the SQLite table of collectible item types. Each row links a fixed app
 * type id to a web item type and a web country id, and also holds an export file name, an image
 * path, a URL and three flags. createTable drops and rebuilds the table from the hard-coded list
 * in getDbItems, and getAppWebPairs builds an id-indexed lookup from that same list. getItem and
 * getItems join each row to OfiStat and OfiTyp, compute a sort key named Poradi from their orders
 * according to SettingsActivity.getUvodniTrideniIndex, and label each type through getNazev.
 * lineToDb applies imported lines by rewriting only the Www column of an existing row.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Pair;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;

public class TblTypZnamky extends Tbl2_abstract_base {
    public static final String TBL_NAME = "TypZnamky";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_EXPORT_FILE = "ExportFileName";
    public static final String COL_WEB_ITEM = "WebItem";
    public static final String COL_WEB_COUNTRY_ID = "WebCountryId";
    public static final String COL_AKTUALIZOVAT = "Aktualizovat";
    public static final String COL_LZE_TVORIT_POSTUPKY = "LzeTvoritPostupky";
    public static final String COL_OBR_CESTA = "ObrCesta";
    public static final String COL_WWW = "Www";
    public static final String COL_PROPOJENY_TYP_ID = "PropojenyTypId";
    public static final String COL_ZOBRAZIT_UVODNI_PREHLED = "ZobrazitUvodniPrehled";
    public static final int NEMAZAT_NIC = 0;
    /**
     * Used by getItems as an id in the filter when the collected-types setting is empty; no seeded
     * row has a negative id, so that filter matches nothing.
     */
    public static final int SMAZAT_VSE = -1;

    /**
     * Fixed app type ids. The same numbers are used as primary keys in getDbItems, and some are
     * passed there as the PropojenyTypId of a related type, so changing a value here without
     * changing the list breaks those links.
     */
    public static final int KLASICKA_CZ_ID = 1; // klasická CZ
    public static final int VYROCNI_CZ_ID = 2; // výroční CZ
    public static final int KLASICKA_SK_ID = 3; // klasická SK
    public static final int KLASICKA_HU_ID = 4; // klasická HU
    public static final int KLASICKA_DE_ID = 5; // klasická DE
    public static final int KLASICKA_IT_ID = 6; // klasická IT
    public static final int KLASICKA_AT_ID = 7; // klasická AT
    public static final int KLASICKA_AU_ID = 8; // klasická AU
    public static final int KLASICKA_CH_ID = 9; // klasická CH
    public static final int KLASICKA_NL_ID = 10; // klasická NL
    public static final int KLASICKA_PL_ID = 11; // klasická PL
    public static final int KLASICKA_RO_ID = 12; // klasická RO
    public static final int KLASICKA_RU_ID = 13; // klasická RU
    public static final int KLASICKA_SCO_ID = 14; // klasická SCO
    public static final int KLASICKA_SLO_ID = 15; // klasická SLO
    public static final int KLASICKA_UA_ID = 16; // klasická UA
    public static final int KLASICKA_UK_ID = 17; // klasická UK
    public static final int KLASICKA_US_ID = 18; // klasická US
    public static final int NALEPKA_CZ_ID = 19; // nálepka CZ
    public static final int KLASICKA_ES_ID = 20; // klasická ES
    public static final int KLASICKA_FR_ID = 21; // klasická FR
    public static final int KLASICKA_NO_ID = 22; // klasická NO
    public static final int VYROCNI_SK_ID = 23; // výroční SK
    public static final int NALEPKA_CZ_VYROCNI_ID = 24; // nálepka CZ výroční
    public static final int STAMP_STITEK_ID = 25; // stamp štítek
    public static final int STAMP_MEDAILE_ID = 26; // stamp medaile
    public static final int SUVENYRY_CZ_ID = 27; // suvenýry CZ
    public static final int PREMIOVY_PREDMET_ID = 28; // prémiové předměty
    public static final int VYROCNI_PL_ID = 29; // výroční PL
    public static final int SPORTOVNI_CZ_ID = 30; // sportovní CZ
    public static final int VYROCNI_UA_ID = 31; // výroční UA
    public static final int FESTIVALOVA_UA_ID = 32; // festivalová UA
    public static final int NALEPKA_SK_ID = 33; // nálepka SK
    public static final int NOVOROCNI_CZ_ID = 34; // novoroční CZ
    public static final int PUTOVNI_CZ_ID = 35; // putovní CZ
    public static final int PUTOVNI_SK_ID = 36; // putovní SK
    public static final int NOVOROCNI_UA_ID = 37; // novoroční UA
    public static final int SUVENYRY_UA_ID = 38; // suvenýry UA
    public static final int NOVOROCNI_SK_ID = 39; // novoroční SK
    public static final int NOVOROCNI_PL_ID = 40; // novoroční PL
    public static final int VYLETKA_CZ_ID = 41; // výletka CZ
    public static final int MINI_VYLETKA_CZ_ID = 42; // minivýletka
    public static final int KLASICKA_CZ_PRECISL_ID = 54; // přečíslované klasické
    public static final int LABSKA_STEZKA_TZ_ID = 44; // labská stezka TZ
    public static final int LABSKA_STEZKA_TN_ID = 45; // labská stezka TN
    public static final int SPORTOVNI_SK_ID = 46; // sportovní SK
    public static final int KLASICKA_LV_ID = 47; // klasická LV
    public static final int VYROCNI_HU_ID = 48; // výroční HU
    public static final int SUVENYR_PL_ID = 49; // suvenýry PL
    public static final int VYROCNI_DE_ID = 50 ; // výroční DE
    public static final int VYROCNI_AT_ID = 51; // výroční AT
    public static final int SUVENYRY_SK_ID = 52; // suvenýry SK
    public static final int KLASICKA_HR_ID = 53; // klasická HR
    public static final int NOVOROCNI_DE_ID = 55; // novoroční DE
    public static final int NOVOROCNI_AT_ID = 56; // novoroční AT
    public static final int NOVOROCNI_SLO_ID = 57; // novoroční SLO
    public static final int FESTIVALOVA_RU_ID = 58; // festivalová RU
    public static final int VYROCNI_RU_ID = 59; // výroční RU
    public static final int VYROCNI_IT_ID = 60; // výroční IT
    public static final int SUVENYRY_DE_ID = 61; // suvenýry DE
    public static final int SUVENYRY_AT_ID = 62; // suvenýry AT
    public static final int SUVENYRY_HU_ID = 63; // suvenýry HU
    public static final int SUVENYRY_UK_ID = 64; // suvenýry UK
    public static final int SUVENYRY_NL_ID = 65; // suvenýry NL
    public static final int GRASELOVY_STEZKY_TZ_ID = 66; // graselovy stezky TZ
    public static final int GRASELOVY_STEZKY_TN_ID = 67; // graselovy stezky TN
    public static final int GRASELOVY_STEZKY_TZ_AT_ID = 68; // graselovy stezky TZ AT
    public static final int GRASELOVY_STEZKY_TN_AT_ID = 69; // graselovy stezky TN AT
    public static final int KLASICKA_SK_PRECISL_ID = 70; // přečíslované klasické
    public static final int KLASICKA_DE_PRECISL_ID = 71; // přečíslované klasické - Německo
    public static final int TRASOVA_DE_ID = 72; // trasová DE
    public static final int POUTNI_TZ_CZ_ID = 73; // poutní TZ CZ
    public static final int POUTNI_TN_CZ_ID = 74; // poutní TN CZ
    public static final int KLASICKA_PL_PRECISL_ID = 75; // přečíslované klasické - Polsko
    public static final int VANOCNI_CZ_ID = 76; // vánoční CZ
    public static final int NOVOROCNI_HU_ID = 77; // novoroční HU

    /**
     * getAppWebPairs builds a list of MAX_ID + 1 slots and stores each DBItem at the index equal
     * to its id, so any id above MAX_ID would make List.set throw IndexOutOfBoundsException.
     */
    private static final int MAX_ID = 77; //POZOR, vždy posunout při přidání nové položky, má být stejné, jako poslední ID

    // typy webu
    public static final String[] WEB_TYPY = {
            "",
            "Turistická známka",
            "Výroční turistická známka",
            "Stamp medaile",
            "Turistická nálepka",
            "",
            "Výletka",
            "",
            "Stamp štítek",
            "Výroční turistická nálepka",
            "Ovální štítek",
            "Sportovní turistická známka",
            "Labská stezka TZ",
            "Labská stezka TN"
    };

    // země webu
    public static final String[] WEB_ZEME = {
            "",
            "Česká republika",
            "Slovensko",
            "Německo",
            "Polsko",
            "Rakousko",
            "Maďarsko",
            "Velká Británie",
            "Rumunsko",
            "Ukrajina",
            "USA",
            "",
            "Itálie",
            "Švýcarsko",
            "Nizozemí",
            "Slovinsko",
            "Rusko",
            "Skotsko",
            "Austrálie",
            "Francie",
            "Španělsko",
            "Lotyšsko",
            "Chorvatsko"
    };

    /**
     * Kept for settings lookups and for the string resources that getNazev needs inside getItem,
     * which takes no context parameter.
     */
    private final Context context;

    /**
     * Passes the table name and resource ids to the base class, clears the inherited emptyTable
     * flag and keeps the context for later queries.
     */
    public TblTypZnamky(SQLiteDatabase db, final Context context) {
        super(db, TBL_NAME, "typZnamky", R.string.aktualizace_db_predmety);
        this.emptyTable = false;
        this.context = context;
    }

    /**
     * Dropping the table first means any existing rows, including Www values written by lineToDb,
     * are discarded, and the table is rebuilt only from the hard-coded seed list.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
        db.execSQL("CREATE TABLE " + TBL_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY," +
                COL_EXPORT_FILE + " TEXT NOT NULL," +
                COL_WEB_ITEM + " INTEGER NOT NULL," +
                COL_WEB_COUNTRY_ID + " INTEGER NOT NULL," +
                COL_OBR_CESTA + " TEXT NOT NULL," +
                COL_WWW + " TEXT NOT NULL," +
                COL_LZE_TVORIT_POSTUPKY + " BOOLEAN NOT NULL," +
                COL_AKTUALIZOVAT + " BOOLEAN NOT NULL," +
                COL_PROPOJENY_TYP_ID + " INTEGER NOT NULL," +
                COL_ZOBRAZIT_UVODNI_PREHLED + " BOOLEAN NOT NULL" +
                ");");

        //položky
        db.beginTransactionNonExclusive();
        // Inserts every seed row inside one transaction, so the rows are committed together rather
        // than one by one.
        for (DBItem item : getDbItems()) {
            db.insert(TBL_NAME, null, item.getContentValues());
        }
        // Marking the transaction successful before endTransaction is what makes the inserts
        // commit; if this call were skipped, endTransaction would roll them back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns a list indexed by app type id. Each slot holds a Pair of (webItem, webCountryId), or
     * null where no seed row uses that id. For example, index 3 holds Pair(1, 2), index 43 stays
     * null, and index 0 is always null.
     */
    public static ArrayList<Pair<Integer, Integer>> getAppWebPairs() {
        ArrayList<Pair<Integer, Integer>> appWebPairs = new ArrayList<>();
        // Fills slots 0 through MAX_ID with null first, because ArrayList.set only works on
        // indices that already exist.
        for (int i = 0; i <= MAX_ID; i++) {
            //připravit prázdné záznamy
            appWebPairs.add(i, null);
        }
        //položky
        for (DBItem item : getDbItems()) {
            // Item order in the seed list does not matter here, since each entry is placed by its
            // id. A duplicated id would simply overwrite the earlier pair.
            appWebPairs.set(item.id, new Pair<>(item.webItem, item.webCountryId));
        }

        return appWebPairs;
    }

    /**
     * Builds the seed data from scratch on each call. createTable and getAppWebPairs both read it,
     * so this list is the single place where the set of types is defined.
     */
    private static ArrayList<DBItem> getDbItems() {
        ArrayList<DBItem> items = new ArrayList<>();
        // Arguments are positional: id, export file name, webItem, webCountryId, aktualizovat,
        // lzeTvoritPostupky, image path, related type id (0 for none), and the overview flag. Rows
        // that use the same webItem share a web type and differ by country.
        items.add(new DBItem(1, "tz_sbirka_cz_klasicke", 1, 1, true, true, "klasickeCR", 0, true));
        items.add(new DBItem(2, "tz_sbirka_cz_vyrocni", 2, 1, true, false, "vyrocniCR", 0, true));
        items.add(new DBItem(19, "tz_sbirka_cz_nalepky", 4, 1, false, false, "nalepkyCR", KLASICKA_CZ_ID, false));
        items.add(new DBItem(24, "tz_sbirka_cz_nalepky_vyrocni", 9, 1, true, false, "nalepkyVyrocniCR", 0, false));
        items.add(new DBItem(25, "tz_sbirka_cz_stamp_stitky", 8, 1, true, false, "stampStitky", 0, false));
        items.add(new DBItem(26, "tz_sbirka_cz_stamp_medaile", 3, 1, true, false, "stampMedaile", 0, false));
        items.add(new DBItem(27, "tz_sbirka_cz_suvenyry", 5, 1, true, false, "suvenyryCZ", 0, false));
        items.add(new DBItem(30, "tz_sbirka_cz_sportovni", 11, 1, true, false, "cz_sportovni", 0, false));
        items.add(new DBItem(34, "tz_sbirka_cz_novorocni", 101, 1, false, false, "cz_novorocni", 0, false));
        items.add(new DBItem(35, "tz_sbirka_cz_putovni", 102, 1, false, false, "cz_putovni", KLASICKA_CZ_ID, false));
        items.add(new DBItem(44, "tz_sbirka_cz_labska_stezka_tz", 12, 1, true, false, "cz_labska_stezka_tz", 0, false));
        items.add(new DBItem(45, "tz_sbirka_cz_labska_stezka_tn", 13, 1, false, false, "cz_labska_stezka_tn", LABSKA_STEZKA_TZ_ID, false));
        items.add(new DBItem(41, "tz_sbirka_cz_vyletky", 6, 1, false, false, "cz_vyletky", 0, false));
        items.add(new DBItem(42, "tz_sbirka_cz_minivyletky", 103, 1, false, false, "cz_minivyletky", 0, false));
        items.add(new DBItem(54, "tz_sibrka_cz_klas_precislovane", 105, 1, false, false, "cz_klasicke_zrusene", 0, false));
        items.add(new DBItem(66, "tz_sbirka_cz_graselovy_stezky_tz", 106, 1, false, false, "cz_graselovy_stezky_tz", 0, false));
        items.add(new DBItem(67, "tz_sbirka_cz_graselovy_stezky_tn", 107, 1, false, false, "cz_graselovy_stezky_tn", GRASELOVY_STEZKY_TZ_ID, false));
        items.add(new DBItem(73, "tz_sbirka_cz_poutni_tz", 109, 1, false, false, "cz_poutni_tz", 0, false));
        items.add(new DBItem(74, "tz_sbirka_cz_poutni_tn", 110, 1, false, false, "cz_poutni_tn", POUTNI_TZ_CZ_ID, false));
        items.add(new DBItem(76, "tz_sbirka_cz_vanocni_tz", 111, 1, false, false, "cz_vanocni_tz", VANOCNI_CZ_ID, false));
        items.add(new DBItem(3, "tz_sbirka_sk_klasicke", 1, 2, true, true, "klasickeSk", 0, true));
        items.add(new DBItem(23, "tz_sbirka_sk_vyrocni", 2, 2, false, false, "sk_vyrocni", 0, true));
        items.add(new DBItem(33, "tz_sbirka_sk_nalepky", 4, 2, false, false, "nalepkySK", KLASICKA_SK_ID, false));
        items.add(new DBItem(46, "tz_sbirka_sk_sportovni", 11, 2, false, false, "sk_sportovni", 0, false));
        items.add(new DBItem(36, "tz_sbirka_sk_putovni", 102, 2, false, false, "sk_putovni", KLASICKA_SK_ID, false));
        items.add(new DBItem(39, "tz_sbirka_sk_novorocni", 101, 2, false, false, "sk_novorocni", 0, false));
        items.add(new DBItem(52, "tz_sbirka_sk_suvenyry", 5, 2, true, false, "sk_suvenyry", 0, false));
        items.add(new DBItem(70, "tz_sibrka_sk_klas_precislovane", 105, 2, false, false, "sk_klasicke_zrusene", 0, false));
        items.add(new DBItem(11, "tz_sbirka_pl_klasicke", 1, 4, true, true, "klasickePl", 0, true));
        items.add(new DBItem(29, "tz_sbirka_pl_vyrocni", 2, 4, false, false, "pl_vyrocni", 0, true));
        items.add(new DBItem(40, "tz_sbirka_pl_novorocni", 101, 4, false, false, "pl_novorocni", 0, false));
        items.add(new DBItem(49, "tz_sbirka_pl_suvenyry", 5, 4, false, false, "pl_suvenyry", 0, false));
        items.add(new DBItem(75, "tz_sibrka_pl_klas_precislovane", 105, 4, false, false, "pl_klasicke_zrusene", 0, false));
        items.add(new DBItem(5, "tz_sbirka_de_klasicke", 1, 3, true, true, "klasickeDe", 0, false));
        items.add(new DBItem(50, "tz_sbirka_de_vyrocni", 2, 3, false, false, "de_vyrocni", 0, false));
        items.add(new DBItem(55, "tz_sbirka_de_novorocni", 101, 3, false, false, "de_novorocni", 0, false));
        items.add(new DBItem(61, "tz_sbirka_de_suvenyry", 5, 3, false, false, "de_suvenyry", 0, false));
        items.add(new DBItem(71, "tz_sibrka_de_klas_precislovane", 105, 3, false, false, "de_klasicke_zrusene", 0, false));
        items.add(new DBItem(72, "tz_sibrka_de_trasove", 108, 3, false, false, "de_trasove", 0, false));
        items.add(new DBItem(16, "tz_sbirka_ua_klasicke", 1, 9, true, true, "klasickeUa", 0, true));
        items.add(new DBItem(31, "tz_sbirka_ua_vyrocni", 2, 9, false, false, "ua_vyrocni", 0, false));
        items.add(new DBItem(32, "tz_sbirka_ua_festivalove", 104, 9, false, false, "ua_festivalove", 0, false));
        items.add(new DBItem(38, "tz_sbirka_ua_suvenyry", 5, 9, false, false, "ua_suvenyry", 0, false));
        items.add(new DBItem(37, "tz_sbirka_ua_novorocni", 101, 9, false, false, "ua_novorocni", 0, false));
        items.add(new DBItem(4, "tz_sbirka_hu_klasicke", 1, 6, true, true, "hu_klasicke", 0, true));
        items.add(new DBItem(48, "tz_sbirka_hu_vyrocni", 2, 6, false, false, "hu_vyrocni", 0, false));
        items.add(new DBItem(63, "tz_sbirka_hu_suvenyry", 5, 6, false, false, "hu_suvenyry", 0, false));
        items.add(new DBItem(77, "tz_sbirka_hu_novorocni", 101, 6, false, false, "hu_novorocni", 0, false));
        items.add(new DBItem(7, "tz_sbirka_at_klasicke", 1, 5, true, true, "at_klasicke", 0, false));
        items.add(new DBItem(51, "tz_sbirka_at_vyrocni", 2, 5, false, false, "at_vyrocni", 0, false));
        items.add(new DBItem(56, "tz_sbirka_at_novorocni", 101, 5, false, false, "at_novorocni", 0, false));
        items.add(new DBItem(62, "tz_sbirka_at_suvenyry", 5, 5, false, false, "at_suvenyry", 0, false));
        items.add(new DBItem(68, "tz_sbirka_at_graselovy_stezky_tz", 106, 5, false, false, "at_graselovy_stezky_tz", 0, false));
        items.add(new DBItem(69, "tz_sbirka_at_graselovy_stezky_tn", 107, 5, false, false, "at_graselovy_stezky_tn", GRASELOVY_STEZKY_TZ_AT_ID, false));
        items.add(new DBItem(15, "tz_sbirka_slo_klasicke", 1, 15, true, true, "slo_klasicke", 0, false));
        items.add(new DBItem(57, "tz_sbirka_slo_novorocni", 101, 15, false, false, "slo_novorocni", 0, false));
        items.add(new DBItem(13, "tz_sbirka_ru_klasicke", 1, 16, true, true, "ru_klasicke", 0, false));
        items.add(new DBItem(59, "tz_sbirka_ru_vyrocni", 2, 16, false, false, "ru_vyrocni", 0, false));
        items.add(new DBItem(58, "tz_sbirka_ru_festivalove", 104, 16, false, false, "ru_festivalove", 0, false));
        items.add(new DBItem(6, "tz_sbirka_it_klasicke", 1, 12, true, true, "it_klasicke", 0, false));
        items.add(new DBItem(60, "tz_sbirka_it_vyrocni", 2, 12, false, false, "it_vyrocni", 0, false));
        items.add(new DBItem(8, "tz_sbirka_au_klasicke", 1, 18, true, true, "au_klasicke", 0, false));
        items.add(new DBItem(9, "tz_sbirka_ch_klasicke", 1, 13, true, true, "ch_klasicke", 0, false));
        items.add(new DBItem(10, "tz_sbirka_nl_klasicke", 1, 14, true, true, "nl_klasicke", 0, false));
        items.add(new DBItem(65, "tz_sbirka_nl_suvenyry", 5, 14, false, false, "nl_suvenyry", 0, false));
        items.add(new DBItem(12, "tz_sbirka_ro_klasicke", 1, 8, true, true, "ro_klasicke", 0, false));
        items.add(new DBItem(14, "tz_sbirka_sco_klasicke", 1, 17, true, true, "sco_klasicke", 0, false));
        items.add(new DBItem(17, "tz_sbirka_uk_klasicke", 1, 7, true, true, "uk_klasicke", 0, false));
        items.add(new DBItem(64, "tz_sbirka_uk_suvenyry", 5, 7, false, false, "uk_suvenyry", 0, false));
        items.add(new DBItem(18, "tz_sbirka_us_klasicke", 1, 10, true, true, "us_klasicke", 0, false));
        items.add(new DBItem(20, "tz_sbirka_es_klasicke", 1, 20, true, true, "es_klasicke", 0, false));
        items.add(new DBItem(21, "tz_sbirka_fr_klasicke", 1, 19, true, true, "fr_klasicke", 0, false));
        items.add(new DBItem(22, "tz_sbirka_no_klasicke", 1, 21, true, true, "no_klasicke", 0, false));
        items.add(new DBItem(47, "tz_sbirka_lv_klasicke", 1, 22, true, true, "lv_klasicke", 0, false));
        items.add(new DBItem(53, "tz_sbirka_hr_klasicke", 1, 23, false, false, "hr_klasicke", 0, false));
        return items;
    }

    /**
     * Starts from the string resource that TblOfiTyp.getNazevRes returns for the web item. For a
     * country id of 1 or more, it appends the country name in parentheses, giving "type
     * (country)". For a country id of 0 or less, it returns the type name alone.
     */
    public static String getNazev(final Context context, long webItem, int countryId) {
        String nazev = context.getString(TblOfiTyp.getNazevRes(context, webItem));

        //typy ze seznamu webu, které potřebují doplnit zemi
        if (countryId > 0) {
            nazev += " (" + context.getString(TblOfiStat.getNazevRes(context, countryId)) + ")";
        }

        return nazev;
    }

    /**
     * Overrides the base class's column list with the names of the columns stored in this table.
     */
    @Override
    public String[] getAllColumns() {
        return new String[] {
                COL_ID,
                COL_EXPORT_FILE,
                COL_WEB_ITEM,
                COL_WEB_COUNTRY_ID,
                COL_AKTUALIZOVAT,
                COL_OBR_CESTA,
                COL_WWW,
                COL_PROPOJENY_TYP_ID,
                COL_ZOBRAZIT_UVODNI_PREHLED
        };
    }

    /**
     * Returns null when no row has the given id. The query selects ten table columns plus the
     * computed Poradi, so Poradi is read at cursor index 10 while the other columns keep their
     * SELECT positions.
     */
    public TypZnamkyModel getItem(long typZnamkyId) {
        // A setting value of 1 puts the type order first in the sort key, and any other value puts
        // the country order first.
        int uvodniTrideni = SettingsActivity.getUvodniTrideniIndex(context);
        // Poradi is computed as outer order * 100 + inner order. For example, type order 2 and
        // country order 5 give 205 when the setting is 1, and 502 otherwise. The two parts stay
        // distinct only while the inner order is below 100.
        String sql = "SELECT typ." + COL_ID + ", typ." +
                COL_EXPORT_FILE + ", typ." +
                COL_WEB_ITEM + ", typ." +
                COL_WEB_COUNTRY_ID + ", typ." +
                COL_AKTUALIZOVAT + ", typ." +
                COL_OBR_CESTA + ", typ." +
                COL_WWW + ", typ." +
                COL_LZE_TVORIT_POSTUPKY + ", typ." +
                COL_PROPOJENY_TYP_ID + ", typ." +
                COL_ZOBRAZIT_UVODNI_PREHLED + ", " +
                (uvodniTrideni == 1 ? "ofiTyp.Poradi * 100 + ofiStat.Poradi" : "ofiStat.Poradi * 100 + ofiTyp.Poradi") +
                " AS Poradi " +
                "FROM " + TBL_NAME + " AS typ " +
                "INNER JOIN OfiStat AS ofiStat ON typ." + COL_WEB_COUNTRY_ID + "= ofiStat." + COL_ID + " " +
                "INNER JOIN OfiTyp AS ofiTyp ON typ." + COL_WEB_ITEM + "= ofiTyp." + COL_ID + " " +
                "WHERE typ." + COL_ID + "=?;";

        TypZnamkyModel typZnamkyModel = null;
        // The id is passed as a bound argument rather than being concatenated into the SQL string.
        // Because both joins are INNER, a row whose web item or country has no match in OfiTyp or
        // OfiStat is not returned.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(typZnamkyId)});
        if (cursor.moveToFirst()) {
            // The overview flag is found by column name, while every other value is read by its
            // position.
            int columnIndex = cursor.getColumnIndex(COL_ZOBRAZIT_UVODNI_PREHLED);
            typZnamkyModel = new TypZnamkyModel(
                    cursor.getLong(0),                // typZnamkyId
                    getNazev(context, cursor.getInt(2), cursor.getInt(3)),                  // nazev
                    cursor.getString(1),                // exportFileName
                    cursor.getInt(2),                // webItem
                    cursor.getInt(3),                // webCountryId
                    cursor.getInt(4) > 0,    // aktualizovat
                    cursor.getString(5),    // obrCesta
                    cursor.getInt(10),    // zemePostupky
                    cursor.getString(6),    // www
                    cursor.getInt(7) > 0,    // lze tvorit postupky
                    cursor.getLong(8),    // propojeny typ id
                    cursor.getInt(columnIndex) > 0    // zobrazit uvodni prehled
            );
        }
        // The cursor is closed on both paths, whether or not a row was found.
        cursor.close();

        return typZnamkyModel;
    }

    /**
     * Returns all types, or only those chosen in the collected-types setting, sorted by the same
     * type and country orders that make up Poradi. Each item is labelled through getNazev.
     */
    public ArrayList<TypZnamkyModel> getItems(final Context context, boolean omezitPodleUzivatele) {
        String sql;
        ArrayList<TypZnamkyModel> items = new ArrayList<>();

        String where = "";
        if (omezitPodleUzivatele) {
            // The setting is read as a semicolon-separated list of type ids. Java's split drops
            // trailing empty tokens, so "3;11;" becomes the tokens 3 and 11, which produce the
            // filter typ._id=3 OR typ._id=11.
            String volby_sql = SettingsActivity.getKtereZnamkySbiram(context);
            String[] pole = volby_sql.split(";");
            for (String typIdStr : pole) {
                // An empty setting splits into a single empty token. That token becomes the filter
                // typ._id=-1, which makes the result list empty.
                if (typIdStr.equals("")) {
                    where += " typ." + COL_ID + "=" + SMAZAT_VSE;
                    break;
                } else {
                    // A token of 0 removes the filter entirely, so every type is returned. Any
                    // token that is not numeric makes Integer.parseInt throw
                    // NumberFormatException.
                    if (Integer.parseInt(typIdStr) == 0) {
                        where = "";
                        break;
                    } else {
                        // OR is inserted only between ids, never before the first one.
                        if (!where.equals("")) {
                            where += " OR";
                        }
                        where += " typ." + COL_ID + "=" + typIdStr;
                    }
                }
            }

            // WHERE is added only when at least one condition was built. When the filter is empty,
            // the clause is omitted and every row is returned.
            if (!where.equals("")) {
                where = "WHERE " + where + " ";
            }
        }

        int uvodniTrideni = SettingsActivity.getUvodniTrideniIndex(context);
        // Appended after the ORDER BY list, so the collation and ascending direction apply to the
        // last ordering term.
        String radit = "COLLATE LOCALIZED ASC";

        String poradiVyraz = uvodniTrideni==1 ? "ofiTyp.Poradi * 100 + ofiStat.Poradi" : "ofiStat.Poradi * 100 + ofiTyp.Poradi";
        // Rows are ordered by the two Poradi columns separately rather than by the computed key,
        // which gives the same order while the inner order stays below 100.
        String orderBy = "ORDER BY " + (uvodniTrideni==1 ? "ofiTyp.Poradi, ofiStat.Poradi" : "ofiStat.Poradi, ofiTyp.Poradi");

        sql = "SELECT typ." + COL_ID + ", typ." +
                COL_EXPORT_FILE + ", typ." +
                COL_WEB_ITEM + ", typ." +
                COL_WEB_COUNTRY_ID + ", typ." +
                COL_AKTUALIZOVAT + ", typ." +
                COL_OBR_CESTA + ", typ." +
                COL_WWW + ", typ." +
                COL_LZE_TVORIT_POSTUPKY + ", typ." +
                COL_PROPOJENY_TYP_ID + ", typ." +
                COL_ZOBRAZIT_UVODNI_PREHLED + ", " +
                poradiVyraz +
                " AS Poradi " +
                "FROM " + TBL_NAME + " AS typ " +
                "INNER JOIN OfiStat AS ofiStat ON typ." + COL_WEB_COUNTRY_ID + "= ofiStat." + COL_ID + " " +
                "INNER JOIN OfiTyp AS ofiTyp ON typ." + COL_WEB_ITEM + "= ofiTyp." + COL_ID + " " +
                where +
                orderBy + " " + radit + " ;";

        // No bound arguments are used here. The only values built into the SQL are ids from the
        // setting, and each has already passed Integer.parseInt.
        Cursor cursor = db.rawQuery(sql, null);
        // moveToNext starts from before the first row, so this loop visits every result row once.
        // When there are no rows, the list is returned empty.
        if (cursor.getCount() > 0) {
            TypZnamkyModel typZnamkyModel;
            while (cursor.moveToNext()) {
                typZnamkyModel = new TypZnamkyModel(
                    cursor.getLong(0),                // typZnamkyId
                    getNazev(context, cursor.getInt(2), cursor.getInt(3)),               // nazev
                    cursor.getString(1),                // exportFileName
                    cursor.getInt(2),                // webItem
                    cursor.getInt(3),                // webCountryId
                    cursor.getInt(4) > 0,    // aktualizovat
                    cursor.getString(5),    // obrCesta
                    cursor.getInt(10),    // poradi
                    cursor.getString(6),    // www
                    cursor.getInt(7) > 0,    // lze tvorit postupky
                    cursor.getLong(8),    // propojeny typ id
                    cursor.getInt(9) > 0    // zobrazit uvodni prehled
                );
                items.add(typZnamkyModel);
            }
        }
        // The cursor is closed whether or not any rows were read.
        cursor.close();

        return items;
    }

    /**
     * Handles one semicolon-separated import line of the form id;url. It updates the Www column of
     * the row with that id and leaves every other column as seeded. If no row has that id, nothing
     * changes. It always returns 0.
     */
    @Override
    public long lineToDb(final String line)
    {
        String[] dataLine = line.split(";");
        final int idxId = 0;
        final int idxUrl = 1;
        // The line is not checked before indexing. An empty line splits into one empty token,
        // giving an id that matches no row.
        String id = dataLine[idxId];

        final String cnd = COL_ID + "=?";
        final String[] args = { id };
        ContentValues content = new ContentValues();
        // When the line has no second field, Www is set to an empty string rather than null,
        // because the column is declared NOT NULL. The URL passes through the base class's
        // nahradZastupneZnaky before it is stored.
        content.put(COL_WWW, (dataLine.length > idxUrl ? nahradZastupneZnaky(dataLine[idxUrl]) : ""));

        db.update(TBL_NAME, content, cnd, args);

        return 0;
    }

    /**
     * One immutable seed row, mirroring the table's columns apart from Www, which getContentValues
     * fills with an empty string.
     */
    private static class DBItem {
        private final int id;
        private final String exportFile;
        private final int webItem;
        private final int webCountryId;
        private final boolean aktualizovat;
        private final boolean lzeTvoritPostupky;
        private final String obrCesta;
        private final int propojenyTypId;
        private final boolean zobrazitUvodniPrehled;

        private DBItem(int id, String exportFile, int webItem, int webCountryId, boolean aktualizovat, boolean lzeTvoritPostupky, String obrCesta, int propojenyTypId, boolean zobrazitUvodniPrehled) {
            this.id = id;
            this.exportFile = exportFile;
            this.webItem = webItem;
            this.webCountryId = webCountryId;
            this.aktualizovat = aktualizovat;
            this.lzeTvoritPostupky = lzeTvoritPostupky;
            this.obrCesta = obrCesta;
            this.propojenyTypId = propojenyTypId;
            this.zobrazitUvodniPrehled = zobrazitUvodniPrehled;
        }

        /**
         * Writes the booleans as 1 or 0 so they fit the BOOLEAN columns, and writes an empty Www
         * so the NOT NULL constraint holds until lineToDb supplies a URL.
         */
        private ContentValues getContentValues() {
            ContentValues cv = new ContentValues();
            cv.put(COL_ID, id);
            cv.put(COL_EXPORT_FILE, exportFile);
            cv.put(COL_WEB_ITEM, webItem);
            cv.put(COL_WEB_COUNTRY_ID, webCountryId);
            cv.put(COL_AKTUALIZOVAT, aktualizovat ? 1 : 0);
            cv.put(COL_LZE_TVORIT_POSTUPKY, lzeTvoritPostupky ? 1 : 0);
            cv.put(COL_OBR_CESTA, obrCesta);
            cv.put(COL_WWW, "");
            cv.put(COL_PROPOJENY_TYP_ID, propojenyTypId);
            cv.put(COL_ZOBRAZIT_UVODNI_PREHLED, zobrazitUvodniPrehled ? 1 : 0);
            return cv;
        }
    }
}
