/*
 * Defines a fixed set of country ids and a lookup table that stores a display order and a short
 * code for each one. createTable rebuilds the table and fills it from a list of DBItem rows inside
 * one transaction. getNazevRes and getVlajkaRes turn a country id into Android string and drawable
 * resource ids by building resource names from the id, so those resources must follow the
 * stat_<id>_nazev and vl_<id> naming.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;

import java.util.ArrayList;

public class TblOfiStat {

	/**
	 * One row waiting to be inserted: its id, its display order and its code.
	 */
	private static class DBItem {

		private final int id;
		private final int poradi;
		private final String kod;


		private DBItem(int id, int poradi, String kod) {
			this.id = id;
			this.poradi = poradi;
			this.kod = kod;
		}

		private ContentValues getContentValues() {
			ContentValues values = new ContentValues();
			values.put(TblOfiStat.COL_ID, this.id);
			values.put(TblOfiStat.COL_PORADI, this.poradi);
			values.put(TblOfiStat.COL_KOD, this.kod);
			return values;
		}

	}

	public static final String TBL_NAME = "OfiStat";

	public static final String COL_ID = "_id";
	public static final String COL_PORADI = "Poradi";
	public static final String COL_KOD = "Kod";

	/**
	 * These ids are stored as _id and are built into resource names, so changing one affects both
	 * the table row and which string and flag resources are found.
	 */
	public static final int CZ = 1;
	public static final int SK = 2;
	public static final int DE = 3;
	public static final int PL = 4;
	public static final int AT = 5;
	public static final int HU = 6;
	public static final int UK = 7;
	public static final int IT = 12;
	public static final int NL = 14;
	public static final int SLO = 15;

	public static final int RO = 8; // Rumunsko
	public static final int UA = 9; // Ukrajina
	public static final int US = 10; // USA
	public static final int AU = 18;
	public static final int RU = 16;
	public static final int CH = 13; // Švýcarsko
	public static final int SCO = 17; // Skotsko
	public static final int FR = 19; // Francie
	public static final int ES = 20; // Španělsko
	public static final int NO = 21; // Norsko
	public static final int LV = 22; // Lotyšsko
	public static final int HR = 23; // Chorvatsko


	public static void createTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
		db.execSQL("CREATE TABLE " + TBL_NAME + " (" + COL_ID
				+ " INTEGER PRIMARY KEY, " + COL_PORADI
				+ " INTEGER NOT NULL, " + COL_KOD + " TEXT NOT NULL);");

		// id státu, pořadí, kód
		ArrayList<DBItem> dBItems = new ArrayList<DBItem>();

		// Poradi is separate from the id: DE has id 3 but order 4, while PL has id 4 but order 3.
		dBItems.add(new DBItem(CZ, 1, "cz"));
		dBItems.add(new DBItem(SK, 2, "sk"));
		dBItems.add(new DBItem(DE, 4, "de"));
		dBItems.add(new DBItem(PL, 3, "pl"));
		dBItems.add(new DBItem(AT, 8, "at"));
		dBItems.add(new DBItem(HU, 6, "hu"));
		dBItems.add(new DBItem(UK, 16, "uk"));
		dBItems.add(new DBItem(RO, 12, "ro"));
		dBItems.add(new DBItem(UA, 5, "ua"));
		dBItems.add(new DBItem(US, 17, "us"));
		dBItems.add(new DBItem(IT, 7, "it"));
		dBItems.add(new DBItem(CH, 10, "ch"));
		dBItems.add(new DBItem(NL, 11, "nl"));
		dBItems.add(new DBItem(SLO, 15, "slo"));
		dBItems.add(new DBItem(RU, 13, "ru"));
		dBItems.add(new DBItem(SCO, 14, "sco"));
		dBItems.add(new DBItem(AU, 9, "au"));
		dBItems.add(new DBItem(FR, 19, "fr"));
		dBItems.add(new DBItem(ES, 18, "es"));
		dBItems.add(new DBItem(NO, 20, "no"));
		dBItems.add(new DBItem(LV, 21, "lv"));
		dBItems.add(new DBItem(HR, 22, "hr"));

		// Groups the 22 inserts into one transaction. endTransaction commits only because
		// setTransactionSuccessful is called before it; without that call the inserts are rolled
		// back.
		db.beginTransactionNonExclusive();
		for (DBItem item : dBItems) {
			db.insert(TBL_NAME, null, item.getContentValues());
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}


	public static int getNazevRes(Context context, long id) {
		// For example, id 3 looks up the string named stat_3_nazev.
		return getStringRes(context, id, "nazev");
	}

	// nenalezený řetězec nahradí prázdným
	private static int getStringRes(Context context, long id, String suffix) {
		int returnId = 0;
		// With id 16 and suffix "nazev", this builds "stat_16_nazev".
		String stringName = "stat_" + id + "_" + suffix;
		returnId = context.getResources().getIdentifier(stringName, "string",
				context.getPackageName());
		// getIdentifier returns 0 when no resource has that name.
		if (returnId <= 0) {
			returnId = R.string.empty_string;
		}
		return returnId;
	}


	/**
	 * Unlike the string lookup, this has no fallback: if no drawable named vl_<id> exists, for
	 * example vl_3 for id 3, the result is 0.
	 */
	public static int getVlajkaRes(Context context, long id) {
		String resourceName = "vl_" + id;
		return context.getResources().getIdentifier(resourceName, "drawable",
				context.getPackageName());
	}

}
