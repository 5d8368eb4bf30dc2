/*
 * Static helpers for one SQLite table whose rows are matched by a type id and a number (Typ,
 * Cislo), each holding a date value, a note with its date, and a latitude and longitude.
 * createTable wipes and rebuilds the table. The read methods turn rows into BjzItem objects for
 * the app or into RequestItem objects for an API request. The write methods insert rows, or delete
 * and update rows matched by the Typ and Cislo pair, and duplicateDataToPosledniSynchro copies
 * every row into the TblBjzPosledniSynchro table. The caller supplies an open SQLiteDatabase, and
 * each method that opens a cursor closes it before returning normally.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.BjzItem;
import cz.belralix.turistickeznamky.RequestItem;

import java.util.ArrayList;
import java.util.List;

public class TblBjz {

	public static final String TBL_NAME = "BylJsemZde";

	public static final String COL_ID = "_id";
	public static final String COL_CISLO = "Cislo";
	public static final String COL_TYP = "Typ";
	public static final String COL_ZISKANO_DATUM = "ZiskanoDatum";
	public static final String COL_POZNAMKA = "Poznamka";
	public static final String COL_POZNAMKA_DATUM = "PoznamkaDatum";
	public static final String COL_LAT = "Lat";
	public static final String COL_LNG = "Lng";


	/**
	 * Dropping first means that calling this erases all stored rows. _id INTEGER PRIMARY KEY is
	 * SQLite's rowid alias, so an insert without _id gets a new id. Every column is NOT NULL, so
	 * an insert with a null note fails.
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
	 * Replaces the snapshot table's contents with an exact copy of this table, _id included. The
	 * delete with the always-true clause "1" must run first, because otherwise the copied _id
	 * values collide with snapshot rows already present and the INSERT fails on the primary key.
	 * The two column lists are paired by position, so they must keep the same order.
	 */
	public static void duplicateDataToPosledniSynchro(SQLiteDatabase db) {
		db.delete(TblBjzPosledniSynchro.TBL_NAME, "1", null);
		db.execSQL("INSERT INTO " + TblBjzPosledniSynchro.TBL_NAME +
				"(" +
					TblBjzPosledniSynchro.COL_ID + ", " +
					TblBjzPosledniSynchro.COL_CISLO + ", " +
					TblBjzPosledniSynchro.COL_TYP + ", " +
					TblBjzPosledniSynchro.COL_ZISKANO_DATUM + ", " +
					TblBjzPosledniSynchro.COL_POZNAMKA + ", " +
					TblBjzPosledniSynchro.COL_POZNAMKA_DATUM + ", " +
					TblBjzPosledniSynchro.COL_LAT + ", " +
					TblBjzPosledniSynchro.COL_LNG +
				" ) " +
				"SELECT " +
					TblBjz.COL_ID + ", " +
					TblBjz.COL_CISLO + ", " +
					TblBjz.COL_TYP + ", " +
					TblBjz.COL_ZISKANO_DATUM + ", " +
					TblBjz.COL_POZNAMKA + ", " +
					TblBjz.COL_POZNAMKA_DATUM + ", " +
					TblBjz.COL_LAT + ", " +
					TblBjz.COL_LNG + " " +
				"FROM " + TBL_NAME + ";");
	}


	/**
	 * Returns null when no row matches. Nothing in the schema makes the (Typ, Cislo) pair unique,
	 * so if several rows match, only the first is returned.
	 */
	public static BjzItem getItem(SQLiteDatabase db, long typId, int cislo) {
		BjzItem item = null;
		String sel = "SELECT " +
				"bjz." + COL_ID + " AS _id, " +
				"bjz." + COL_CISLO + " AS Cislo, " +
				"bjz." + COL_TYP + " AS Typ, " +
				"bjz." + COL_ZISKANO_DATUM + " AS ZiskanoDatum, " +
				"bjz." + COL_POZNAMKA + " AS Poznamka, " +
				"bjz." + COL_POZNAMKA_DATUM + " AS PoznamkaDatum, " +
				"bjz." + COL_LAT + " AS Lat, " +
				"bjz." + COL_LNG + " AS Lng " +
				"FROM " + TBL_NAME + " AS bjz " +
				"WHERE bjz." + COL_TYP + "=? AND " +
				"bjz." + COL_CISLO + "=?;";
		Cursor cur = db.rawQuery(sel, new String[]{String.valueOf(typId),
				String.valueOf(cislo)});
		if (cur.moveToFirst()) {
			// Indices 0 to 7 follow the order of the SELECT list above, so reordering that list
			// means changing these reads too.
			item = new BjzItem(cur.getLong(0), cur.getInt(1), cur.getInt(2),
					cur.getLong(3), cur.getString(4), cur.getLong(5),
					cur.getDouble(6), cur.getDouble(7));
		}
		cur.close();
		return item;
	}

	/**
	 * Joins TypZnamky to add that type's WebCountryId and WebItem. Because the join is a LEFT
	 * JOIN, a type with no TypZnamky row still yields an item, with those two values null.
	 */
	public static RequestItem getItemProApi(SQLiteDatabase db, long typId,
			int cislo) {
		RequestItem data = null;
		String sel;
		sel = "SELECT " +
				"bjz." + TblBjz.COL_CISLO + " AS Cislo, " +
				"bjz." + TblBjz.COL_TYP + " AS Typ, " +
				"bjz." + TblBjz.COL_ZISKANO_DATUM + " AS ZiskanoDatum, " +
				"bjz." + TblBjz.COL_POZNAMKA + " AS Poznamka, " +
				"bjz." + TblBjz.COL_POZNAMKA_DATUM + " AS PoznamkaDatum, " +
				"bjz." + TblBjz.COL_LAT + " AS Lat, " +
				"bjz." + TblBjz.COL_LNG + " AS Lng, " +
				"typ.WebCountryId AS WebCountry, " +
				"typ.WebItem AS WebItem " +
				"FROM " + TblBjz.TBL_NAME + " AS bjz " +
				"LEFT JOIN TypZnamky AS typ " +
				"ON bjz." + TblBjz.COL_TYP + "=typ._id " +
				"WHERE bjz." + TblBjz.COL_TYP + "=? AND " +
				"bjz." + TblBjz.COL_CISLO + "=?;";
		Cursor cur = db.rawQuery(sel, new String[]{String.valueOf(typId),
				String.valueOf(cislo)});
		if (cur.moveToFirst()) {
			// The argument order differs from the SELECT order. Index 0 is Cislo, 7 and 8 are the
			// web fields, 5 and 6 are lat and lng read as text, then 2 is the date, 3 the note and
			// 4 the note date. Typ at index 1 is not passed on.
			data = new RequestItem(cur.getString(0), cur.getString(7),
					cur.getString(8), cur.getString(5), cur.getString(6),
					cur.getLong(2), cur.getString(3), cur.getLong(4));
		}
		cur.close();
		return data;
	}


	/**
	 * Passes -1, which the overload treats as every type.
	 */
	public static ArrayList<BjzItem> getItems(SQLiteDatabase db) {
		return getItems(db, -1);
	}

	// záporné typId znamená všechny typy
	public static ArrayList<BjzItem> getItems(SQLiteDatabase db, int typId) {
		ArrayList<BjzItem> data = new ArrayList<BjzItem>();
		String sel;
		String[] selArgs;
		if (typId < 0) {
			sel = "SELECT * FROM " + TBL_NAME + ";";
			selArgs = null;
		} else {
			sel = "SELECT * FROM " + TBL_NAME + " WHERE " + COL_TYP + "=?;";
			selArgs = new String[] { String.valueOf(typId) };
		}
		Cursor cur = db.rawQuery(sel, selArgs);
		// A new cursor sits before the first row, so moveToNext visits each row once. Indices are
		// looked up by name because SELECT * returns the table's own column order.
		if (cur.getCount() > 0) {
			int colId = cur.getColumnIndex(COL_ID);
			int colCislo = cur.getColumnIndex(COL_CISLO);
			int colTyp = cur.getColumnIndex(COL_TYP);
			int colZiskanoDatum = cur.getColumnIndex(COL_ZISKANO_DATUM);
			int colPoznamka = cur.getColumnIndex(COL_POZNAMKA);
			int colPoznamkaDatum = cur.getColumnIndex(COL_POZNAMKA_DATUM);
			int colLat = cur.getColumnIndex(COL_LAT);
			int colLng = cur.getColumnIndex(COL_LNG);
			while (cur.moveToNext()) {
				data.add(new BjzItem(cur.getLong(colId), cur.getInt(colCislo),
						cur.getInt(colTyp), cur.getLong(colZiskanoDatum),
						cur.getString(colPoznamka),
						cur.getLong(colPoznamkaDatum), cur.getDouble(colLat),
						cur.getDouble(colLng)));
			}
		}
		cur.close();
		return data;
	}

	/**
	 * Unlike getItemProApi, this does not join TypZnamky: the caller's webCountry and webItem are
	 * copied into every item. Cislo, Lat and Lng are read as text. A type with no rows gives an
	 * empty list, not null.
	 */
	public static List<RequestItem> getItemsProApi(SQLiteDatabase db,
			long typId, String webCountry, String webItem) {
		List<RequestItem> data = new ArrayList<RequestItem>();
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


	public static int getPocetZaznamu(SQLiteDatabase db) {
		// Passes -1L, so the count covers every type.
		return getPocetZaznamu(db, -1L);
	}

	// záporné typID znamená všechny typy
	public static int getPocetZaznamu(SQLiteDatabase db, long typID) {
		String sel;
		String[] selArgs;
		if (typID < 0) {
			sel = "SELECT COUNT(*) AS Pocet FROM " + TBL_NAME + ";";
			selArgs = null;
		} else {
			sel = "SELECT COUNT(*) AS Pocet FROM " + TBL_NAME + " WHERE "
					+ COL_TYP + "=?;";
			selArgs = new String[]{String.valueOf(typID)};
		}
		Cursor cur = db.rawQuery(sel, selArgs);
		int pocet = 0;
		// COUNT(*) always returns exactly one row, so an empty table or an unused type gives 0.
		if (cur.moveToFirst()) {
			pocet = cur.getInt(0);
		}
		cur.close();
		return pocet;
	}


	/**
	 * _id is left out so that SQLite assigns a new one, which means the item's own id is not
	 * stored. Returns the new row id, or -1 if the insert fails, for example when the note is null
	 * against its NOT NULL column.
	 */
	public static long insertItem(SQLiteDatabase db, BjzItem item) {
		ContentValues values = new ContentValues();
		values.put(COL_CISLO, item.getCislo());
		values.put(COL_TYP, item.getTyp());
		values.put(COL_ZISKANO_DATUM, item.getZiskanoDatum());
		values.put(COL_POZNAMKA, item.getPoznamka());
		values.put(COL_POZNAMKA_DATUM, item.getPoznamkaDatum());
		values.put(COL_LAT, item.getLat());
		values.put(COL_LNG, item.getLng());
		return db.insert(TBL_NAME, null, values);
	}

	/**
	 * Typ comes from the typId parameter, not from the item.
	 */
	public static long insertItem(SQLiteDatabase db, RequestItem item,
			long typId) {
		ContentValues values = new ContentValues();
		values.put(COL_CISLO, item.getNo());
		values.put(COL_TYP, typId);
		values.put(COL_ZISKANO_DATUM, item.getDate());
		values.put(COL_POZNAMKA, item.getComment());
		values.put(COL_POZNAMKA_DATUM, item.getCommentDate());
		values.put(COL_LAT, item.getLat());
		values.put(COL_LNG, item.getLng());
		return db.insert(TBL_NAME, null, values);
	}


	/**
	 * Deletes every row with this number and type, and returns true if at least one row was
	 * removed.
	 */
	public static boolean removeItemApp(SQLiteDatabase db, RequestItem item,
			long typId) {
		return db.delete(TBL_NAME,
				COL_CISLO + "=? AND " + COL_TYP + "=?",
				new String[]{item.getNo(), String.valueOf(typId)}) > 0;
	}


	/**
	 * Writes the value 1 into ZiskanoDatum of every matching row and leaves the other columns
	 * alone. Returns how many rows changed, which is 0 when none match.
	 */
	public static int setItemZiskanoApp(SQLiteDatabase db, RequestItem item,
			long typId) {
		ContentValues values = new ContentValues();
		values.put(COL_ZISKANO_DATUM, 1);
		return db.update(TBL_NAME, values, COL_CISLO + "=? AND " + COL_TYP + "=?",
					new String[]{String.valueOf(item.getNo()), String
							.valueOf(typId)});
	}

	/**
	 * Changes only the note and the note date. Returns how many rows matched, 0 if the pair is not
	 * stored.
	 */
	public static int updateItemApp(SQLiteDatabase db, RequestItem item,
			long typId) {
		ContentValues values = new ContentValues();
		values.put(COL_POZNAMKA, item.getComment());
		values.put(COL_POZNAMKA_DATUM, item.getCommentDate());
		return db.update(TBL_NAME, values, COL_CISLO + "=? AND " + COL_TYP + "=?",
					new String[]{String.valueOf(item.getNo()), String
							.valueOf(typId)});
	}

}
