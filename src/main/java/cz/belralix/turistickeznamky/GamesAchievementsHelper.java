/*
 * Recomputes the user's Google Play Games achievement progress from the local collection database
 * and pushes it to the Games achievements client. A single call to updateAchievements loads the
 * player's achievement list asynchronously; on success it opens the database, runs every update
 * group in a fixed order, then closes the database and releases the buffer. Each group counts
 * matching acquired records (rows with Ziskano=1 joined from Sbirka) through one of the count
 * helpers. It then hands that count to updateIncrementalAchievement or unlockStandardAchievement.
 * Those two methods look the achievement up in the shared buffer and send reveal, setSteps or
 * unlock calls.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;

/**
 * Holds per-pass state in two mutable fields, so one instance should not run two overlapping
 * updateAchievements passes.
 */
class GamesAchievementsHelper {

    /**
     * Used both to resolve achievement id string resources and to obtain the achievements client
     * and database.
     */
    private final Context context;
    private final GoogleSignInAccount signedInAccount;
    /**
     * Null until the load listener fires and released at the end of that listener; every lookup
     * and the unlocked-count pass read it, so the private methods are only valid inside that
     * window.
     */
    private AchievementBuffer achievementBuffer;
    /**
     * Assigned in the load listener, not in the constructor, so any count helper called before
     * updateAchievements succeeds would dereference null.
     */
    private ZnamkyDB db;

    /**
     * Only stores its arguments; nothing is loaded or sent until updateAchievements is called.
     */
    GamesAchievementsHelper(Context context, GoogleSignInAccount signedInAccount)
    {
        this.context = context;
        this.signedInAccount = signedInAccount;
    }

    /**
     * Resolves the resource id to its achievement id string and scans the whole buffer. If several
     * entries matched, the last one would win; null means the achievement is not in the loaded
     * list, and callers then skip it silently.
     */
    private Achievement getAchievementFromBuffer(int achievementId)
    {
        Achievement achievement = null;
        for(int i = 0; i < achievementBuffer.getCount(); i++) {
            if(achievementBuffer.get(i).getAchievementId().equals(context.getString(achievementId))) {
                achievement = achievementBuffer.get(i);
            }
        }
        return achievement;
    }

    /**
     * Generic count of acquired ZnamkaKlasicka items of one type whose linked lookup row's name
     * contains any of the given substrings. The lookup table and column names come from the
     * caller, so it serves both the Oblast and Okres variants.
     */
    private int getPocetZaznamuDb(int typ, String[] mistaTag, String dbSloupecZnamka, String dbTableName, String dbSloupecId, String dbSloupecNazev)
    {
        int pocet = 0;
        // An empty name list returns 0 without querying, which also avoids emitting an empty "()"
        // group in the WHERE clause.
        if(mistaTag.length<1) {
            return pocet;
        }

        String mistaWhere = "";
        // Example: {"Písek", "Tábor"} with name column Nazev yields ok.Nazev LIKE '%Písek%' OR
        // ok.Nazev LIKE '%Tábor%', so the names are ORed substring matches, not exact matches.
        for( String mistoNazev : mistaTag) {
            if(!mistaWhere.equals("")) {
                mistaWhere += " OR ";
            }
            mistaWhere += "ok." + dbSloupecNazev + " LIKE '%" + mistoNazev + "%'";
        }

        // Only the type is bound as a parameter; the table, column and name fragments are
        // concatenated directly into the SQL text.
        String[] selectiArgumenty = { String.valueOf(typ) };

        // Although Sbirka is LEFT JOINed, the WHERE condition sb.Ziskano=1 discards items with no
        // Sbirka row, so only acquired items of the given type are counted.
        String dotazSql = "SELECT COUNT(*) AS Pocet FROM ZnamkaKlasicka AS zn "
                + "LEFT JOIN Sbirka AS sb ON zn.Cislo=sb.Cislo AND zn.TypId=sb.Typ "
                + "INNER JOIN " + dbTableName + " AS ok ON zn." + dbSloupecZnamka + "=ok." + dbSloupecId + " "
                + "WHERE sb.Ziskano=1 AND sb.Typ=? AND (" + mistaWhere + ");";

        // Reuses the shared ZnamkyDB instance set in the load listener; the cursor is closed here
        // but the database stays open for the other helpers until the end of the pass.
        SQLiteDatabase db = this.db.getReadableDatabase();
        Cursor q = db.rawQuery(dotazSql, selectiArgumenty);
        // COUNT(*) always returns exactly one row, so moveToFirst normally succeeds; the guard
        // keeps the result at 0 otherwise.
        if( !q.isClosed() && q.moveToFirst() ) {
            pocet = q.getInt(0);
        }
        q.close();
        return pocet;
    }

