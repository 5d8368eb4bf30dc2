/*
 * Refreshes every data table in one fixed sequence and reports progress to an optional listener
 * before each table. Each table object receives the same database from ZnamkyDB and fills its own
 * table through aktualizaceDatabaze. A negative result from any table marks the whole run as
 * failed, but the remaining tables are still processed. VerzeDat.ulozVerziDat is called only after
 * a run in which no table failed.
 */
package cz.belralix.turistickeznamky.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cz.belralix.turistickeznamky.VerzeDat;
import cz.belralix.turistickeznamky.ZnamkyDB;

import java.util.ArrayList;

public class DataUpdate {

	private final DataUpdateProgressChangedListener progressChangedListener;
	private final Context context;

	public DataUpdate(Context context, DataUpdateProgressChangedListener progressChangedListener) {
		this.context = context;
		this.progressChangedListener = progressChangedListener;
	}

	/**
	 * Builds a new list of table objects on each call, all sharing the given database. The list
	 * order is the order in which update processes and reports them.
	 */
	private ArrayList<Tbl2_abstract_base> getItemsToUpdate(SQLiteDatabase db) {
		ArrayList<Tbl2_abstract_base> items = new ArrayList<>();
		items.add(new TblTypZnamky(db, context));
		items.add(new Tbl2Kategorie(db));
		items.add(new Tbl2KategoriePredmet(db));
		items.add(new Tbl2Oblast(db));
		items.add(new Tbl2Okres(db));
		items.add(new Tbl2Mesto(db));
		items.add(new Tbl2Obrazek(db));
		items.add(new Tbl2ProdejniMistoBase(db));
		items.add(new Tbl2ProdejniMistoPredmetBase(db));
		items.add(new Tbl2ZnamkaKlasicka(db, context, TblTypZnamky.KLASICKA_CZ_ID));
		items.add(new Tbl2ZnamkaVyrocniBase(db, context, TblTypZnamky.VYROCNI_CZ_ID));
		items.add(new Tbl2NalepkaKlasicka(db, context, TblTypZnamky.NALEPKA_CZ_ID));
		items.add(new Tbl2NalepkaVyrocni(db, context, TblTypZnamky.NALEPKA_CZ_VYROCNI_ID));
		items.add(new Tbl2Stamp(db, context, TblTypZnamky.STAMP_MEDAILE_ID));
		items.add(new Tbl2Suvenyr(db, context, TblTypZnamky.SUVENYRY_CZ_ID));
		items.add(new Tbl2ZnamkaSportovniBase(db, context, TblTypZnamky.SPORTOVNI_CZ_ID));
		items.add(new Tbl2ZnamkaNovorocniBase(db, context, TblTypZnamky.NOVOROCNI_CZ_ID));
		items.add(new Tbl2ZnamkaPutovniBase(db, context, TblTypZnamky.PUTOVNI_CZ_ID));
		items.add(new Tbl2Vyletka(db, context, TblTypZnamky.VYLETKA_CZ_ID));
		items.add(new Tbl2PremiovyPredmetBase(db));
		return items;
	}

	/**
	 * Returns true only when every table's aktualizaceDatabaze returned zero or more. On false the
	 * stored data version is left as it was.
	 */
	public boolean update(ZnamkyDB znamkyDB, VerzeDat verzeDat) {
		ArrayList<Tbl2_abstract_base> items = getItemsToUpdate(znamkyDB.getDatabase());
		boolean uspesnaAktualizace = true;
		int progress = 0;
		for (Tbl2_abstract_base ti : items) {
			// The listener may be null, in which case progress is simply not reported. It receives
			// the percentage reached before the current table, together with that table's label
			// resource.
			if (progressChangedListener != null) {
				progressChangedListener.onProgressChanged(progress, ti.getUpdateNameRes());
			}
			// A failure does not break the loop, so later tables are still refreshed.
			if (ti.aktualizaceDatabaze(context) < 0) {
				uspesnaAktualizace = false;
			}
			// Uses integer division: with the 20 tables listed, each step adds 5, so the listener
			// sees 0, 5, … 95 and never 100 from here. If the count does not divide 100, the sum
			// falls further short.
			progress += 100 / items.size();
		}
		if (uspesnaAktualizace) {
			verzeDat.ulozVerziDat();
		}
		return uspesnaAktualizace;
	}

	public interface DataUpdateProgressChangedListener {
		void onProgressChanged(int progress, int textRes);
	}
}
