/*
 * Keeps stamp records of one type in a SQLite table and reads them back for the list and detail
 * screens. createTable drops and rebuilds the table, and lineToDb inserts one semicolon-separated
 * import line per row. getSeznamPredmetu turns the per-type filter and sort preferences from
 * SeznamFiltersHelper into SQL, left-joins the Sbirka and BylJsemZde rows, and maps each row to a
 * PredmetSimpleModel, which getSeznamPredmetuView wraps in list views. Both detail lookups share
 * one private query keyed by either _id or Cislo, then attach images, sale points and any
 * BylJsemZde item.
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
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetKlasicky;

import java.util.ArrayList;

public class Tbl2Stamp extends Tbl2_abstract_base_predmet {
	
	public static final String TBL_NAME = "Stamp";
	public static final String COL_OBLAST = "OblastModel";

	/**
	 * Dropping first discards every stored row, so this only suits a full rebuild followed by a
	 * fresh import. The same thirteen columns are listed by getAllColumns.
	 */
	protected static void createTable(SQLiteDatabase db) {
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
				+ "Zruseno BOOLEAN NOT NULL,"
				+ COL_OBLAST + " INTEGER NOT NULL"
				+ ");");
	}

	/**
	 * The typId stored here is bound into every query, so one instance only reads rows of that
	 * type.
	 */
	public Tbl2Stamp(SQLiteDatabase _db, Context context, int typId) {
		super(_db, context, typId, TBL_NAME, "stamp", R.string.aktualizace_db_stamp);
	}

	@Override
	public String[] getAllColumns() {
		return new String[]{
				"_id",
				"TypId",
				"Cislo",
				"int_id",
				"Nazev",
				"NazevLower",
				"Popis",
				"Lat",
				"Lng",
				"Uverejneno",
				"Link",
				"Zruseno",
				COL_OBLAST,
		};
	}

	@Override
	public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String _search, Location _currentLocation) {
		ArrayList<PredmetSimpleModel> predmety = new ArrayList<PredmetSimpleModel>();
		// This is the only placeholder; the argument array built after the query supplies typId
		// alone.
		String sel = "p.TypId=? ";
		// Each filter helper takes the clause built so far and returns it extended. The aliases
		// passed ("sb", "p") must match the aliases in the query below.
		sel = sbirkaFilterToWhere(sel, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
		sel = hodnoceniFilterToWhere(sel, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
		sel = bjzFilterToWhere(sel, SeznamFiltersHelper.getFilterBjz(context, typId));
		sel = zrusenoFilterToWhere(sel, "p", SeznamFiltersHelper.getFilterZruseno(context, typId));
		String filtrOblast = SeznamFiltersHelper.getFiltrOblast(context, typId);
		sel = prefStringToWhere(filtrOblast, sel, "p." + COL_OBLAST);
		sel = createSearch(sel, _search, "p");
		String orderBy = SeznamFiltersHelper.getOrderByColumn(context, typId);
		String order = SeznamFiltersHelper.getOrderDesc(context, typId) ? "DESC" : "ASC";

		// squared distance in degrees, longitude scaled by cos^2 of the latitude; used only for sorting
		String vzdalenostVypocet = "";

		// No column here backs a DatumDo sort, so it falls back to the stamp number.
		if (orderBy.equals("DatumDo")) {
			orderBy = "Cislo";
		}

		// Without a location no Vzdalenost alias is selected, and ordering by it would break the
		// query, so the sort falls back to Cislo.
		if (_currentLocation == null) {
			if (orderBy.equals("Vzdalenost")) {
				orderBy = "Cislo";
			}
		} else {
			// Worked example: at latitude 50°, cos is about 0.643, so lngFactor is about 0.413. A
			// degree of longitude then weighs about 0.41 of a degree of latitude in the squared
			// sum.
			double lngFactor = Math.pow(Math.cos(Math.toRadians(_currentLocation.getLatitude())), 2);

			// Coordinates are written into the SQL as text. Example: the user at 50.0, 14.4 and a
			// stamp at 49.0, 15.4 give dLat 1 and dLng -1, so Vzdalenost = 1 + 1 × 0.413 ≈ 1.413.
			String dLat = "(" + _currentLocation.getLatitude() + " - p.Lat)";
			String dLng  = "(" + _currentLocation.getLongitude() + " - p.Lng)";
			vzdalenostVypocet = ", (" + dLat + " * " + dLat + " + " + dLng + " * " + dLng + " * " + lngFactor + ") AS Vzdalenost ";
		}

		// Column indexes used below: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 Lat, 5 Lng, 6–10 the
		// Sbirka fields, 11 Dukaz, and 12 the optional Vzdalenost, which only sorting uses. The
		// LEFT JOINs keep stamps that have no collection or visit row and give NULLs there
		// instead.
		String sql = "SELECT p._id AS _id, "
				+ "p.TypId AS TypId, "
				+ "p.Cislo AS Cislo, "
				+ "p.Nazev AS Nazev, p.Lat AS Lat, p.Lng AS Lng, "
				+ "sb.Ziskano AS Ziskano, "
				+ "sb.ZiskanoDatum AS ZiskanoDatum, "
				+ "sb.Poznamka AS ZiskanoPoznamka, "
				+ "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, "
				+ "sb.MojeHodnoceni AS MojeHodnoceni, "
				+ "bjz._id AS Dukaz "
				+ vzdalenostVypocet
				+ "FROM " + getTableName() + " AS p "
				+ "LEFT JOIN Sbirka AS sb ON "
				+ "p.Cislo = sb.Cislo AND p.TypId=sb.Typ "
				+ "LEFT JOIN BylJsemZde AS bjz ON "
				+ "p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ"
				+ " WHERE " + sel + "ORDER BY " + orderBy + " COLLATE LOCALIZED " + order + ";";

		String[] selArgs = new String[]{String.valueOf(typId)};
		Cursor c = db.rawQuery(sql, selArgs);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				// Cislo fills both number arguments. A NULL Ziskano (no Sbirka row) becomes
				// NEZISKANO, and Dukaz counts as true whenever a BylJsemZde row joined.
				PredmetSimpleModel zm = new PredmetSimpleModel(c.getLong(0), c.getLong(1), c.getInt(2),
						c.getInt(2), c.getString(3),
						c.isNull(6) ? PredmetBaseModel.NEZISKANO : c.getInt(6), c.getLong(7), c.getString(8), c.getLong(9), c.getFloat(10),
						false, !c.isNull(11),
						c.getDouble(4), c.getDouble(5));
				predmety.add(zm);
			}
		}
		c.close();
		return predmety;
	}

	@Override
	public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment _fragment, String _search, Location _currentLocation) {
		ArrayList<PredmetSimpleModel> items = getSeznamPredmetu(_search, _currentLocation);
		ArrayList<SimpleViewPredmet> siPredmety = new ArrayList<>();
		for (PredmetSimpleModel item : items) {
			SimpleViewPredmetKlasicky siv = new SimpleViewPredmetKlasicky(_fragment, item);
			siPredmety.add(siv);
		}
		return siPredmety;
	}

	@Override
	public PredmetModel getPredmetDetail(long id) {
		return getPredmetDetail("_id", id);
	}

	/**
	 * Column indexes: 0–3 ids, number and name, 4–5 coordinates, 6 constant TypNazev, 7–11 Sbirka
	 * fields, 12 image dir, 13 area name, 14 Dukaz, 15–16 web type keys. The INNER JOINs mean a
	 * stamp whose area or type row is missing yields no row, and the method returns null.
	 * columnNameId is pasted into the SQL and receives only "_id" or "Cislo" from this class.
	 */
	private PredmetModel getPredmetDetail(String columnNameId, long id) {
		String sql = "SELECT "
				+ "p._id AS _id, "
				+ "p.TypId AS TypId, "
				+ "p.Cislo AS Cislo, "
				+ "p.Nazev AS Nazev, "
				+ "p.Lat AS Latitude, "
				+ "p.Lng AS Longitude, "
				+ "0 AS TypNazev, "
				+ "sb.Ziskano AS Ziskano, "
				+ "sb.ZiskanoDatum AS ZiskanoDatum, "
				+ "sb.Poznamka AS ZiskanoPoznamka, "
				+ "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, "
				+ "sb.MojeHodnoceni AS MojeHodnoceni, "
				+ "t.ObrCesta AS ObrazekCesta, "
				+ "ob.Nazev AS " + COL_OBLAST + ", "
				+ "bjz._id AS Dukaz, "
				+ "t.WebItem AS WebItem, "
				+ "t.WebCountryId AS CountryId"
				+ " FROM " + getTableName() + " AS p "
				+ "LEFT JOIN Sbirka AS sb ON "
				+ "p.Cislo=sb.Cislo AND p.TypId=sb.Typ "
				+ "LEFT JOIN BylJsemZde AS bjz ON "
				+ "p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ "
				+ "INNER JOIN Oblast AS ob ON p.OblastModel = ob._id "
				+ "INNER JOIN TypZnamky AS t ON t._id=p.TypId "
				+ "WHERE p." + columnNameId + "=? AND t._id=? ;";
		String[] selArgs = new String[]{String.valueOf(id), String.valueOf(typId)};
		Cursor c = db.rawQuery(sql, selArgs);
		PredmetModel predmet = null;
		if (c.moveToFirst()) {
			// Only the area name (index 13) fills the descriptive slots; the other text fields
			// stay empty and the publication value stays 0.
			predmet = new PredmetModel(c.getLong(0), c.getLong(1), c.getInt(2),
					c.getInt(2), c.getString(3),
					c.isNull(7) ? PredmetBaseModel.NEZISKANO : c.getInt(7), c.getLong(8), c.getString(9),
					c.getLong(10), c.getFloat(11), false, !c.isNull(14),
					c.getDouble(4), c.getDouble(5),
					"", "", "", 0, "", c.getString(13), "", "");
			predmet.setTypNazev(TblTypZnamky.getNazev(context, c.getInt(15), c.getInt(16)));
			predmet.setTypImagesDir(c.getString(12));
		}
		c.close();
		// The follow-up reads run after the cursor is closed. Images are keyed by _id, sale points
		// by Cislo, and the BylJsemZde item by getCisloPropojeni.
		if (predmet != null) {
			predmet.setObrazky(new Tbl2Obrazek(db).getObrazkyPredmetu(typId, predmet.getId()));
			predmet.setProdejniMista(new Tbl2ProdejniMistoBase(db).getProdejniMistaPredmetu(typId, predmet.getCislo()));
			if (predmet.isDukaz()) {
				predmet.setBjzItem(TblBjz.getItem(db, typId, predmet.getCisloPropojeni()));
			}
		}
		return predmet;
	}

	@Override
	public PredmetModel getPredmetDetailZCisla(int cislo) {
		return getPredmetDetail("Cislo", cislo);
	}

	@Override
	public int[] getSortByResIds() {
		// Distance is offered here because getSeznamPredmetu can compute Vzdalenost when a
		// location is known.
		int[] ids = new int[5];
		ids[0] = R.id.sort_by_cislo;
		ids[1] = R.id.sort_by_nazev;
		ids[2] = R.id.sort_by_vzdalenost;
		ids[3] = R.id.sort_by_datum_ziskani;
		ids[4] = R.id.sort_by_hodnoceni;
		return ids;
	}

	@Override
	public ArrayList<FilterDataItem> getDostupneOblasti() {
		return new Tbl2Oblast(db).getDostupneOblasti(getTableName(), "OblastModel", "TypId", typId);

	}

	@Override
	public long lineToDb(String _line) {
		// The expected field order is _id;TypId;Cislo;Nazev;Lat;Lng;OblastModel. Fewer than seven
		// fields throws ArrayIndexOutOfBoundsException, and a bad number throws
		// NumberFormatException.
		String[] pole = _line.split(";");

		ContentValues values = new ContentValues();
		// int_id copies Cislo. Popis and Link are stored empty, and Uverejneno and Zruseno are
		// stored as 0, because the line carries none of them.
		values.put("_id",          Integer.parseInt(pole[0]));
		values.put("TypId",        Integer.parseInt(pole[1]));
		values.put("Cislo",        Integer.parseInt(pole[2]));
		values.put("int_id",       Integer.parseInt(pole[2]));
		values.put("Nazev",        nahradZastupneZnaky(pole[3]));
		values.put("NazevLower",   nahradZastupneZnaky(retezecProVyhledavani(pole[3])));
		values.put("Popis",        "");
		values.put("Lat",          Double.parseDouble(pole[4]));
		values.put("Lng",          Double.parseDouble(pole[5]));
		values.put("Uverejneno",   0);
		values.put("Link",         "");
		values.put("Zruseno",      0);
		values.put(COL_OBLAST,     Integer.parseInt(pole[6]));

		// Returns the new row id, or -1 if the insert fails.
		return db.insert(getTableName(), null, values);
	}
}