    /**
     * Counts acquired items linked through KategoriePredmet to any of the given category ids,
     * optionally restricted to the given item types. COUNT(*) counts joined rows, one per matching
     * KategoriePredmet row.
     */
    private int getPocetZaznamuDbKategorie(int[] predmetTypy, int[] kategorie)
    {
        int pocet = 0;
        if(kategorie.length<1) {
            return pocet;
        }

        String predmetyTypyWhere = "";
        // An empty type array adds no type filter at all, which is how the Czech category groups
        // count across every type.
        for( int predmetTyp : predmetTypy ) {
            if(!predmetyTypyWhere.equals("")) {
                predmetyTypyWhere += " OR ";
            }
            predmetyTypyWhere += "kp.PredmetTyp=" + predmetTyp;
        }
        // Example: predmetTypy {16} and kategorie {12} produce "... WHERE sb.Ziskano=1 AND
        // (kp.PredmetTyp=16) AND (kp.Kategorie_id=12);".
        if(!predmetyTypyWhere.equals("")) {
            predmetyTypyWhere = " AND (" + predmetyTypyWhere + ")";
        }

        String kategorieWhere = "";
        for( int kategorieId : kategorie ) {
            if(!kategorieWhere.equals("")) {
                kategorieWhere += " OR ";
            }
            kategorieWhere += "kp.Kategorie_id=" + kategorieId;
        }

        // Unlike the ZnamkaKlasicka helpers, this joins Sbirka directly on type and number, so it
        // works for any item type that has category links.
        String dotazSql = "SELECT COUNT(*) AS Pocet FROM KategoriePredmet AS kp "
                + "INNER JOIN Sbirka AS sb ON kp.PredmetTyp=sb.Typ AND kp.PredmetCislo=sb.Cislo "
                + "WHERE sb.Ziskano=1" + predmetyTypyWhere + " AND (" + kategorieWhere + ");";

        SQLiteDatabase db = this.db.getReadableDatabase();
        Cursor q = db.rawQuery(dotazSql, null);
        if( !q.isClosed() && q.moveToFirst() ) {
            pocet = q.getInt(0);
        }
        q.close();
        return pocet;
    }

	/**
	 * Counts acquired items of one type whose NazevLower column contains the given substring.
	 * Callers pass lowercase ASCII forms such as "lazne", which fits the name of that column.
	 */
	private int getPocetZaznamuDbNazev(int typ, String nazev)
    {
        int pocet = 0;

        String[] selectiArgumenty = { String.valueOf(typ) };

        // The substring is concatenated into the LIKE pattern while the type is bound as the only
        // parameter.
        String dotazSql = "SELECT COUNT(*) AS Pocet FROM ZnamkaKlasicka AS zn "
                + "LEFT JOIN Sbirka AS sb ON zn.Cislo=sb.Cislo AND zn.TypId=sb.Typ "
                + "WHERE sb.Typ=? AND sb.Ziskano=1 AND NazevLower LIKE '%" + nazev + "%';";

        SQLiteDatabase db = this.db.getReadableDatabase();
        Cursor q = db.rawQuery(dotazSql, selectiArgumenty);
        if( !q.isClosed() && q.moveToFirst() ) {
            pocet = q.getInt(0);
        }
        q.close();
        return pocet;
    }

