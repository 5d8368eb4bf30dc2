/*
 * Stores and reads one item type in the Vyletka table: createTable rebuilds the table, lineToDb
 * imports one semicolon-separated line per row, and the query methods join each row with the
 * user's Sbirka and BylJsemZde records by Cislo and type. getSeznamPredmetu builds a filtered,
 * searched and sorted list from the filter preferences kept per typId, and getSeznamPredmetuView
 * wraps that list for display. The two public detail methods share one private query keyed by
 * either _id or Cislo, then fill images, sale points and a BylJsemZde item with further queries on
 * the same database. Rows here carry no description, link or publish date, so those columns hold
 * empty or zero values.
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
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.ZnamkaKlasickaModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

public class Tbl2Vyletka extends Tbl2_abstract_base_predmet {
	public static final String TBL_NAME = "Vyletka";

	public Tbl2Vyletka(SQLiteDatabase db, Context context, int typId) {
		super(db, context, typId, TBL_NAME, "vyletka", R.string.aktualizace_db_vyletky);
	}

	public static void createTable(SQLiteDatabase db) {
		// Dropping first makes this a full rebuild: any existing rows are lost and must be loaded
		// again through lineToDb.
		db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
		db.execSQL("CREATE TABLE " + TBL_NAME + " (_id INTEGER PRIMARY KEY,"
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
				+ ");");
	}

	@Override
	public long lineToDb(String line) {
		// Expects at least six fields (_id, TypId, Cislo, Nazev, Lat, Lng). A shorter line throws
		// ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException, so
		// nothing is inserted for that line.
		String arr[] = line.split(";");
		ContentValues values = new ContentValues();
		values.put("_id", Integer.parseInt(arr[0]));
		values.put("TypId", Integer.parseInt(arr[1]));
		values.put("Cislo", Integer.parseInt(arr[2]));

		// int_id mirrors Cislo, so a line starting 12;3;45 stores 45 in both columns.
		values.put("int_id", Integer.parseInt(arr[2]));

		values.put("Nazev", nahradZastupneZnaky(arr[3]));
		values.put("NazevLower", nahradZastupneZnaky(retezecProVyhledavani(arr[3])));
		// These columns are NOT NULL but have no source field, so fixed empty or zero values keep
		// the insert valid.
		values.put("Popis", "");
		values.put("Lat", Double.parseDouble(arr[4]));
		values.put("Lng", Double.parseDouble(arr[5]));
		values.put("Uverejneno", 0);

		values.put("Link", "");
		values.put("Zruseno", 0);

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a duplicate _id.
		return db.insert(TBL_NAME, null, values);
	}

	@Override
	public String[] getAllColumns() {
		return new String[] { "_id", "TypId", "Cislo", "int_id", "Nazev", "NazevLower", "Popis", "Lat", "Lng", "Uverejneno", "Link", "Zruseno" };
	}

	public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment fragment, String hledatText, Location location) {
		ArrayList<SimpleViewPredmet> seznam = new ArrayList<SimpleViewPredmet>();
		for (PredmetSimpleModel predmet : getSeznamPredmetu(hledatText, location)) {
			seznam.add(new SimpleViewPredmetVyrocni(fragment, predmet));
		}
		return seznam;
	}

	public int[] getSortByResIds(){
		// No distance option is offered, because the list query for this table never computes a
		// Vzdalenost column.
		return new int[]{R.id.sort_by_cislo, R.id.sort_by_nazev, R.id.sort_by_datum_ziskani, R.id.sort_by_hodnoceni};
	}

	public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String hledatText, Location location) {
		ArrayList<PredmetSimpleModel> nalezeneZnamky = new ArrayList<PredmetSimpleModel>();
		String from = " FROM " + TBL_NAME + " AS p";
		String selectStr = "SELECT p._id AS _id, p.TypId AS TypId, p.Cislo AS Cislo, p.Nazev AS Nazev, " +
				"sb.Ziskano AS Ziskano, sb.ZiskanoDatum AS ZiskanoDatum, sb.Poznamka AS ZiskanoPoznamka, " +
				"sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, sb.MojeHodnoceni AS MojeHodnoceni, bjz._id AS Dukaz";
		
		selectStr += from;        
		// LEFT JOINs keep every item even when the user has no Sbirka or BylJsemZde record; the
		// joined columns then read as null.
		selectStr += " LEFT JOIN Sbirka AS sb ON p.Cislo = sb.Cislo AND p.TypId=sb.Typ";
		selectStr += " LEFT JOIN BylJsemZde AS bjz ON p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ";

		// selectArgs holds only typId, so any text the filter and search helpers append must not
		// add further ? placeholders.
		String where = "p.TypId=? ";
		where = sbirkaFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
		where = hodnoceniFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));

		String selectArgs[] = new String[1];
		selectArgs[0] = String.valueOf(typId);

		where = createSearch(where, hledatText, "p");
		String order_by = SeznamFiltersHelper.getOrderByColumn(context, typId);
		boolean orderDesc = SeznamFiltersHelper.getOrderDesc(context, typId);
		// this table has neither a location nor an end date to sort by
		if(order_by.equals("Vzdalenost") || order_by.equals("DatumDo")) order_by = "Cislo";
		String orderby = "ORDER BY " + order_by + " COLLATE LOCALIZED " + (orderDesc?"DESC":"ASC");

		String query = selectStr + " WHERE " + where + orderby + ";";

		Cursor c = db.rawQuery(query, selectArgs);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				// Cislo (column 2) is passed twice. A null Ziskano means no Sbirka row and maps to
				// NEZISKANO, and a non-null Dukaz means a BylJsemZde row exists. The zruseno flag
				// and the coordinates are fixed to false and 0.0 because the query does not read
				// them, and the location argument is ignored.
				PredmetSimpleModel predmet = new PredmetSimpleModel(
						c.getLong(0),
						c.getLong(1),
						c.getInt(2),
						c.getInt(2),
						c.getString(3),
						c.isNull(4) ? PredmetBaseModel.NEZISKANO : c.getInt(4),
						c.getLong(5),
						c.getString(6),
						c.getLong(7),
						c.getFloat(8),
						false,
						!c.isNull(9),
						0.0,
						0.0);

				nalezeneZnamky.add(predmet);
			}
		}
		c.close();
		return nalezeneZnamky;
	}

	public ZnamkaKlasickaModel getPredmetDetailZCisla(int cisloZnamky){
		return getPredmetDetail("Cislo", cisloZnamky);
	}

	public ZnamkaKlasickaModel getPredmetDetail(long id) {
		return getPredmetDetail("_id", id);
	}

	/**
	 * col is pasted into the SQL text, so it must be a column name; the two public overloads pass
	 * only _id or Cislo.
	 */
	private ZnamkaKlasickaModel getPredmetDetail(String col, long value){
		// Column 4 is a constant and is never read. The INNER JOIN on TypZnamky means an item
		// whose TypId has no TypZnamky row yields no result.
		String query = "SELECT p._id AS _id, p.TypId AS TypId, p.Cislo AS Cislo, p.Nazev AS Nazev, " +
				"0 AS TypNazev, sb.Ziskano AS Ziskano, sb.ZiskanoDatum AS ZiskanoDatum, sb.Poznamka AS ZiskanoPoznamka, " +
				"sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, sb.MojeHodnoceni AS MojeHodnoceni, t.ObrCesta AS ObrazekCesta, " +
				"bjz._id AS Dukaz, p.Lat AS Latitude, p.Lng AS Longitude, t.WebItem AS WebItem, t.WebCountryId AS CountryId " +
				"FROM " + TBL_NAME + " AS p " +
				"LEFT JOIN Sbirka AS sb ON p.Cislo=sb.Cislo AND p.TypId=sb.Typ " +
				"LEFT JOIN BylJsemZde AS bjz ON p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ " +
				"INNER JOIN TypZnamky AS t ON t._id=p.TypId " ;
		query += "WHERE p." + col + "=? AND t._id=? ;";
		String selectArgs[] = new String[2];
		selectArgs[0] = String.valueOf(value);
		selectArgs[1] = String.valueOf(typId);
		// If no row matches, detail stays null and the caller receives null.
		Cursor c =  db.rawQuery(query, selectArgs);
		ZnamkaKlasickaModel detail = null;
		if (c.moveToFirst()) {
			detail = new ZnamkaKlasickaModel(
					c.getLong(0),
					c.getLong(1),
					c.getInt(2),
					c.getInt(2),
					c.getString(3),
					c.isNull(5) ? PredmetBaseModel.NEZISKANO : c.getInt(5),
					c.getLong(6),
					c.getString(7),
					c.getLong(8),
					c.getFloat(9),
					false,
					!c.isNull(11),
					c.getDouble(12),
					c.getDouble(13),
					"",
					"",
					"",
					0L,
					"",
					"",
					"",
					"");
			// The type name is built from the TypZnamky WebItem and WebCountryId values in columns
			// 14 and 15.
			detail.setTypNazev(TblTypZnamky.getNazev(context, c.getInt(14), c.getInt(15)));
			detail.setTypImagesDir(c.getString(10));
			// The cursor is closed before the follow-up queries, which each open their own cursor.
			c.close();
			Tbl2Obrazek t2Obrazek = new Tbl2Obrazek(db);
			detail.setObrazky(t2Obrazek.getObrazkyPredmetu(typId, detail.getId()));

			Tbl2ProdejniMistoBase t2PM = new Tbl2ProdejniMistoBase(db);
			detail.setProdejniMista(t2PM.getProdejniMistaPredmetu(typId, detail.getCislo()));   			

			// The BylJsemZde item is loaded only when the join found a record, that is, when Dukaz
			// was not null.
			if(detail.isDukaz()) detail.setBjzItem(TblBjz.getItem(db, typId, detail.getCisloPropojeni()));
		} else {
			c.close();
		}
		return detail;
	}
}
