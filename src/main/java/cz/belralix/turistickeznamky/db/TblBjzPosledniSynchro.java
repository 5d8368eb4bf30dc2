/*
 * Holds a second table with the same columns as TblBjz. TblBjz.duplicateDataToPosledniSynchro
 * clears it and refills it with a full copy of the TblBjz rows. createTable drops and recreates
 * it, and getItemsProApi reads its rows for one type into RequestItem objects the same way
 * TblBjz.getItemsProApi does.
 */
package cz.belralix.turistickeznamky.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.RequestItem;

import java.util.ArrayList;
import java.util.List;

public class TblBjzPosledniSynchro {

	public static final String TBL_NAME = "BylJsemZdePosledniSynchro";

	public static final String COL_ID = "_id";
	public static final String COL_CISLO = "Cislo";
	public static final String COL_TYP = "Typ";
	public static final String COL_ZISKANO_DATUM = "ZiskanoDatum";
	public static final String COL_POZNAMKA = "Poznamka";
	public static final String COL_POZNAMKA_DATUM = "PoznamkaDatum";
	public static final String COL_LAT = "Lat";
	public static final String COL_LNG = "Lng";


	/**
	 * Column names and NOT NULL rules must stay in step with TblBjz, since the copy in TblBjz
	 * names these columns and inserts every TblBjz value into them.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
		db.execSQL("CREATE TABLE " + TBL_NAME + " ("
				+ COL_ID + " INTEGER PRIMARY KEY,"
				+ COL_CISLO + " INTEGER NOT NULL,"
				+ COL_TYP + " INTEGER NOT NULL,"
				+ COL_ZISKANO_DATUM + " INTEGER NOT NULL,"
				+ COL_POZNAMKA + " TEXT NOT NULL,"
				+ COL_POZNAMKA_DATUM + " INTEGER NOT NULL,"
				+ COL_LAT + " DOUBLE NOT NULL,"
				+ COL_LNG + " DOUBLE NOT NULL"
				+ ");");

	}


	/**
	 * The webCountry and webItem values are taken from the caller and copied into every item.
	 * Cislo, Lat and Lng are read as text. A type with no snapshot rows gives an empty list.
	 */
	public static List<RequestItem> getItemsProApi(SQLiteDatabase db,
			long typId, String webCountry, String webItem) {
		List<RequestItem> data = new ArrayList<>();
		String sel = "SELECT *" +
				" FROM " + TBL_NAME +
				" WHERE " + COL_TYP + "=?;";
		String[] selArgs = new String[]{String.valueOf(typId)};
		Cursor cur = db.rawQuery(sel, selArgs);
		if (cur.getCount() > 0) {
			int colCislo = cur.getColumnIndex(COL_CISLO);
			int colLat = cur.getColumnIndex(COL_LAT);
			int colLng = cur.getColumnIndex(COL_LNG);
			int colZiskanoDatum = cur.getColumnIndex(COL_ZISKANO_DATUM);
			int colPoznamka = cur.getColumnIndex(COL_POZNAMKA);
			int colPoznamkaDatum = cur.getColumnIndex(COL_POZNAMKA_DATUM);
			while (cur.moveToNext()) {
				data.add(new RequestItem(cur.getString(colCislo), webCountry,
						webItem, cur.getString(colLat), cur.getString(colLng),
						cur.getLong(colZiskanoDatum),
						cur.getString(colPoznamka),
						cur.getLong(colPoznamkaDatum)));
			}
		}
		cur.close();
		return data;
	}

}