    /**
     * Same count as getPocetZaznamuDb, matched on the Nazev of the Oblast row referenced by
     * ZnamkaKlasicka.OblastModel.
     */
    private int getPocetZaznamuDbOblast(int typ, String[] mistaNazev)
    {
        return getPocetZaznamuDb(typ, mistaNazev, "OblastModel", "Oblast", "_id", "Nazev");
    }

    /**
     * Same count as getPocetZaznamuDb, matched on the Nazev of the Okres row referenced by
     * ZnamkaKlasicka.OkresModel.
     */
    private int getPocetZaznamuDbOkres(int typ, String[] mistaNazev)
    {
        return getPocetZaznamuDb(typ, mistaNazev, "OkresModel", "Okres", "_id", "Nazev");
    }

    /**
     * Counts how many of an explicit list of (type, number) pairs are marked acquired in Sbirka.
     * An empty list returns 0 without a query.
     */
    private int getPocetZaznamuDbVycet(ArrayList<Pair<Integer, Integer>> vycet)
    {
        int pocet = 0;
        if(vycet.size()<1) {
            return pocet;
        }

        String vycetWhere = "";
        // Example: pairs (1, 1786) and (1, 1969) give (Typ=1 AND Cislo=1786 AND Ziskano=1) OR
        // (Typ=1 AND Cislo=1969 AND Ziskano=1).
        for( Pair<Integer, Integer> radek : vycet) {
            if(!vycetWhere.equals("")) {
                vycetWhere += " OR ";
            }
            vycetWhere += "(Typ=" + radek.first + " AND Cislo=" + radek.second + " AND Ziskano=1)";
        }

        // The acquired test sits inside each ORed group rather than once outside, so it applies to
        // every pair.
        String dotazSql = "SELECT COUNT(*) AS Pocet FROM Sbirka WHERE " + vycetWhere + ";";

        SQLiteDatabase db = this.db.getReadableDatabase();
        Cursor q = db.rawQuery(dotazSql, null);
        if( !q.isClosed() && q.moveToFirst() ) {
            pocet = q.getInt(0);
        }
        q.close();
        return pocet;
    }

    /**
     * For one-step achievements: it does nothing when the achievement is absent from the loaded
     * buffer, and it skips the network call when it is already unlocked.
     */
    private void unlockStandardAchievement(int nameRes)
    {
		Achievement achievement = getAchievementFromBuffer(nameRes);
		if(achievement == null) {
			return;
        }
		// The state is the one loaded at the start of the pass, not a live value.
		if(achievement.getState() == Achievement.STATE_UNLOCKED) {
			return;
		}
        Games.getAchievementsClient(context, signedInAccount).unlock(achievement.getAchievementId());
    }

    /**
     * Progress is the number of the five listed type-1 items already acquired, sent with no reveal
     * threshold.
     */
    private void updateAchievementKrizemKrazemCR()
    {
        ArrayList<Pair<Integer, Integer>> vycet = new ArrayList<>();
        vycet.add(new Pair<>(1, 1786));
        vycet.add(new Pair<>(1, 1969));
        vycet.add(new Pair<>(1, 1959));
        vycet.add(new Pair<>(1, 1661));
        vycet.add(new Pair<>(1, 1882));
        int achievementPocetZnamek = getPocetZaznamuDbVycet(vycet);
        updateIncrementalAchievement(R.string.achievement_krizem_krazem_ceskou_republikou, 0, achievementPocetZnamek);
    }

    private void updateAchievementPohranicnik()
    {
        ArrayList<Pair<Integer, Integer>> vycet = new ArrayList<>();
        vycet.add(new Pair<>(1, 1671));
        vycet.add(new Pair<>(1, 1782));
        vycet.add(new Pair<>(1, 1971));
        vycet.add(new Pair<>(1, 2045));
        vycet.add(new Pair<>(1, 2097));
        int achievementPocetZnamek = getPocetZaznamuDbVycet(vycet);
        updateIncrementalAchievement(R.string.achievement_pohranicnik, 0, achievementPocetZnamek);
    }

