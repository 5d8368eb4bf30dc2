/*
 * Stores and reads the ZnamkaKlasicka item type, whose rows add OkresModel, OblastModel, Mesto,
 * Ulice and WWW columns to the shared item columns. createTable rebuilds the table and lineToDb
 * imports one semicolon-separated line per row. getSeznamPredmetu builds the filtered list from
 * the per-typId preferences, joining Sbirka, BylJsemZde, KategoriePredmet, Okres and Oblast, and
 * computes an approximate distance when a user location is given. The detail lookup, keyed by _id
 * or Cislo, reads one joined row and closes its cursor, then fills categories, images, sale
 * points, sticker counts and a BylJsemZde item with further queries.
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
import cz.belralix.turistickeznamky.filters.FilterDataItem;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.ZnamkaKlasickaModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetKlasicky;

import java.util.ArrayList;

public class Tbl2ZnamkaKlasicka extends Tbl2_abstract_base_predmet {
	public static final String TBL_NAME = "ZnamkaKlasicka";
	/**
	 * These names appear both in the schema and in the SQL joins and filter lookups, so renaming
	 * one changes the table layout and every query at once.
	 */
	public static final String COL_OKRES = "OkresModel";
	public static final String COL_OBLAST = "OblastModel";
	public static final String COL_MESTO = "Mesto";
	public static final String COL_ULICE = "Ulice";
	public static final String COL_WWW = "WWW";

	public Tbl2ZnamkaKlasicka(SQLiteDatabase db, Context context, int typId) {
		super(db, context, typId, TBL_NAME, "znamkaKlasicka", R.string.aktualizace_db_znamky_klasicke);
	}
	
	public static void createTable(SQLiteDatabase db) {
		// Dropping first makes this a full rebuild; existing rows must be reloaded through
		// lineToDb.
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

	@Override
	public long lineToDb(String line) {
		// Field layout: 0 _id, 1 TypId, 2 Cislo, 3 Nazev, 4 Popis, 5 Lat, 6 Lng, 8 OkresModel, 9
		// OblastModel, 10 Uverejneno date, 11 WWW, 12 Link, 13 Zruseno, 14 Mesto, 15 Ulice. Field
		// 7 is not read.
		String arr[] = line.split(";");
		ContentValues values = new ContentValues();
		values.put("_id", Integer.parseInt(arr[0]));
		values.put("TypId", Integer.parseInt(arr[1]));
		values.put("Cislo", Integer.parseInt(arr[2]));

		values.put("int_id", Integer.parseInt(arr[2]));

		values.put("Nazev", nahradZastupneZnaky(arr[3]));
		// Here the replacement runs before retezecProVyhledavani, so the search text is built from
		// the already replaced name.
		values.put("NazevLower", retezecProVyhledavani(nahradZastupneZnaky(arr[3])));
		values.put("Popis", nahradZastupneZnaky(arr[4]));
		values.put("Lat", Double.parseDouble(arr[5]));
		values.put("Lng", Double.parseDouble(arr[6]));

		values.put(COL_OKRES, Integer.parseInt(arr[8]));
		values.put(COL_OBLAST, Integer.parseInt(arr[9]));
		values.put("Uverejneno", Utils.datumNaLong(arr[10]));

		values.put(COL_WWW, arr.length < 12 ? "" : nahradZastupneZnaky(arr[11]));
		values.put("Link", arr.length < 13 ? "" : nahradZastupneZnaky(arr[12]));
		values.put("Zruseno", Integer.parseInt(arr[13]));

		values.put(COL_MESTO, Integer.parseInt(arr[14]));
		// String.split drops trailing empty strings, so a line whose last Ulice field is empty
		// gives a 15-element array; the length check then stores an empty string instead of
		// throwing.
		values.put(COL_ULICE, arr.length < 16 ? "" : nahradZastupneZnaky(arr[15]));
		return db.insert(TBL_NAME, null, values);
	}

	@Override
	public String[] getAllColumns() {
		return new String[] { "_id", "TypId", "Cislo", "int_id", "Nazev", "NazevLower", "Popis", "Lat", "Lng", COL_OKRES, COL_OBLAST, "Uverejneno", COL_WWW, "Link", "Zruseno", COL_MESTO, COL_ULICE };
	}

	public ArrayList<SimpleViewPredmet> getSeznamPredmetuView(ZnamkySeznamFragment fragment, String hledatText, Location location) {
		ArrayList<SimpleViewPredmet> seznam = new ArrayList<SimpleViewPredmet>();
		for (PredmetSimpleModel predmet : getSeznamPredmetu(hledatText, location)) {
			seznam.add(new SimpleViewPredmetKlasicky(fragment, predmet));
		}
		return seznam;
	}

	public int[] getSortByResIds(){
		// A distance option is offered here because getSeznamPredmetu can compute Vzdalenost when
		// a location is known.
		return new int[]{R.id.sort_by_cislo, R.id.sort_by_nazev, R.id.sort_by_vzdalenost, R.id.sort_by_datum_ziskani, R.id.sort_by_datum_vydani, R.id.sort_by_hodnoceni};
	}

	@Override
	public ArrayList<FilterDataItem> getDostupneOblasti() {
		// Both lookups are limited to this typId and read this table's OblastModel or OkresModel
		// column.
		return new Tbl2Oblast(db).getDostupneOblasti(TBL_NAME, COL_OBLAST, "TypId", typId);
	}

	@Override
	public ArrayList<FilterDataItem> getDostupneOkresy() {
		return new Tbl2Okres(db).getDostupneOkresy(TBL_NAME, COL_OKRES, "TypId", typId);
	}

	@Override
	public ArrayList<PredmetSimpleModel> getSeznamPredmetu(String hledatText, Location userLocation) {
		ArrayList<PredmetSimpleModel> nalezeneZnamky = new ArrayList<PredmetSimpleModel>();
		String order_by = SeznamFiltersHelper.getOrderByColumn(context, typId);
		boolean orderDesc = SeznamFiltersHelper.getOrderDesc(context, typId);
		// DatumDo has no column here, so it falls back to Cislo. Vzdalenost also falls back when
		// there is no location, because that column is then never selected and ordering by it
		// would fail.
		if (order_by.equals("DatumDo"))
			order_by = "Cislo";
		String addColumn;
		if (userLocation == null) {
			addColumn = "";
			if (order_by.equals("Vzdalenost"))
				order_by = "Cislo";
		} else {
			// squared approximate distance, longitude difference scaled by cos^2 of the latitude
			double lngFactor = Math.pow(Math.cos(Math.toRadians(userLocation.getLatitude())), 2);
			String dLat = "(" + userLocation.getLatitude() + " - zn.Lat)";
			String dLng = "(" + userLocation.getLongitude() + " - zn.Lng)";
			// Example: with the user at 50, 14 and an item at 49, 15, dLat is 1 and dLng is -1;
			// lngFactor is cos²(50°) ≈ 0.413, so the value is 1 + 0.413 = 1.413. Only the order
			// matters, so no square root is taken.
			addColumn = ", (" + dLat + " * " + dLat + " + " + dLng + " * " + dLng + " * " + lngFactor + ") AS Vzdalenost ";
		}
		// DISTINCT collapses the repeated rows that the KategoriePredmet join yields for an item
		// in several categories. The plain JOIN also drops items that have no KategoriePredmet
		// row.
		String selectStr = "SELECT DISTINCT zn._id AS _id, zn.TypId AS TypId, zn.Cislo AS Cislo, zn.Nazev AS Nazev, zn.Lat AS Lat, zn.Lng AS Lng, sb.Ziskano AS Ziskano, sb.ZiskanoDatum AS ZiskanoDatum, sb.Poznamka AS ZiskanoPoznamka, "
				+ "sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, sb.MojeHodnoceni AS MojeHodnoceni, zn.Zruseno AS Zruseno, bjz._id AS Dukaz " + addColumn;

		selectStr += "FROM " + TBL_NAME + " AS zn";
		selectStr += " LEFT JOIN Sbirka AS sb ON zn.Cislo = sb.Cislo AND sb.Typ=zn.TypId";
		selectStr += " LEFT JOIN BylJsemZde AS bjz ON zn.Cislo=bjz.Cislo AND zn.TypId=bjz.Typ";
		selectStr += " JOIN KategoriePredmet AS kp ON zn.Cislo=kp.PredmetCislo AND zn.TypId=kp.PredmetTyp";
		// INNER JOINs drop items whose OkresModel or OblastModel id has no matching row. They also
		// give the Okres and Oblast filters the ok._id and ob._id columns to match.
		selectStr += " INNER JOIN Okres AS ok ON zn." + COL_OKRES + " = ok._id";
		selectStr += " INNER JOIN Oblast AS ob ON zn." + COL_OBLAST + " = ob._id";

		String where = "zn.TypId=? ";
		where = sbirkaFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterSbirka(context, typId));
		where = hodnoceniFilterToWhere(where, "sb", SeznamFiltersHelper.getFilterHodnoceni(context, typId));
		where = bjzFilterToWhere(where, SeznamFiltersHelper.getFilterBjz(context, typId));
		where = zrusenoFilterToWhere(where, "zn", SeznamFiltersHelper.getFilterZruseno(context, typId));
		// The category, Okres and Oblast preferences are applied against joined columns, so those
		// joins must stay in the query.
		String filtrKategiore = SeznamFiltersHelper.getFiltrKategorie(context, typId);
		where = prefStringToWhere(filtrKategiore, where, "kp.Kategorie_id");
		String filtrOkres = SeznamFiltersHelper.getFiltrOkres(context, typId);
		where = prefStringToWhere(filtrOkres, where, "ok._id");
		String filtrOblast = SeznamFiltersHelper.getFiltrOblast(context, typId);
		where = prefStringToWhere(filtrOblast, where, "ob._id");
		// selectArgs holds only typId, so any text the helpers append must not add further ?
		// placeholders.
		String selectArgs[] = new String[1];
		selectArgs[0] = String.valueOf(typId);

		where = createSearch(where, hledatText, "zn");
		// A true orderDesc sorts DESC. COLLATE affects only text, so the numeric Vzdalenost still
		// sorts by value. The WHERE text must end with a space.
		String orderby = "ORDER BY " + order_by + " COLLATE LOCALIZED " + (orderDesc ? "DESC" : "ASC");

		String query = selectStr + " WHERE " + where + orderby + ";";

		Cursor c = db.rawQuery(query, selectArgs);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				// Coordinates come from columns 4 and 5, and Zruseno reads as true for any
				// positive stored value.
				PredmetSimpleModel predmet = new PredmetSimpleModel(
						c.getLong(0),
						c.getLong(1),
						c.getInt(2),
						c.getInt(2),
						c.getString(3),
						c.isNull(6) ? PredmetBaseModel.NEZISKANO : c.getInt(6),
						c.getLong(7),
						c.getString(8),
						c.getLong(9),
						c.getFloat(10),
						c.getInt(11) > 0,
						!c.isNull(12),
						c.getDouble(4),
						c.getDouble(5));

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
	 * whereColumn is concatenated into the SQL, so only a column name may be passed; the two
	 * public overloads pass _id or Cislo.
	 */
	private ZnamkaKlasickaModel getPredmetDetail(String whereColumn, long value) {
		// Column 12 is a constant and is never read. Mesto uses a LEFT JOIN, so a missing city
		// reads as null and is stored as an empty string. A missing Okres, Oblast or TypZnamky row
		// returns no result, so the method returns null.
		String query = "SELECT zn._id AS _id, zn.TypId AS TypId, zn.Cislo AS Cislo, zn.Nazev AS Nazev, zn.Popis AS Popis, zn.Lat AS Latitude, zn.Lng AS Longitude, "
				+ "zn.Uverejneno AS Uverejneno, zn.WWW AS WWW, zn.Link AS Link, ok.Nazev AS OkresModel, ob.Nazev AS OblastModel, 0 AS TypZnamkyNazev, "
				+ "sb.Ziskano AS Ziskano, sb.ZiskanoDatum AS ZiskanoDatum, sb.Poznamka AS ZiskanoPoznamka, sb.PoznamkaDatum AS ZiskanoPoznamkaDatum, sb.MojeHodnoceni AS MojeHodnoceni, "
				+ "tz.ObrCesta AS ObrazekCesta, zn.Zruseno AS Zruseno, bjz._id AS Dukaz, me.Nazev AS Mesto, zn.Ulice AS Ulice, "
				+ "tz.WebItem AS WebItem, tz.WebCountryId AS CountryId "
				+ "FROM " + TBL_NAME + " AS zn "
				+ "LEFT JOIN Sbirka AS sb ON zn.Cislo=sb.Cislo AND zn.TypId=sb.Typ "
				+ "LEFT JOIN BylJsemZde AS bjz ON zn.Cislo=bjz.Cislo AND zn.TypId=bjz.Typ "
				+ "INNER JOIN Okres AS ok ON zn." + COL_OKRES + " = ok._id "
				+ "INNER JOIN Oblast AS ob ON zn." + COL_OBLAST + " = ob._id "
				+ "LEFT JOIN Mesto AS me ON zn." + COL_MESTO + " = me._id "
				+ "INNER JOIN TypZnamky AS tz ON tz._id=zn.TypId ";

		query += "WHERE zn." + whereColumn + "=? AND tz._id=? ;";
		String selectArgs[] = new String[2];
		selectArgs[0] = String.valueOf(value);
		selectArgs[1] = String.valueOf(typId);
		Cursor c = db.rawQuery(query, selectArgs);
		ZnamkaKlasickaModel detail = null;
		if (c.moveToFirst()) {
			// The arguments after the coordinates are Popis, Link, WWW, Uverejneno, the Okres
			// name, the Oblast name, the Mesto name and Ulice, all read by column index.
			// Reordering the SELECT list means changing these indices.
			detail = new ZnamkaKlasickaModel(
					c.getLong(0),
					c.getLong(1),
					c.getInt(2),
					c.getInt(2),
					c.getString(3),
					c.isNull(13) ? PredmetBaseModel.NEZISKANO : c.getInt(13),
					c.getLong(14),
					c.getString(15),
					c.getLong(16),
					c.getFloat(17),
					c.getInt(19) > 0,
					!c.isNull(20),
					c.getDouble(5),
					c.getDouble(6),
					c.getString(4),
					c.getString(9),
					c.getString(8),
					c.getLong(7),
					c.getString(10),
					c.getString(11),
					c.isNull(21) ? "" : c.getString(21),
					c.getString(22));
			detail.setTypNazev(TblTypZnamky.getNazev(context, c.getInt(23), c.getInt(24)));
			detail.setTypImagesDir(c.getString(18));
			// The cursor is closed before the follow-up queries, which each open their own cursor.
			c.close();
			detail.setKategorie(Tbl2Kategorie.getKategoriePredmetu(db, typId, detail.getCislo()));

			Tbl2Obrazek t2Obrazek = new Tbl2Obrazek(db);
			detail.setObrazky(t2Obrazek.getObrazkyPredmetu(typId, detail.getId()));

			Tbl2ProdejniMistoBase t2PM = new Tbl2ProdejniMistoBase(db);
			detail.setProdejniMista(t2PM.getProdejniMistaPredmetu(typId, detail.getCislo()));

			// Sticker counts read getCislo and getTypId from the model, so this call must come
			// after the model is built.
			setNalepkyKeZnamce(detail);

			if(detail.isDukaz()) detail.setBjzItem(TblBjz.getItem(db, typId, detail.getCisloPropojeni()));
		} else {
			c.close();
		}
		return detail;
	}

	private void setNalepkyKeZnamce(ZnamkaKlasickaModel model) {
		// Counts NalepkaKlasicka rows whose Cislo equals this item's Cislo and whose TypZnamky row
		// has PropojenyTypId equal to this item's type. The counts are grouped by the user's
		// Sbirka Ziskano value, and ifnull turns stickers without a Sbirka match into -1.
		String query = "SELECT ifnull(sb.Ziskano, -1) AS Ziskano, COUNT (nal._id) AS PocetNalepek FROM NalepkaKlasicka AS nal "
				+ "JOIN TypZnamky AS typ ON nal.TypId = typ._id "
				+ "LEFT JOIN Sbirka AS sb ON nal.int_id = sb.Cislo"
				+ " AND nal.TypId = sb.Typ "
				+ "WHERE nal.Cislo=? AND typ.PropojenyTypId=? "
				+ "GROUP BY sb.Ziskano";

		String selectArgs[] = new String[2];
		selectArgs[0] = String.valueOf(model.getCislo());
		selectArgs[1] = String.valueOf(model.getTypId());
		// counts per Ziskano value shifted by one (so -1 lands at index 0), last item holds the total
		int pocet[] = {0, 0, 0, 0, 0, 0};
		int pocetVsechNalepek = 0;
		Cursor c = db.rawQuery(query, selectArgs);
		if (c.moveToFirst()) {
			int ziskanoIx = c.getColumnIndex("Ziskano");
			int pocetNalepekIx = c.getColumnIndex("PocetNalepek");
			int pocetNalepek = 0;
			while (!c.isAfterLast()) {
				pocetNalepek = c.getInt(pocetNalepekIx);
				pocetVsechNalepek += pocetNalepek;
				// Example: result rows (-1, 2) and (1, 3) give pocet[0]=2 and pocet[2]=3, and the
				// total of 5 is written to the last slot after the loop.
				pocet[c.getInt(ziskanoIx) + 1] = pocetNalepek;
				c.moveToNext();
			}
			pocet[pocet.length - 1] = pocetVsechNalepek;
		}
		c.close();
		// With no matching rows, every count passed here is 0.
		model.setNalepekKeZnamce(pocet[0], pocet[1], pocet[2], pocet[3], pocet[4], pocet[pocet.length - 1]);
	}
}
