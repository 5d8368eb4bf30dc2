/*
 * Process-wide SQLiteOpenHelper for the "znamky" database at schema version 64. onCreate builds
 * the full current schema through each table class's createTable. onUpgrade first logs and
 * attempts a backup, then applies every step whose threshold exceeds oldVersion, in ascending
 * order. A device several versions behind therefore runs all later steps cumulatively, e.g. from
 * 50 it runs the 51, 54, 62 and 64 blocks.
 */
package cz.belralix.turistickeznamky.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.VerzeDat;
import cz.belralix.turistickeznamky.activity.UpdateDataActivity;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "znamky";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs. A new schema
	 * change needs a matching oldVersion < N block, where N is the new value.
	 */
	private static final int DATABASE_VERSION = 64;

	private static DatabaseHelper sInstance;
    private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	// backup databaze
	private void backupDatabase() {
		// The backup result is only logged; the upgrade continues whether or not it succeeded.
		boolean uspesnyBackup = Utils.backupDatabaseToSD(context);
		if (uspesnyBackup) {
			Utils.logToFile(context, "db-backup-success");
		} else {
			Utils.logToFile(context, "db-backup-error");
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot create two helpers. The application context is
	 * stored so the singleton does not hold on to an Activity.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Used only for a fresh install. It must create every table the upgrade steps produce, or
		// new and upgraded installs would differ.
		Utils.logToFile(context, "db-create");
		Tbl2Kategorie.createTable(db);
		Tbl2KategoriePredmet.createTable(db);
		Tbl2Oblast.createTable(db);
		Tbl2Okres.createTable(db);
		Tbl2Mesto.createTable(db);
		Tbl2Obrazek.createTable(db);
		Tbl2ProdejniMistoBase.createTable(db);
		Tbl2ProdejniMistoPredmetBase.createTable(db);
		Tbl2NalepkaKlasicka.createTable(db);
		Tbl2NalepkaVyrocni.createTable(db);
		Tbl2ZnamkaKlasicka.createTable(db);
		Tbl2ZnamkaVyrocniBase.createTable(db);
		Tbl2Stamp.createTable(db);
		Tbl2Suvenyr.createTable(db);
		Tbl2ZnamkaSportovniBase.createTable(db);
		Tbl2ZnamkaNovorocniBase.createTable(db);
		Tbl2ZnamkaPutovniBase.createTable(db);
		Tbl2Vyletka.createTable(db);
		Tbl2PremiovyPredmetBase.createTable(db);
		TblOfiTyp.createTable(db);
		TblOfiStat.createTable(db);
		TblTypZnamky.createTable(db);
		TblSbirka.createTable(db);
		TblSbirkaPosledniSynchro.createTable(db);
		TblPostupka.createTable(db);
		TblBjz.createTable(db);
		TblBjzPosledniSynchro.createTable(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.logToFile(context, "db-upgrade-o" + oldVersion + "-n" + newVersion);
		// Runs before any schema change, so the copy reflects the old schema.
		backupDatabase();
		// Each check uses < rather than ==, which is what makes the steps cumulative across
		// skipped versions.
		if (oldVersion < 15) {
			TblPostupka.createTable(db);
		}
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE Sbirka ADD PoznamkaDatum INTEGER NOT NULL DEFAULT 0;");
		}
		if (oldVersion < 18) {
			db.execSQL("ALTER TABLE Sbirka ADD MojeHodnoceni INTEGER NOT NULL DEFAULT 0;");
		}
		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE Postupka ADD PoznamkaDatum INTEGER NOT NULL DEFAULT 0;");
		}
		if (oldVersion < 20) {
			// změna struktur datových tabulek
			db.execSQL("DROP TABLE IF EXISTS KlasickeAt;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeAu;");
			db.execSQL("DROP TABLE IF EXISTS Znamka;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeDe;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeEs;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeFr;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeHu;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeCh;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeIt;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeNl;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeNo;");
			db.execSQL("DROP TABLE IF EXISTS KlasickePl;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeRo;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeRu;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSco;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSlo;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeUa;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeUk;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeUs;");
			db.execSQL("DROP TABLE IF EXISTS KategorieZnamky;");
			db.execSQL("DROP TABLE IF EXISTS NadkategorieZnamky;");
			db.execSQL("DROP TABLE IF EXISTS KlasickaObrazek;");
			db.execSQL("DROP TABLE IF EXISTS OkresZnamky;");
			db.execSQL("DROP TABLE IF EXISTS ProdejniMisto;");
			db.execSQL("DROP TABLE IF EXISTS ZnamkaProdejniMisto;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeDe_Kategorie;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeDe_Oblast;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeDe_Okres;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeDe_ProdejniMisto;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeDe_ProdejniMistoZnamka;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeHu_Kategorie;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeHu_ProdejniMisto;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeHu_ProdejniMistoZnamka;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk_Kategorie;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk_Nadkategorie;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk_Obrazek;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk_Okres;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk_ProdejniMisto;");
			db.execSQL("DROP TABLE IF EXISTS KlasickeSk_ProdejniMistoZnamka;");
			db.execSQL("DROP TABLE IF EXISTS NalepkaCz;");
			db.execSQL("DROP TABLE IF EXISTS NalepkaVyrocni;");
			db.execSQL("DROP TABLE IF EXISTS NalepkyCZObrazek;");
			db.execSQL("DROP TABLE IF EXISTS NalepkyCZProdejniMisto;");
			db.execSQL("DROP TABLE IF EXISTS NalepkyCzProdejniMistoNalepka;");
			db.execSQL("DROP TABLE IF EXISTS NalepkyVyrocniCZObrazek;");
			db.execSQL("DROP TABLE IF EXISTS ZnamkaVyrocni;");
			db.execSQL("DROP TABLE IF EXISTS ZnamkaVyrocniSk;");
			// Recreates the shared tables in their new structure after the old ones are gone.
			Tbl2Kategorie.createTable(db);
			Tbl2Oblast.createTable(db);
			Tbl2Okres.createTable(db);
			Tbl2Obrazek.createTable(db);
			Tbl2ProdejniMistoBase.createTable(db);
			Tbl2ProdejniMistoPredmetBase.createTable(db);
			TblSbirkaPosledniSynchro.createTable(db);
		}
		if (oldVersion < 25) {
			db.execSQL("ALTER TABLE Postupka ADD ZolikMistoCisla INTEGER NOT NULL DEFAULT 0;");
		}
		if (oldVersion < 28) {
			// premiove predmety
			Tbl2PremiovyPredmetBase.createTable(db);
			// zmena Postupky
			db.execSQL("DROP TABLE IF EXISTS TempTable;");
			// Rename, recreate, copy, drop: SQLite cannot restructure a table in place. The copy
			// fills ten consecutive numbers from PocatekCislo, e.g. 100 becomes 100 to 109, and
			// sets the new final column to 0.
			db.execSQL("ALTER TABLE Postupka RENAME TO TempTable;");
			TblPostupka.createTable(db);
			db.execSQL("INSERT INTO Postupka SELECT _id, TypZnamkyId, PocatekCislo, PocatekCislo+1, PocatekCislo+2, PocatekCislo+3, PocatekCislo+4, PocatekCislo+5, PocatekCislo+6, PocatekCislo+7, PocatekCislo+8, PocatekCislo+9, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, ZolikMistoCisla, 0 FROM TempTable;");
			db.execSQL("DROP TABLE TempTable;");
		}
		if (oldVersion < 35) {
			db.execSQL("DROP TABLE IF EXISTS StampMedaile;");
			db.execSQL("DROP TABLE IF EXISTS StampStitek;");
		}
		if (oldVersion < 36) {
			// prepsani Sbirky
			TblBjz.createTable(db);
			TblBjzPosledniSynchro.createTable(db);
			// Same rename-and-copy pattern for Sbirka, appending 0 for the added last column.
			// backup1 is reused for the next table, so it must be dropped before the second
			// rename.
			db.execSQL("ALTER TABLE Sbirka RENAME TO backup1;");
			TblSbirka.createTable(db);
			db.execSQL("INSERT INTO Sbirka SELECT _id, Cislo, Typ, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, MojeHodnoceni, 0 FROM backup1;");
			db.execSQL("DROP TABLE backup1;");
			db.execSQL("ALTER TABLE SbirkaPosledniSynchro RENAME TO backup1;");
			TblSbirkaPosledniSynchro.createTable(db);
			db.execSQL("INSERT INTO SbirkaPosledniSynchro SELECT _id, Cislo, Typ, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, MojeHodnoceni, 0 FROM backup1;");
			db.execSQL("DROP TABLE backup1;");

			Tbl2KategoriePredmet.createTable(db);
			Tbl2Mesto.createTable(db);
		}
		if (oldVersion < 51) {
			// Creates the item tables in their current form for any install older than 51.
			Tbl2ZnamkaKlasicka.createTable(db);
			Tbl2ZnamkaVyrocniBase.createTable(db);
			Tbl2ZnamkaNovorocniBase.createTable(db);
			Tbl2ZnamkaPutovniBase.createTable(db);
			Tbl2ZnamkaSportovniBase.createTable(db);
			Tbl2NalepkaKlasicka.createTable(db);
			Tbl2NalepkaVyrocni.createTable(db);
			Tbl2Vyletka.createTable(db);
			Tbl2Suvenyr.createTable(db);
			Tbl2Stamp.createTable(db);

			// Clears the stored data and image version preferences and the update-check state
			// after the item tables are created.
			VerzeDat.vymazVerziDatPref(context);
			VerzeDat.vymazVerziObrPref(context);
			UpdateDataActivity.clearCheckedForUpdate(context);
		}
		if (oldVersion < 54) {
			TblOfiStat.createTable(db);
		}
		if (oldVersion < 62) {
			TblOfiTyp.createTable(db);
		}
		if (oldVersion < 64) {
			// This step's threshold equals DATABASE_VERSION, so it is the newest step.
			TblTypZnamky.createTable(db);
		}
	}
}