    /**
     * Counts how many of the twenty listed type ids appear in the user's collected-types setting
     * and feeds the three tiers.
     */
    private void updateAchievementsCestovatel()
    {
		String ktereZnamkySbiram = SettingsActivity.getKtereZnamkySbiram(context);
		// An empty setting means nothing is collected; returning here also keeps Integer.parseInt
		// away from an empty token.
		if (ktereZnamkySbiram.equals("")) {
			return;
        }
		// Only ids in this list count; other ids in the setting are ignored.
		int[] typZnamekAchievement = 
				new int[]{7, 8, 9, 1, 5, 20, 21, 4, 6, 10, 22, 11, 12, 13, 14, 3, 15, 16, 17, 18};
		int achievementPocetTypuZnamek = 0;
		// The setting is a semicolon-separated list of integers. A non-numeric token makes
		// parseInt throw NumberFormatException, and a repeated id is counted once per occurrence.
		String[] ktereZnamkySbiramArray = ktereZnamkySbiram.split(";");
		for( int typZnamek : typZnamekAchievement) {
			for( String znamkyNaSkladeId : ktereZnamkySbiramArray) {
				// Example: setting "1;5;99" counts 2, because 99 is not in the list.
				if(typZnamek == Integer.parseInt(znamkyNaSkladeId)) {
					achievementPocetTypuZnamek++;
                }
            }
        }
		updateIncrementalAchievement(R.string.achievement_cestovatel_i, 0, achievementPocetTypuZnamek);
		updateIncrementalAchievement(R.string.achievement_cestovatel_ii, 5, achievementPocetTypuZnamek);
		updateIncrementalAchievement(R.string.achievement_cestovatel_iii, 10, achievementPocetTypuZnamek);
	}
	
	/**
	 * Tiers share one count: with a count of 7, tier one may be revealed and all three receive
	 * setSteps(7), but the 10 and 50 tiers stay hidden if they are hidden.
	 */
	private void updateAchievementsHrady()
    {
		int achievementPocetHradu = getPocetZaznamuDbKategorie(new int[]{}, new int[]{14});
		updateIncrementalAchievement(R.string.achievement_panos, 0, achievementPocetHradu);
		updateIncrementalAchievement(R.string.achievement_vladyka, 10, achievementPocetHradu);
		updateIncrementalAchievement(R.string.achievement_rytir, 50, achievementPocetHradu);
	}
	
