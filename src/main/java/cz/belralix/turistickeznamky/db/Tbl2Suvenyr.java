/*
 * Keeps souvenir records of one type in a SQLite table and reads them back for the list and detail
 * screens, with district, area, town, street and web data per row. lineToDb fills the table from
 * semicolon-separated import lines. getSeznamPredmetu applies the per-type filter and sort
 * preferences, joins collection, visit, district and area rows, and returns simple models without
 * coordinates, which getSeznamPredmetuView wraps in list views. Both detail lookups share one
 * private query keyed by _id or Cislo, then attach images, sale points and any BylJsemZde item.
 */
package cz.belralix.turistickeznamky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SeznamFiltersHelper;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkySeznamFragment;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetVyrocni;

import java.util.ArrayList;

public class Tbl2Suvenyr extends Tbl2_abstract_base_predmet {
	public static final String TBL_NAME = "Suvenyr";
	public static final String COL_OKRES = "OkresModel";
	public static final String COL_OBLAST = "OblastModel";
	public static final String COL_MESTO = "Mesto";
	public static final String COL_ULICE = "Ulice";
	public static final String COL_WWW = "WWW";

	/**
	 * Drops any existing table, so stored rows are lost. The column order differs from
	 * getAllColumns, but both list the same seventeen columns.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TBL_NAME + ";");
		db.execSQL("CREATE TABLE " + TBL_NAME + " ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "TypId INTEGER NOT NULL,"
				+ "Cislo INTEGER NOT NULL,"
				+ "int_id INTEGER NOT NULL,"
				+ "Nazev TEXT NOT NULL,"
				+ "NazevLower TEXT NOT NULL,"
				+ "Popis TEXT NOT NULL,"
				+ "Lat DOUBLE NOT NULL,"
				+ "Lng DOUBLE NOT NULL,"
				+ COL_OKRES + " INTEGER NOT NULL,"
				+ COL_OBLAST + " INTEGER NOT NULL,"
				+ COL_MESTO + " INTEGER NOT NULL,"
				+ COL_ULICE + " TEXT NOT NULL,"
				+ "Uverejneno INTEGER NOT NULL,"
				+ COL_WWW + " TEXT NOT NULL,"
				+ "Link TEXT NOT NULL,"
				+ "Zruseno BOOLEAN NOT NULL"
				+ ");");
	}

	public Tbl2Suvenyr(SQLiteDatabase _db, Context _context, int _typId) {
		super(_db, _context, _typId, TBL_NAME, "suvenyr", R.string.aktualizace_db_suvenyry);
	}

	/**
	 * The order here is not the table's creation order, so callers should look columns up by name
	 * rather than by position.
	 */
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
				COL_OKRES,
				COL_OBLAST,
				"Uverejneno",
				COL_WWW,
				"Link",
				"Zruseno",
				COL_MESTO,
				COL_ULICE,
		};
	}

	public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String strSearch, Location location) {
		ArrayList<PredmetSimpleModel> predmety = new ArrayList<>();
		// Unlike stamps, this list applies no BylJsemZde or cancelled filter. Its filters are
		// collection, rating, district, area and the text search.
		String sel = "p.TypId=? ";
		sel = sbirkaFilterToWhere(sel, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
		sel = hodnoceniFilterToWhere(sel, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
		String okres = SeznamFiltersHelper.getFiltrOkres(context, typId);
		// The district and area filters compare against the joined ok._id and ob._id. Because the
		// INNER JOINs match on equality, these equal p.OkresModel and p.OblastModel.
		sel = prefStringToWhere(okres, sel, "ok._id");
		String oblast = SeznamFiltersHelper.getFiltrOblast(context, typId);
		sel = prefStringToWhere(oblast, sel, "ob._id");
		sel = createSearch(sel, strSearch, "p");
		String orderBy = SeznamFiltersHelper.getOrderByColumn(context, typId);
		String order = SeznamFiltersHelper.getOrderDesc(context, typId) ? "DESC" : "ASC";

		// No coordinates are selected here, so a distance sort, like DatumDo, falls back to the
		// souvenir number.
		if (orderBy.equals("Vzdalenost") || orderBy.equals("DatumDo")) {
			orderBy = "Cislo";
		}

		// Column indexes: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4–8 Sbirka fields, 9 Dukaz. The INNER
		// JOINs to Okres and Oblast drop souvenirs whose district or area id has no row.
		String sql = "SELECT p._id AS _id, "
				+ "p.TypId AS TypId, "
				+ "p.Cislo AS Cislo, "
				+ "p.Nazev AS Nazev, "
				+ "sb.Ziskano AS Ziskano, "
				+ "sb.ZiskanoDatum AS ZiskanoDatum, "
				+ "sb.Poznamka AS ZiskanoPoznamka, "
				+ "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, "
				+ "sb.MojeHodnoceni AS MojeHodnoceni, "
				+ "bjz._id AS Dukaz "
				+ "FROM " + TBL_NAME + " AS p "
				+ "LEFT JOIN Sbirka AS sb ON "
				+ "p.Cislo = sb.Cislo AND p.TypId=sb.Typ "
				+ "LEFT JOIN BylJsemZde AS bjz ON "
				+ "p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ "
				+ "INNER JOIN Okres AS ok ON p." + COL_OKRES + " = ok._id "
				+ "INNER JOIN Oblast AS ob ON p." + COL_OBLAST + " = ob._id "
				+ "WHERE " + sel
				+ "ORDER BY " + orderBy + " COLLATE LOCALIZED " + order + ";";

		String[] selArgs = new String[]{String.valueOf(typId)};
		Cursor c = db.rawQuery(sql, selArgs);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				// A NULL Ziskano becomes NEZISKANO. The coordinates are passed as 0, 0 because the
				// list query does not read them.
				PredmetSimpleModel zm = new PredmetSimpleModel(c.getLong(0), c.getLong(1), c.getInt(2),
						c.getInt(2), c.getString(3),
						c.isNull(4) ? PredmetBaseModel.NEZISKANO : c.getInt(4), c.getLong(5), c.getString(6), c.getLong(7), c.getFloat(8),
						false, !c.isNull(9), 0, 0);
				predmety.add(zm);
			}
		}
		c.close();
		return predmety;
	}

	public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment fragment, String strSearch, Location location) {
		ArrayList<PredmetSimpleModel> items = getSeznamPredmetu(strSearch, location);
		ArrayList<SimpleViewPredmet> siPredmety = new ArrayList<>();
		for (PredmetSimpleModel item : items) {
			SimpleViewPredmetVyrocni siv = new SimpleViewPredmetVyrocni(fragment, item);
			siPredmety.add(siv);
		}
		return siPredmety;
	}

	public PredmetModel getPredmetDetail(long id) {
		return getPredmetDetail("_id", id);
	}

	/**
	 * Column indexes: 0–3 ids, number and name, 4 constant TypNazev, 5–9 Sbirka fields, 10 image
	 * dir, 11 Dukaz, 12 Popis, 13–14 coordinates, 15 Uverejneno, 16 WWW, 17 Link, 18–20 district,
	 * area and town names, 21 street, 22–23 web type keys. Mesto is LEFT JOINed, so a missing town
	 * gives a null name. A missing district, area or type row drops the souvenir and returns null.
	 */
	private PredmetModel getPredmetDetail(String _columnNameId, long _id) {
		String sql = "SELECT p._id AS _id, "
				+ "p.TypId AS TypId, "
				+ "p.Cislo AS Cislo, "
				+ "p.Nazev AS Nazev, "
				+ "0 AS TypNazev, "
				+ "sb.Ziskano AS Ziskano, "
				+ "sb.ZiskanoDatum AS ZiskanoDatum, "
				+ "sb.Poznamka AS ZiskanoPoznamka, "
				+ "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, "
				+ "sb.MojeHodnoceni AS MojeHodnoceni, "
				+ "t.ObrCesta AS ObrazekCesta, "
				+ "bjz._id AS Dukaz, "
				+ "p.Popis AS Popis, "
				+ "p.Lat AS Latitude, "
				+ "p.Lng AS Longitude, "
				+ "p.Uverejneno AS Uverejneno, "
				+ "p." + COL_WWW + " AS " + COL_WWW + ", "
				+ "p.Link AS Link, "
				+ "ok.Nazev AS " + COL_OKRES + ", "
				+ "ob.Nazev AS " + COL_OBLAST + ", "
				+ "me.Nazev AS " + COL_MESTO + ", "
				+ "p." + COL_ULICE + " AS " + COL_ULICE + ", "
				+ "t.WebItem AS WebItem, "
				+ "t.WebCountryId AS CountryId"
				+ " FROM " + TBL_NAME + " AS p "
				+ "LEFT JOIN Sbirka AS sb ON "
				+ "p.Cislo=sb.Cislo AND p.TypId=sb.Typ "
				+ "LEFT JOIN BylJsemZde AS bjz ON "
				+ "p.Cislo=bjz.Cislo AND p.TypId=bjz.Typ "
				+ "INNER JOIN Okres AS ok ON p." + COL_OKRES + " = ok._id "
				+ "INNER JOIN Oblast AS ob ON p." + COL_OBLAST + " = ob._id "
				+ "LEFT JOIN Mesto AS me ON p." + COL_MESTO + " = me._id "
				+ "INNER JOIN TypZnamky AS t ON t._id=p.TypId "
				+ "WHERE p." + _columnNameId + "=? "
				+ "AND t._id=? ;";
		String[] selArgs = new String[]{String.valueOf(_id), String.valueOf(typId)};
		Cursor c = db.rawQuery(sql, selArgs);
		PredmetModel predmet = null;
		if (c.moveToFirst()) {
			// The trailing arguments take, in order, Popis, Link, WWW, Uverejneno and then the
			// district, area, town and street names, read by the indexes listed above.
			predmet = new PredmetModel(c.getLong(0), c.getLong(1), c.getInt(2),
					c.getInt(2), c.getString(3),
					c.isNull(5) ? PredmetBaseModel.NEZISKANO : c.getInt(5), c.getLong(6), c.getString(7), c.getLong(8), c.getFloat(9),
					false, !c.isNull(11),
					c.getDouble(13), c.getDouble(14),
					c.getString(12), c.getString(17), c.getString(16), c.getLong(15), c.getString(18), c.getString(19),
					c.getString(20), c.getString(21));
			predmet.setTypNazev(TblTypZnamky.getNazev(context, c.getInt(22), c.getInt(23)));
			predmet.setTypImagesDir(c.getString(10));
		}
		c.close();
		// These reads run after the cursor is closed. Images are keyed by _id, sale points by
		// Cislo, and the BylJsemZde item only when a visit row exists.
		if (predmet != null) {
			predmet.setObrazky(new Tbl2Obrazek(db).getObrazkyPredmetu(typId, predmet.getId()));
			predmet.setProdejniMista(new Tbl2ProdejniMistoBase(db).getProdejniMistaPredmetu(typId, predmet.getCislo()));
			if (predmet.isDukaz()) {
				predmet.setBjzItem(TblBjz.getItem(db, typId, predmet.getCisloPropojeni()));
			}
		}
		return predmet;
	}

	public PredmetModel getPredmetDetailZCisla(int _cislo) {
		return getPredmetDetail("Cislo", _cislo);
	}

	public int[] getSortByResIds() {
		// Distance is left out to match the list query, which selects no Vzdalenost.
		int[] ids = new int[4];
		ids[0] = R.id.sort_by_cislo;
		ids[1] = R.id.sort_by_nazev;
		ids[2] = R.id.sort_by_datum_ziskani;
		ids[3] = R.id.sort_by_hodnoceni;
		return ids;
	}

	/**
	 * The expected field order is
	 * _id;TypId;Cislo;Nazev;Popis;Lat;Lng;Okres;Oblast;Uverejneno;WWW;Link;Zruseno;Mesto[;Ulice].
	 * At least fourteen fields are needed. Uverejneno is date text converted by Utils.datumNaLong.
	 */
	public long lineToDb(String line) {
		String[] pole = line.split(";");

		ContentValues values = new ContentValues();
		values.put("_id", Integer.valueOf(pole[0]));
		values.put("TypId", Integer.parseInt(pole[1]));
		values.put("Cislo", Integer.parseInt(pole[2]));
		values.put("int_id", Integer.parseInt(pole[2]));
		values.put("Nazev", nahradZastupneZnaky(pole[3]));
		// The search copy is built from the already substituted name, and createSearch matches
		// against it.
		values.put("NazevLower", retezecProVyhledavani(nahradZastupneZnaky(pole[3])));
		values.put("Popis", nahradZastupneZnaky(pole[4]));
		values.put("Lat", Double.parseDouble(pole[5]));
		values.put("Lng", Double.parseDouble(pole[6]));
		values.put(COL_OKRES, Integer.parseInt(pole[7]));
		values.put(COL_OBLAST, Integer.parseInt(pole[8]));
		values.put("Uverejneno", Utils.datumNaLong(pole[9]));
		values.put(COL_WWW, nahradZastupneZnaky(pole[10]));
		values.put("Link", nahradZastupneZnaky(pole[11]));
		values.put("Zruseno", Integer.parseInt(pole[12]));
		values.put(COL_MESTO, Integer.parseInt(pole[13]));
		// older export lines have no street column
		values.put(COL_ULICE, pole.length < 15 ? "" : nahradZastupneZnaky(pole[14]));

		// Returns the new row id, or -1 if the insert fails.
		return db.insert(TBL_NAME, null, values);
	}

}
