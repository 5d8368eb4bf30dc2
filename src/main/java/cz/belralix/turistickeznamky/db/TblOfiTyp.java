/*
 * Defines type ids, filter bit flags and a hard-coded list of OfiTypModel entries, which is the
 * only source for both the OfiTyp table and in-memory lookups. createTable rebuilds the table from
 * getItems, storing only each entry's id and order. getItem searches the same list, and
 * getNazevRes and getZkratkaMapaRes derive string resource ids from a type id by name. A new type
 * therefore needs a constant, an entry in getItems and matching typ_<id>_ strings.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.model.OfiTypModel;

import java.util.ArrayList;

public class TblOfiTyp {

	public static final String TBL_NAME = "OfiTyp";


	public static final String COL_ID = "_id";
	public static final String COL_PORADI = "Poradi";

	/**
	 * Each value becomes an _id in the table and part of the resource names typ_<id>_nazev and
	 * typ_<id>_zkratka_mapa.
	 */
	public static final int TYP_TZ = 1;
	public static final int TYP_VTZ = 2;
	public static final int TYP_STM = 3;
	public static final int TYP_TN = 4;
	public static final int TYP_SUV = 5;
	public static final int TYP_VYL = 6;
	public static final int TYP_STS = 8;
	public static final int TYP_VTN = 9;
	public static final int TYP_LSZ = 12;
	public static final int TYP_LSN = 13;

	public static final int TYP_STZ = 11;
	public static final int TYP_NTZ = 101;
	public static final int TYP_PTZ = 102;
	public static final int TYP_MVYL = 103;
	public static final int TYP_FTZ = 104;

	public static final int TYP_TZ_PRECI = 105;
	public static final int TYP_GTZ = 106;
	public static final int TYP_GTN = 107;
	public static final int TYP_TRAS = 108;
	public static final int TYP_POU_TZ = 109;
	public static final int TYP_POU_TN = 110;
	public static final int TYP_VAN_TZ = 111;

	public static final int ORDER_BY_UVEREJNENO = 1;

	/**
	 * Dropping first discards any existing rows, and the table is then refilled from getItems.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
		db.execSQL("CREATE TABLE " + TBL_NAME + " (" + COL_ID
				+ " INTEGER PRIMARY KEY, " + COL_PORADI
				+ " INTEGER NOT NULL);");

		// All inserts run in one transaction. endTransaction commits them only because
		// setTransactionSuccessful is called first.
		db.beginTransactionNonExclusive();
		for (OfiTypModel o : getItems()) {
			ContentValues values = new ContentValues();
			values.put(COL_ID, o.getId());
			values.put(COL_PORADI, o.getPoradi());
			db.insert(TBL_NAME, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();

	}


	// bitové příznaky filtru
	public static final int FILTER_TYPE_KATEGORIE = 1;
	/**
	 * Each value is a distinct power of two, so flags combine with bitwise OR and are tested with
	 * AND. For example, KATEGORIE | BJZ gives 1 | 8 = 9, and 9 & OKRES is 0.
	 */
	public static final int FILTER_TYPE_OKRES = 2;
	public static final int FILTER_TYPE_OBLAST = 4;
	public static final int FILTER_TYPE_BJZ = 8;
	public static final int FILTER_TYPE_ZRUSENO = 16;


	/**
	 * Builds a new list of 22 entries on every call, so a caller can change the returned list
	 * without affecting later calls.
	 */
	public static ArrayList<OfiTypModel> getItems() {
		ArrayList<OfiTypModel> list = new ArrayList<OfiTypModel>();
		list.add(new OfiTypModel(TYP_TZ, 1,
				R.string.typ_1_nazev,
				true, R.string.typ_1_zkratka_mapa, 31,
				1));
		list.add(new OfiTypModel(TYP_VTZ, 2, R.string.typ_2_nazev, false, 0,
				0, 0));
		list.add(new OfiTypModel(TYP_STM, 5,
				R.string.typ_3_nazev,
				true, R.string.typ_3_zkratka_mapa, 12,
				0));
		list.add(new OfiTypModel(TYP_TN, 3,
				R.string.typ_4_nazev,
				true, R.string.typ_4_zkratka_mapa,
				8, 0));
		list.add(new OfiTypModel(TYP_SUV, 7,
				R.string.typ_5_nazev, false, R.string.typ_5_zkratka_mapa,
				0, 0));
		list.add(new OfiTypModel(TYP_VYL, 13,
				R.string.typ_6_nazev, false, R.string.typ_6_zkratka_mapa,
				0, 0));
		list.add(new OfiTypModel(TYP_STS, 6,
				R.string.typ_8_nazev,
				true, R.string.typ_8_zkratka_mapa,
				12, 0));
		list.add(new OfiTypModel(TYP_VTN, 4, R.string.typ_9_nazev,
				false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_STZ, 8, R.string.typ_11_nazev,
				false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_LSZ, 11, R.string.typ_12_nazev,
				false, 0, 15, 0));
		list.add(new OfiTypModel(TYP_LSN, 12, R.string.typ_13_nazev,
				false, 0, 8, 0));
		list.add(new OfiTypModel(TYP_NTZ, 9, R.string.typ_101_nazev,
				false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_PTZ, 10, R.string.typ_102_nazev,
				false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_MVYL, 14,
				R.string.typ_103_nazev,
				false, R.string.typ_103_zkratka_mapa, 0, 0));
		list.add(new OfiTypModel(TYP_FTZ, 15, R.string.typ_104_nazev,
				false, 0, 0, 0));

		list.add(new OfiTypModel(TYP_TZ_PRECI, 16,
				R.string.typ_105_nazev, false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_GTZ, 17, R.string.typ_106_nazev,
				false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_GTN, 18, R.string.typ_107_nazev,
				false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_TRAS, 19,
				R.string.typ_108_nazev, false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_POU_TZ, 20,
				R.string.typ_109_nazev, false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_POU_TN, 21,
				R.string.typ_110_nazev, false, 0, 0, 0));
		list.add(new OfiTypModel(TYP_VAN_TZ, 22,
				R.string.typ_111_nazev, false, 0, 0, 0));


		return list;
	}

	/**
	 * Rebuilds the full list on each call and scans it in order. An id with no entry, such as 7,
	 * returns null.
	 */
	public static OfiTypModel getItem(int id) {
		OfiTypModel o = null;
		for (OfiTypModel t : getItems()) {
			if (t.getId() == id) {
				o = t;
				break;
			}
		}
		return o;
	}


	public static int getNazevRes(Context context, long id) {
		// For example, id 4 looks up typ_4_nazev.
		return getStringRes(context, id, "nazev");
	}

	public static int getZkratkaMapaRes(Context context, long id) {
		// For example, id 4 looks up typ_4_zkratka_mapa.
		return getStringRes(context, id, "zkratka_mapa");
	}

	// nenalezený řetězec nahradí prázdným
	private static int getStringRes(Context context, long id, String suffix) {
		int returnId = 0;
		// With id 101 and suffix "zkratka_mapa", this builds "typ_101_zkratka_mapa".
		String stringName = "typ_" + id + "_" + suffix;
		returnId = context.getResources().getIdentifier(stringName, "string",
				context.getPackageName());
		// getIdentifier gives 0 for a missing name, so callers always receive a resource id they
		// can use.
		if (returnId <= 0) {
			returnId = R.string.empty_string;
		}
		return returnId;
	}


}