	/**
	 * Groups the single-condition achievements. Each achievement has its own count query and a
	 * threshold of 0, so any positive count reveals a hidden one.
	 */
	private void updateAchievementsJednorazovky()
    {
        // The paid-status achievement is unlocked outright rather than stepped, and only when the
        // app reports a paid version.
        if (BaseSimpleActivity.isPaid(context)) {
            unlockStandardAchievement(R.string.achievement_mecenas);
        }

        updateAchievementKrizemKrazemCR();

        updateAchievementPohranicnik();
		
		updateIncrementalAchievement(R.string.achievement_vodak, 0, 
                getPocetZaznamuDbKategorie(new int[]{}, new int[]{13, 39}));
		updateIncrementalAchievement(R.string.achievement_sladek, 0, 
                getPocetZaznamuDbKategorie(new int[]{}, new int[]{549}));
		updateIncrementalAchievement(R.string.achievement_vinar, 0, 
                getPocetZaznamuDbKategorie(new int[]{}, new int[]{548}));
		updateIncrementalAchievement(R.string.achievement_speleolog, 0, 
                getPocetZaznamuDbKategorie(new int[]{}, new int[]{66}));
		updateIncrementalAchievement(R.string.achievement_vojevudce, 0, 
                getPocetZaznamuDbKategorie(new int[]{}, new int[]{11}));
		
		updateIncrementalAchievement(R.string.achievement_prazak, 0, 
                getPocetZaznamuDbOkres(1, new String[]{"Praha"}));
		updateIncrementalAchievement(R.string.achievement_jihocech, 0, 
                getPocetZaznamuDbOkres(1, new String[]{"České Budějovice", "Písek", "Prachatice", "Český Krumlov", "Tábor", "Jindřichův Hradec", "Strakonice"}));
		updateIncrementalAchievement(R.string.achievement_klatovak, 0, 
                getPocetZaznamuDbOkres(1, new String[]{"Klatovy"}));
		
		updateIncrementalAchievement(R.string.achievement_milovnik_zvirat, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Zoo"}));
		updateIncrementalAchievement(R.string.achievement_krusnohorec, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Krušné hory"}));
		updateIncrementalAchievement(R.string.achievement_krakonos, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Krkonoše"}));
		updateIncrementalAchievement(R.string.achievement_rozhlednik, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Rozhledny"}));
		updateIncrementalAchievement(R.string.achievement_serif, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Western"}));
		updateIncrementalAchievement(R.string.achievement_dinosaurus, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Archeo"}));
		updateIncrementalAchievement(R.string.achievement_inzenyr, 0, 
                getPocetZaznamuDbOblast(1, new String[]{"Technické památky"}));
        updateIncrementalAchievement(R.string.achievement_astronom, 0, 
                getPocetZaznamuDbNazev(1, "hvezdarna"));
        updateIncrementalAchievement(R.string.achievement_svihak_lazensky, 0, 
                getPocetZaznamuDbNazev(1, "lazne"));
	}

    /**
     * The same pattern for the Ukrainian set: region names are matched against Oblast names for
     * type 16, and categories are counted with the type filter fixed to 16.
     */
    private void updateAchievementsJednorazovkyUA()
    {
        updateIncrementalAchievement(R.string.ach_lviv_region, 0, getPocetZaznamuDbOblast(16, new String[]{"Львівська область"}));
        updateIncrementalAchievement(R.string.ach_ivano_region, 0, getPocetZaznamuDbOblast(16, new String[]{"Івано-Франківська область"}));
        updateIncrementalAchievement(R.string.ach_carpatho_region, 0, getPocetZaznamuDbOblast(16, new String[]{"Закарпатська область"}));
        updateIncrementalAchievement(R.string.ach_ternopil_region, 0, getPocetZaznamuDbOblast(16, new String[]{"Тернопільська область"}));
        updateIncrementalAchievement(R.string.ach_lviv, 0, getPocetZaznamuDbOblast(16, new String[]{"Львів, місто"}));
        updateIncrementalAchievement(R.string.ach_horolezec, 0, getPocetZaznamuDbKategorie(new int[]{16}, new int[]{12}));
        updateIncrementalAchievement(R.string.ach_guard, 0, getPocetZaznamuDbKategorie(new int[]{16}, new int[]{68}));
        updateIncrementalAchievement(R.string.ach_botanist, 0, getPocetZaznamuDbKategorie(new int[]{16}, new int[]{71}));
    }
	
	private void updateAchievementsKostely()
    {
		int achievementPocetKostelu = getPocetZaznamuDbKategorie(new int[]{}, new int[]{16});
		updateIncrementalAchievement(R.string.achievement_mnich, 0, achievementPocetKostelu);
		updateIncrementalAchievement(R.string.achievement_biskup, 10, achievementPocetKostelu);
		updateIncrementalAchievement(R.string.achievement_papez, 50, achievementPocetKostelu);
	}

    /**
     * Reads states from the buffer loaded at the start of the pass, so unlocks sent earlier in
     * this same pass are not counted until the next pass; it is called last so that the other
     * groups run first.
     */
    private void updateAchievementsLovecUspechu()
    {
        // counts the achievements that are already unlocked
        int achievementPocetAchievements = 0;
        for( int i = 0; i < achievementBuffer.getCount(); i++) {
            Achievement achievement = achievementBuffer.get(i);
            if(achievement.getState() == Achievement.STATE_UNLOCKED) {
                achievementPocetAchievements++;
            }
        }

        updateIncrementalAchievement(R.string.achievement_achievements_hunter_i, 0, achievementPocetAchievements);
        updateIncrementalAchievement(R.string.achievement_achievements_hunter_ii, 5, achievementPocetAchievements);
        updateIncrementalAchievement(R.string.achievement_achievements_hunter_iii, 10, achievementPocetAchievements);
        updateIncrementalAchievement(R.string.achievement_achievements_hunter_iv, 25, achievementPocetAchievements);
    }

    private void updateAchievementsMuseums()
    {
        int achievementPocetMuseums = getPocetZaznamuDbKategorie(new int[]{}, new int[]{70});

        updateIncrementalAchievement(R.string.ach_museums_i, 0, achievementPocetMuseums);
        updateIncrementalAchievement(R.string.ach_museums_ii, 10, achievementPocetMuseums);
        updateIncrementalAchievement(R.string.ach_museums_iii, 25, achievementPocetMuseums);
    }

    /**
     * Sums acquired records over every type returned by getTypyZnamkySbiram, so the total depends
     * on which types the user has chosen to collect.
     */
    private void updateAchievementsSberatel()
    {
        int achievementPocetZnamek = 0;

        for( TypZnamkyModel typZnamky : db.getTypyZnamkySbiram()) {
            achievementPocetZnamek += db.getPredmetTable(typZnamky.getId()).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
        }

        updateIncrementalAchievement(R.string.achievement_collector_i, 0, achievementPocetZnamek);
        updateIncrementalAchievement(R.string.achievement_collector_ii, 5, achievementPocetZnamek);
        updateIncrementalAchievement(R.string.achievement_collector_iii, 50, achievementPocetZnamek);
        updateIncrementalAchievement(R.string.achievement_collector_iv, 500, achievementPocetZnamek);
        updateIncrementalAchievement(R.string.achievement_collector_v, 2500, achievementPocetZnamek);
    }

    private void updateAchievementsWoodenArchitecture()
    {
        int achievementPocetDrevenych = getPocetZaznamuDbKategorie(new int[]{}, new int[]{10, 77});

        updateIncrementalAchievement(R.string.ach_wooden_architecture_i, 0, achievementPocetDrevenych);
        updateIncrementalAchievement(R.string.ach_wooden_architecture_ii, 10, achievementPocetDrevenych);
        updateIncrementalAchievement(R.string.ach_wooden_architecture_iii, 25, achievementPocetDrevenych);
    }
	
	private void updateAchievementsZamky()
    {
		int achievementPocetZamku = getPocetZaznamuDbKategorie(new int[]{}, new int[]{15});
		updateIncrementalAchievement(R.string.achievement_hrabe, 0, achievementPocetZamku);
		updateIncrementalAchievement(R.string.achievement_knize, 10, achievementPocetZamku);
		updateIncrementalAchievement(R.string.achievement_vevoda, 25, achievementPocetZamku);
		updateIncrementalAchievement(R.string.achievement_kral, 50, achievementPocetZamku);
		updateIncrementalAchievement(R.string.achievement_cisar, 100, achievementPocetZamku);
	}
	
	/**
	 * Four independent counts, one per national type id, each driving its own tier ladder; the
	 * variable is reused between them.
	 */
	private void updateAchievementsZnalec()
    {
		int achievementPocetZnamek = db.getPredmetTable(TblTypZnamky.KLASICKA_CZ_ID).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
		updateIncrementalAchievement(R.string.achievement_master_of_czech_i, 0, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_czech_ii, 50, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_czech_iii, 100, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_czech_iv, 250, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_czech_v, 500, achievementPocetZnamek);

		achievementPocetZnamek = db.getPredmetTable(TblTypZnamky.KLASICKA_SK_ID).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
		updateIncrementalAchievement(R.string.achievement_master_of_slovakia_i, 0, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_slovakia_ii, 50, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_slovakia_iii, 100, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_slovakia_iv, 250, achievementPocetZnamek);

		achievementPocetZnamek = db.getPredmetTable(TblTypZnamky.KLASICKA_PL_ID).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
		updateIncrementalAchievement(R.string.achievement_master_of_poland_i, 0, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_poland_ii, 50, achievementPocetZnamek);
		updateIncrementalAchievement(R.string.achievement_master_of_poland_iii, 100, achievementPocetZnamek);

        achievementPocetZnamek = db.getPredmetTable(TblTypZnamky.KLASICKA_UA_ID).getPocetZaznamu(PredmetBaseModel.ZISKANO_VE_SBIRCE);
        updateIncrementalAchievement(R.string.achievement_master_of_ukraine_i, 0, achievementPocetZnamek);
        updateIncrementalAchievement(R.string.achievement_master_of_ukraine_ii, 50, achievementPocetZnamek);
        updateIncrementalAchievement(R.string.achievement_master_of_ukraine_iii, 100, achievementPocetZnamek);
	}
	
	/**
	 * Central progress writer: kolik is the absolute count to set, and minimumOfSteps only gates
	 * revealing a hidden tier. A count of 0 or less sends nothing, and a missing achievement is
	 * skipped.
	 */
	private void updateIncrementalAchievement(int nameRes, int minimumOfSteps, int kolik)
    {
		// Returning early on zero keeps achievements with no progress untouched, hidden ones
		// included.
		if(kolik > 0) {
			Achievement achievement = getAchievementFromBuffer(nameRes);
            if(achievement == null) {
                return;
            }
            // Example: minimumOfSteps 50 with kolik 12 leaves a hidden tier hidden, but setSteps
            // below still receives 12, because the state check uses the stale buffer value.
            if(achievement.getState() == Achievement.STATE_HIDDEN && kolik >= minimumOfSteps) {
                Games.getAchievementsClient(context, signedInAccount).reveal(achievement.getAchievementId());
            }
            // Unlocked achievements are skipped to avoid redundant calls; achievements that are
            // not unlocked, hidden ones included, receive the full count each pass.
            if(achievement.getState() != Achievement.STATE_UNLOCKED) {
				Games.getAchievementsClient(context, signedInAccount).setSteps(achievement.getAchievementId(), kolik);
            }
        }
	}

    /**
     * Entry point for a whole pass; the update happens later on the success callback, and nothing
     * runs if loading fails, because only a success listener is attached.
     */
    void updateAchievements()
    {
        // load(false) asks for the achievement list without forcing a reload; the returned buffer
        // is what every lookup in this pass uses.
        Games.getAchievementsClient(context, signedInAccount)
                .load(false)
                .addOnSuccessListener(achievementBufferAnnotatedData -> {
                    // Both fields must be set before any update method runs, because the helpers
                    // read them instead of taking parameters.
                    achievementBuffer = achievementBufferAnnotatedData.get();
                    db = ZnamkyDB.getInstance(context);

                    // The order matters only for the last call, which counts unlocked entries in
                    // the buffer.
                    updateAchievementsSberatel();
                    updateAchievementsZnalec();
                    updateAchievementsCestovatel();
                    updateAchievementsHrady();
                    updateAchievementsZamky();
                    updateAchievementsKostely();
                    updateAchievementsWoodenArchitecture();
                    updateAchievementsMuseums();
                    updateAchievementsJednorazovky();
                    updateAchievementsJednorazovkyUA();
                    // Runs before the release below because it iterates the buffer.
                    updateAchievementsLovecUspechu();

                    // The database is closed before the buffer is released, and both happen after
                    // every group has finished; another call would have to set both fields again
                    // before any helper can run.
                    db.closeDatabase();
                    achievementBuffer.release();
                });
    }
}
