/*
 * ZnamkyDB sits over the app's SQLite database for a collection of items of many numbered types.
 * It maps each type id to a table helper object, and it runs the queries behind the overview
 * screens, the map, search and statistics. It also imports collection, sequence and BylJsemZde
 * data from CSV or parsed item lists, exports a type's collection as CSV, and writes a ZIP backup
 * of three XML documents. Callers obtain an instance through getInstance, which registers the
 * DatabaseHelper with DatabaseManager before the constructor opens the database. Every handle
 * comes from DatabaseManager through getDatabase, and most single-row writes follow it with
 * closeDatabase. Per-type SQL comes from the helpers and is combined here with UNION or UNION ALL.
 */
package cz.belralix.turistickeznamky;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.belralix.turistickeznamky.db.DatabaseHelper;
import cz.belralix.turistickeznamky.db.DatabaseManager;
import cz.belralix.turistickeznamky.db.Tbl2NalepkaKlasicka;
import cz.belralix.turistickeznamky.db.Tbl2NalepkaVyrocni;
import cz.belralix.turistickeznamky.db.Tbl2Stamp;
import cz.belralix.turistickeznamky.db.Tbl2Suvenyr;
import cz.belralix.turistickeznamky.db.Tbl2Vyletka;
import cz.belralix.turistickeznamky.db.Tbl2ZnamkaKlasicka;
import cz.belralix.turistickeznamky.db.Tbl2ZnamkaNovorocniBase;
import cz.belralix.turistickeznamky.db.Tbl2ZnamkaPutovniBase;
import cz.belralix.turistickeznamky.db.Tbl2ZnamkaSportovniBase;
import cz.belralix.turistickeznamky.db.Tbl2ZnamkaVyrocniBase;
import cz.belralix.turistickeznamky.db.Tbl2_abstract_base_predmet;
import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.db.TblPostupka;
import cz.belralix.turistickeznamky.db.TblSbirka;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.exceptions.EmptyCollectionException;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The table helpers keep the handle that was open when the constructor ran, while the methods here
 * fetch a handle through getDatabase on each call and hand it to static Tbl* helpers or query it
 * directly.
 */
public class ZnamkyDB {

    /**
     * Used for the content resolver in CSV export, for reading settings through SettingsActivity
     * and MapFiltersHelper, and passed on to every table helper and TblTypZnamky.
     */
    private final Context context;

    /**
     * Keyed by type id, which is the TypZnamky _id: the loops below look each TypZnamkyModel up by
     * getId() cast to int. A key that was never appended, such as 43, gives null from get.
     */
    private final SparseArray<Tbl2_abstract_base_predmet> tabulkyPredmetu;

    /**
     * Private, so instances come only from getInstance, which has already initialised
     * DatabaseManager before this constructor asks it for a handle.
     */
    private ZnamkyDB(final Context context) {
        super();
        this.context = context;
        // One handle is opened here and passed to every helper, so all helpers built by this
        // instance share it.
        SQLiteDatabase db = getDatabase();
        // typ => tabulka
        tabulkyPredmetu = new SparseArray<>();
        // SparseArray.append is cheapest when keys arrive in increasing order. When a key is not
        // larger than the last one, as 2 after 22 or 37 after 38, it falls back to put, which
        // keeps the keys sorted and replaces any value already stored under that key.
        tabulkyPredmetu.append(1, new Tbl2ZnamkaKlasicka(db, context, 1));
        tabulkyPredmetu.append(3, new Tbl2ZnamkaKlasicka(db, context, 3));
        tabulkyPredmetu.append(4, new Tbl2ZnamkaKlasicka(db, context, 4));
        tabulkyPredmetu.append(5, new Tbl2ZnamkaKlasicka(db, context, 5));
        tabulkyPredmetu.append(6, new Tbl2ZnamkaKlasicka(db, context, 6));
        tabulkyPredmetu.append(7, new Tbl2ZnamkaKlasicka(db, context, 7));
        tabulkyPredmetu.append(8, new Tbl2ZnamkaKlasicka(db, context, 8));
        tabulkyPredmetu.append(9, new Tbl2ZnamkaKlasicka(db, context, 9));
        tabulkyPredmetu.append(10, new Tbl2ZnamkaKlasicka(db, context, 10));
        tabulkyPredmetu.append(11, new Tbl2ZnamkaKlasicka(db, context, 11));
        tabulkyPredmetu.append(12, new Tbl2ZnamkaKlasicka(db, context, 12));
        tabulkyPredmetu.append(13, new Tbl2ZnamkaKlasicka(db, context, 13));
        tabulkyPredmetu.append(14, new Tbl2ZnamkaKlasicka(db, context, 14));
        tabulkyPredmetu.append(15, new Tbl2ZnamkaKlasicka(db, context, 15));
        tabulkyPredmetu.append(16, new Tbl2ZnamkaKlasicka(db, context, 16));
        tabulkyPredmetu.append(17, new Tbl2ZnamkaKlasicka(db, context, 17));
        tabulkyPredmetu.append(18, new Tbl2ZnamkaKlasicka(db, context, 18));

        tabulkyPredmetu.append(20, new Tbl2ZnamkaKlasicka(db, context, 20));
        tabulkyPredmetu.append(21, new Tbl2ZnamkaKlasicka(db, context, 21));
        tabulkyPredmetu.append(22, new Tbl2ZnamkaKlasicka(db, context, 22));

        // Several type ids share one helper class. Each instance receives its own id as the last
        // argument, so the same table code serves each of these types separately.
        tabulkyPredmetu.append(2, new Tbl2ZnamkaVyrocniBase(db, context, 2));
        tabulkyPredmetu.append(23, new Tbl2ZnamkaVyrocniBase(db, context, 23));
        tabulkyPredmetu.append(29, new Tbl2ZnamkaVyrocniBase(db, context, 29));
        tabulkyPredmetu.append(31, new Tbl2ZnamkaVyrocniBase(db, context, 31));
        tabulkyPredmetu.append(32, new Tbl2ZnamkaVyrocniBase(db, context, 32));

        tabulkyPredmetu.append(19, new Tbl2NalepkaKlasicka(db, context, 19));

        tabulkyPredmetu.append(24, new Tbl2NalepkaVyrocni(db, context, 24));
        tabulkyPredmetu.append(25, new Tbl2Stamp(db, context, 25));
        tabulkyPredmetu.append(26, new Tbl2Stamp(db, context, 26));
        tabulkyPredmetu.append(27, new Tbl2Suvenyr(db, context, 27));
        // Key 28 holds a null value, so getPredmetTable(28) returns null exactly as it does for an
        // id that was never registered.
        tabulkyPredmetu.append(28, null);

        tabulkyPredmetu.append(29, new Tbl2ZnamkaVyrocniBase(db, context, 29));
        tabulkyPredmetu.append(30, new Tbl2ZnamkaSportovniBase(db, context, 30));

        tabulkyPredmetu.append(33, new Tbl2NalepkaKlasicka(db, context, 33));
        tabulkyPredmetu.append(34, new Tbl2ZnamkaNovorocniBase(db, context, 34));
        tabulkyPredmetu.append(35, new Tbl2ZnamkaPutovniBase(db, context, 35));
        tabulkyPredmetu.append(36, new Tbl2ZnamkaPutovniBase(db, context, 36));
        tabulkyPredmetu.append(38, new Tbl2Suvenyr(db, context, 38));

        tabulkyPredmetu.append(37, new Tbl2ZnamkaNovorocniBase(db, context, 37));
        tabulkyPredmetu.append(39, new Tbl2ZnamkaNovorocniBase(db, context, 39));
        tabulkyPredmetu.append(40, new Tbl2ZnamkaNovorocniBase(db, context, 40));

        tabulkyPredmetu.append(41, new Tbl2Vyletka(db, context, 41));
        tabulkyPredmetu.append(42, new Tbl2Vyletka(db, context, 42));

        tabulkyPredmetu.append(44, new Tbl2ZnamkaKlasicka(db, context, 44));
        tabulkyPredmetu.append(45, new Tbl2NalepkaKlasicka(db, context, 45));
        tabulkyPredmetu.append(46, new Tbl2ZnamkaSportovniBase(db, context, 46));

        tabulkyPredmetu.append(47, new Tbl2ZnamkaKlasicka(db, context, 47));
        tabulkyPredmetu.append(48, new Tbl2ZnamkaVyrocniBase(db, context, 48));
        tabulkyPredmetu.append(49, new Tbl2Suvenyr(db, context, 49));
        tabulkyPredmetu.append(50, new Tbl2ZnamkaVyrocniBase(db, context, 50));
        tabulkyPredmetu.append(51, new Tbl2ZnamkaVyrocniBase(db, context, 51));
        tabulkyPredmetu.append(52, new Tbl2Suvenyr(db, context, 52));
        tabulkyPredmetu.append(53, new Tbl2ZnamkaKlasicka(db, context, 53));
        tabulkyPredmetu.append(54, new Tbl2ZnamkaNovorocniBase(db, context, 54));
        tabulkyPredmetu.append(55, new Tbl2ZnamkaNovorocniBase(db, context, 55));
        tabulkyPredmetu.append(56, new Tbl2ZnamkaNovorocniBase(db, context, 56));
        tabulkyPredmetu.append(57, new Tbl2ZnamkaNovorocniBase(db, context, 57));
        tabulkyPredmetu.append(58, new Tbl2ZnamkaVyrocniBase(db, context, 58));
        tabulkyPredmetu.append(59, new Tbl2ZnamkaVyrocniBase(db, context, 59));
        tabulkyPredmetu.append(60, new Tbl2ZnamkaVyrocniBase(db, context, 60));
        tabulkyPredmetu.append(61, new Tbl2Suvenyr(db, context, 61));
        tabulkyPredmetu.append(62, new Tbl2Suvenyr(db, context, 62));
        tabulkyPredmetu.append(63, new Tbl2Suvenyr(db, context, 63));
        tabulkyPredmetu.append(64, new Tbl2Suvenyr(db, context, 64));
        tabulkyPredmetu.append(65, new Tbl2Suvenyr(db, context, 65));

        tabulkyPredmetu.append(66, new Tbl2ZnamkaKlasicka(db, context, 66));

        tabulkyPredmetu.append(67, new Tbl2NalepkaKlasicka(db, context, 67));
        tabulkyPredmetu.append(68, new Tbl2ZnamkaKlasicka(db, context, 68));

        tabulkyPredmetu.append(69, new Tbl2NalepkaKlasicka(db, context, 69));
        tabulkyPredmetu.append(70, new Tbl2ZnamkaNovorocniBase(db, context, 70));
        tabulkyPredmetu.append(71, new Tbl2ZnamkaNovorocniBase(db, context, 71));
        tabulkyPredmetu.append(72, new Tbl2ZnamkaNovorocniBase(db, context, 72));
        tabulkyPredmetu.append(73, new Tbl2ZnamkaNovorocniBase(db, context, 73));
        tabulkyPredmetu.append(74, new Tbl2ZnamkaNovorocniBase(db, context, 74));
        tabulkyPredmetu.append(75, new Tbl2ZnamkaNovorocniBase(db, context, 75));
        tabulkyPredmetu.append(76, new Tbl2ZnamkaNovorocniBase(db, context, 76));
        tabulkyPredmetu.append(77, new Tbl2ZnamkaNovorocniBase(db, context, 77));
    }

    /**
     * @param db Databaze
     * @return true kdyz se neco smazalo
     */
    private boolean deleteBjz(SQLiteDatabase db) {
        // A where clause of "1" matches every row; SQLiteDatabase.delete returns the number of
        // rows removed for a where clause of "1", while a null clause makes it return 0, so the
        // boolean result depends on passing "1".
        return db.delete("BylJsemZde", "1", null) > 0;
    }

    /**
     * @param typId typ postupek ke smazani, zaporny = vsechny
     * @param db    Databaze
     * @return true kdyz se neco smazalo
     */
    private boolean deletePostupka(long typId, SQLiteDatabase db) {
        // A negative type id clears sequences of every type; zero or a positive id removes only
        // rows whose TypZnamkyId equals it.
        if (typId < 0) {
            return db.delete("Postupka", "1", null) > 0;
        } else {
            return db.delete("Postupka", "TypZnamkyId=?",
                    new String[]{String.valueOf(typId)}) > 0;
        }
    }

    /**
     * Clears Sbirka and the matching SbirkaPosledniSynchro rows together, with a negative type
     * meaning all types. Only the Sbirka count decides the result, so the return is false when
     * only synchronisation rows were removed.
     */
    private boolean deleteSbirka(long typId, SQLiteDatabase db) {
        int deletedSbirka;
        if (typId < 0) {
            deletedSbirka = db.delete("Sbirka", "1", null);
            db.delete("SbirkaPosledniSynchro", "1", null);
        } else {
            String[] whereArgs = new String[]{String.valueOf(typId)};
            deletedSbirka = db.delete("Sbirka", "Typ=?", whereArgs);
            db.delete("SbirkaPosledniSynchro", "Typ=?", whereArgs);
        }
        return deletedSbirka > 0;
    }

    /**
     * Builds a new ZnamkyDB, including its full set of table helpers, on each call.
     * DatabaseManager has to be initialised first because the constructor immediately calls
     * getDatabase.
     */
    public static ZnamkyDB getInstance(final Context context) {
        DatabaseManager.initializeInstance(DatabaseHelper.getInstance(context));
        return new ZnamkyDB(context);
    }

    /**
     * Wraps each item's toXML output in an XML declaration and a root element named tabulkaName,
     * one item per CRLF-terminated line. Two items under "bjz" give the declaration, "<bjz>", two
     * item lines and "</bjz>". An empty list gives just the declaration and an empty root. Item
     * XML is inserted as returned, without escaping here.
     */
    private String getXmlItemString(ArrayList<? extends XmlItem> items, String tabulkaName) {
        StringBuilder sbirkaXml = new StringBuilder();
        sbirkaXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        sbirkaXml.append("<").append(tabulkaName).append(">\r\n");
        for (XmlItem s : items) {
            sbirkaXml.append(s.toXML()).append("\r\n");
        }
        sbirkaXml.append("</").append(tabulkaName).append(">");
        return sbirkaXml.toString();
    }

    /**
     * Vlozi postupku do databaze
     *
     * @param db   Databaze
     * @param item postupka k ulozeni
     * @return ID postupky nebo -1 pokud se to nepovedlo a -2 pokud uz je prvni predmet ve sbirce
     */
    private long insertDoPostupky(SQLiteDatabase db, PostupkaItem item, boolean zkontrolovatVeSbirce) {
        // The duplicate check looks only at the first number of the sequence, cisla[0], within the
        // same type. If that item already has a Sbirka row, nothing is inserted and -2 is
        // returned.
        if (zkontrolovatVeSbirce) {
            if (jeVeSbirce(item.getCisla()[0], item.getTyp(), db) != null) {
                return -2L;
            }
        }
        return TblPostupka.insertItem(db, item);
    }

    /**
     * Vlozi aktualni znamku do sbirky
     *
     * @param db            Databaze
     * @param cisloZnamky   cislo toho co se zapise
     * @param typId         z jaky kategorie je znamka (z jaky tabulky)
     * @param ziskano       stav ziskani
     * @param datum         datum ziskani znamky
     * @param poznamkaDatum datum poznamky, 0 = aktualni cas
     * @return ID znamky ze sbirky nebo -1 pokud se to nepovedlo
     */
    private long insertDoSbirky(SQLiteDatabase db, int cisloZnamky, long typId, int ziskano,
                                long datum, String poznamka, long poznamkaDatum, int mojeHodnoceni) {
        // A zero note date is replaced by the current time in milliseconds, so callers can pass 0
        // to mean "now".
        if (poznamkaDatum == 0) {
            poznamkaDatum = Calendar.getInstance().getTimeInMillis();
        }
        // The id of -1 lets TblSbirka assign a new row id; the trailing empty string is passed
        // unchanged for the last SbirkaItem field.
        return TblSbirka.insertItem(db, new SbirkaItem(-1, cisloZnamky, typId, ziskano, datum,
                poznamka, poznamkaDatum, mojeHodnoceni, ""));
    }

    /**
     * Import variant taking a ready SbirkaItem. When checking is on, an existing row for the same
     * Cislo and Typ yields -2 and the item is not inserted; otherwise the TblSbirka result is
     * returned unchanged.
     */
    private long insertDoSbirky(SQLiteDatabase db, SbirkaItem item, boolean zkontrolovatVeSbirce) {
        if (zkontrolovatVeSbirce) {
            if (jeVeSbirce(item.getCislo(), item.getTyp(), db) != null) {
                return -2L;
            }
        }
        return TblSbirka.insertItem(db, item);
    }

    /**
     * @param cislo Cislo pozadovaneho predmetu
     * @param typ   Typ pozadovaneho predmetu
     * @param db    Databaze
     * @return null pokud predmet neni ve sbirce, jinak hodnota Ziskano
     */
    private Integer jeVeSbirce(int cislo, long typ, SQLiteDatabase db) {

        // Reads only the first matching row. The result is null both when no row exists and when
        // its Ziskano is NULL, so callers testing != null treat a row with a NULL Ziskano as
        // absent.
        String rawQuery = "SELECT Ziskano FROM Sbirka WHERE Cislo=? AND Typ=?;";
        Cursor c = db.rawQuery(rawQuery, new String[]{String.valueOf(cislo), String.valueOf(typ)});
        int colInd = c.getColumnIndex("Ziskano");
        Integer stav = null;
        if (c.moveToFirst()) {
            if (!c.isNull(colInd)) {
                stav = c.getInt(colInd);
            }
        }
        c.close();
        return stav;
    }

    /**
     * @param id           ID postupky, ktera ma byt editovana
     * @param zolikMistoId ID mista cisla na zoliku
     * @return true kdyz se to povedlo
     */
    private boolean postupkaZolikUpdate(long id, int zolikMistoId) {
        // Sets ZolikMistoCisla on one Postupka row chosen by _id and closes the database
        // afterwards. postupkaZolikOdebrat passes 0 to clear the slot.
        ContentValues updateValues = new ContentValues();
        // zapise se ZolikMistoCisla
        updateValues.put("ZolikMistoCisla", zolikMistoId);

        String[] whereArgs = new String[]{String.valueOf(id)};
        int affectedRows = getDatabase().update("Postupka", updateValues,
                "_id=?", whereArgs);
        closeDatabase();
        return affectedRows > 0;
    }

    /**
     * Creates a MediaStore row with the display name and a text/csv MIME type, then writes the
     * content through the content resolver. From Android Q the row targets Downloads through
     * RELATIVE_PATH; earlier versions use the external Files collection. The returned path is
     * built from the public Downloads directory and the file name, not from the content Uri. It is
     * null when the resolver refuses the row or an IOException occurs.
     */
    private String saveExportFile(String fileName, String obsahExportu) {

        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File csvFile = new File(path, fileName);

        OutputStream fos = null;
        OutputStreamWriter myOutWriter = null;
        try {

            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "text/csv");
            Uri uri = null;

            // RELATIVE_PATH and MediaStore.Downloads exist only from API level Q, so older devices
            // need the generic Files collection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

            } else {

                uri = MediaStore.Files.getContentUri("external");

            }

            ContentResolver resolver = context.getContentResolver();
            Uri fileUri = resolver.insert(uri, cv);

            // insert returns null when the provider cannot create the row; no file is written and
            // the caller receives null.
            if (fileUri == null) {
                return null;
            }

            fos = resolver.openOutputStream(fileUri);

            myOutWriter = new OutputStreamWriter(fos);
            myOutWriter.write(obsahExportu);

            myOutWriter.flush();
            // Closing an OutputStreamWriter also closes the stream it wraps.
            myOutWriter.close();

            if (fos != null) {

                fos.close();

            }

        } catch (IOException e) {
            Log.i("ERROR ON WRITING FILE", "ERROR IS"+e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        return csvFile.getAbsolutePath();
    }

    /**
     * Used before Android Q. It writes directly to the public Downloads folder with a FileWriter
     * in overwrite mode, so an existing file of the same name is replaced. It returns the absolute
     * path, or null on IOException.
     */
    private String saveExportFileOld(String fileName, String obsahExportu) {

        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File csvFile = new File(path, fileName);

        BufferedWriter fos = null;
        try {

            fos = new BufferedWriter(new FileWriter(csvFile,false));
            fos.write(obsahExportu);
            fos.close();
        } catch (IOException e) {
            Log.i("ERROR ON WRITING FILE", "ERROR IS"+e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        return csvFile.getAbsolutePath();
    }

    /**
     * Zavoleme tuhle funkci aby se spravne zavrela databaze pro dalsi cteni
     */
    public void closeDatabase() {
        // Counterpart to getDatabase; how DatabaseManager treats repeated open and close calls is
        // decided there.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes one sequence by its row id and reports whether a row was deleted.
     */
    boolean deletePostupku(long idPostupky) {
        SQLiteDatabase db = getDatabase();
        String[] whereArgs = new String[]{String.valueOf(idPostupky)};
        int deletedRows = db.delete("Postupka", "_id=?", whereArgs);
        closeDatabase();
        return deletedRows > 0;
    }

    /**
     * Smaze znamku ze sbirky
     *
     * @param cisloZnamky cislo znamky ktera se smaze
     * @param typId       tabulka / typ ze ktereho se maze
     * @return true kdyz se povedlo
     */
    boolean deleteZeSbirky(final int cisloZnamky, int typId) {
        // Deletes every Sbirka row with this number and type; true when at least one row went
        // away.
        SQLiteDatabase db = getDatabase();
        String[] whereArgs = new String[]{String.valueOf(cisloZnamky), String.valueOf(typId)};
        int deletedRows = db.delete("Sbirka", "Cislo=? AND Typ=?", whereArgs);
        closeDatabase();
        return deletedRows > 0;
    }

    /**
     * Opens the database around the private overload; a negative type clears the whole collection
     * and all synchronisation markers.
     */
    boolean deleteSbirka(long typ) {
        SQLiteDatabase db = getDatabase();
        boolean deleted = deleteSbirka(typ, db);
        closeDatabase();
        return deleted;
    }

    /**
     * Exports one type's collection to CSV. The file name comes from ExportFileName in TypZnamky,
     * and a NULL value falls back to "tz_sbirka", giving "tz_sbirka.csv". With exportVse, every
     * row is written in the six-field semicolon format that importSbirky reads back. Without it,
     * only rows with Ziskano=1 are written as bare numbers under a quoted header. An empty
     * selection throws EmptyCollectionException. Otherwise the method returns the saved path, or
     * null if saving failed.
     */
    String exportSbirky(final long typId, boolean exportVse, boolean exportPodrobnosti)
            throws EmptyCollectionException {

        final SQLiteDatabase db = getDatabase();

        // nazev souboru podle ExportFileName u aktualniho typu znamky
        String rawQuery = "SELECT ExportFileName FROM TypZnamky WHERE _id=" + typId + ";";
        Cursor c = db.rawQuery(rawQuery, null);
        // moveToNext on a fresh cursor moves to the first row; the column read below expects a
        // TypZnamky row with this id.
        c.moveToNext();
        int colInd = c.getColumnIndex("ExportFileName");
        String filenamePart = (!c.isNull(colInd) ? c.getString(colInd) : "tz_sbirka") + ".csv";
        c.close();

        // filtrovani jen ziskanych
        String vseWhere = "";
        if (!exportVse) {
            // A partial export keeps only rows with Ziskano=1.
            vseWhere = " AND Ziskano=1";
        }

        String[] columns = new String[]{"Cislo", "Ziskano", "ZiskanoDatum", "Poznamka", "PoznamkaDatum",
                "MojeHodnoceni"};
        String[] selectionArgs = new String[]{String.valueOf(typId)};
        Cursor cursor = db.query("Sbirka", columns, "Typ=?" + vseWhere, selectionArgs, null, null, null);
        // The cursor is closed before the exception is thrown, so an empty collection ends the
        // export without writing a file.
        if (cursor.getCount() < 1) {
            cursor.close();
            throw new EmptyCollectionException("Sbírka je prázdná!");
        }

        int colIndCislo = cursor.getColumnIndex("Cislo");
        int colIndDatum = cursor.getColumnIndex("ZiskanoDatum");
        int colIndPoznamka = cursor.getColumnIndex("Poznamka");
        int colIndZiskano = cursor.getColumnIndex("Ziskano");
        int colIndDatumPoznamky = cursor.getColumnIndex("PoznamkaDatum");
        int colIndHodnoceni = cursor.getColumnIndex("MojeHodnoceni");

        StringBuilder vypis = new StringBuilder();
        if (exportVse) {
            // stejny format jako import
            vypis.append("Cislo znamky;Ziskano;Datum ziskani znamky;Poznamka;DatumPridaniPoznamky;Hodnoceni\n");
            while (cursor.moveToNext()) {
                vypis.append(cursor.getString(colIndCislo)).append(";");
                vypis.append(cursor.getString(colIndZiskano)).append(";");
                if (exportPodrobnosti) {
                    vypis.append(cursor.getString(colIndDatum)).append(";");
                    // Escapes the note so it fits one CSV field: ";" becomes "<amp>" and a newline
                    // becomes "<br>". For example "a;b\nc" is written as "a<amp>b<br>c".
                    // importSbirky reverses both replacements.
                    vypis.append(cursor.getString(colIndPoznamka).replace(";", "<amp>").replace("\n", "<br>"))
                            .append(";");
                    vypis.append(cursor.getString(colIndDatumPoznamky)).append(";");
                } else {
                    // Without details, the three middle fields stay empty. Number 12, Ziskano 1
                    // and rating 3 give "12;1;;;;3". On import this splits into six fields: the
                    // empty date becomes 0, and the empty note date becomes 0, which
                    // insertDoSbirky replaces with the current time.
                    vypis.append(";;;");
                }
                vypis.append(cursor.getString(colIndHodnoceni)).append("\n");
            }
        } else {
            // jen seznam cisel
            vypis.append("\"No.\"\r\n");
            while (cursor.moveToNext()) {
                vypis.append(cursor.getString(colIndCislo)).append("\r\n");
            }
        }

        cursor.close();
        closeDatabase();

        // From Q onwards the file goes through MediaStore; older versions write to the file path
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveExportFile(filenamePart, vypis.toString());
        } else {
            return saveExportFileOld(filenamePart, vypis.toString());
        }

    }

    /**
     * Vrati xml string se seznamem predmetu v bjz
     *
     * @return Vrati xml string
     */
    String getBjzXMLString() {
        // Reads all BylJsemZde items through TblBjz and wraps them in a "bjz" root element for the
        // backup.
        ArrayList<BjzItem> seznamBjz = TblBjz.getItems(getDatabase());
        return getXmlItemString(seznamBjz, "bjz");
    }

    /**
     * Vrati databazi
     */
    public SQLiteDatabase getDatabase() {
        // All database access in this class goes through this call; the handle and its lifetime
        // belong to DatabaseManager.
        return DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Vrati databazi, stejne jako getDatabase()
     */
    public SQLiteDatabase getReadableDatabase() {
        // No separate read-only handle exists here; callers receive the same handle as
        // getDatabase.
        return getDatabase();
    }

    /**
     * Vraci seznam naposledy uverejnenych klasickych znamek daneho typu
     *
     * @return Naposledy uverejnene klasicke znamky
     */
    ArrayList<UvodniPrehledViewModel> getNaposledyUverejneneKlasickeZnamky(final long idTypuZnamky, int limit) {

        // Lists published items of one type from ZnamkaKlasicka with Uverejneno > 0, newest first,
        // with Cislo breaking ties. The LEFT JOIN keeps items that have no Sbirka row; their NULL
        // Ziskano becomes PredmetBaseModel.NEZISKANO. The limit is concatenated into the SQL as an
        // int. The view model's datum carries Uverejneno, and WebItem and CountryId are set to 0.
        ArrayList<UvodniPrehledViewModel> viewModel = new ArrayList<>();

        String rawQuery = "SELECT " +
                "zn._id AS _id, " +
                "zn.TypId AS TypId, " +
                "zn.Cislo AS Cislo, " +
                "zn.Nazev AS Nazev, " +
                "zn.Uverejneno AS Uverejneno, " +
                "sb.Ziskano AS Ziskano, " +
                "sb.ZiskanoDatum AS ZiskanoDatum " +
                "FROM ZnamkaKlasicka AS zn " +
                "LEFT JOIN Sbirka AS sb ON zn.Cislo" +
                " = sb.Cislo" +
                " AND zn.TypId = sb.Typ " +
                "WHERE zn.TypId=?" +
                " AND zn.Uverejneno > 0 " +
                "ORDER BY Uverejneno DESC, Cislo DESC LIMIT " + limit + ";";
        String[] selectionArgs = new String[]{String.valueOf(idTypuZnamky)};

        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        if (cursor != null) {
            int colIndId = cursor.getColumnIndex("_id");
            int colIndTyp = cursor.getColumnIndex("TypId");
            int colIndCislo = cursor.getColumnIndex("Cislo");
            int colIndNazev = cursor.getColumnIndex("Nazev");
            int colIndZiskano = cursor.getColumnIndex("Ziskano");
            int colIndZiskanoDatum = cursor.getColumnIndex("ZiskanoDatum");
            int colIndUverejneno = cursor.getColumnIndex("Uverejneno");

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    Long datum;
                    // The publication value taken from Uverejneno is what ends up in the model's
                    // datum.
                    datum = cursor.getLong(colIndUverejneno);

                    UvodniPrehledViewModel document = new UvodniPrehledViewModel(
                            cursor.getLong(colIndId),
                            cursor.getLong(colIndTyp),
                            0,
                            0,
                            cursor.getInt(colIndCislo),
                            cursor.getString(colIndNazev),
                            cursor.isNull(colIndZiskano) ? PredmetBaseModel.NEZISKANO : cursor.getInt(
                                    colIndZiskano),
                            datum);
                    viewModel.add(document);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return viewModel;
    }

    /**
     * Vraci seznam naposledy ziskanych predmetu ze vsech sbiranych typu
     *
     * @return Naposledy ziskane predmety
     */
    public ArrayList<UvodniPrehledViewModel> getNaposledyZiskane(int limit) {


        // Collects one SQL fragment per collected type from its helper, skips helpers that return
        // null, and joins the rest with UNION, which also drops identical rows. With fragments qa
        // and qb and limit 5, the query becomes "SELECT * FROM (qa UNION qb) ORDER BY ZiskanoDatum
        // DESC LIMIT 5;". If no fragment is returned, no query runs and the list is empty.
        ArrayList<UvodniPrehledViewModel> items = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        ArrayList<TypZnamkyModel> typyZnamek = getTypyZnamkySbiram(db);

        String vyslednySql = "";
        int counter = 0;

        for (TypZnamkyModel typZnamky : typyZnamek) {

            // Type ids are longs in the model but SparseArray keys are ints, hence the cast.
            Tbl2_abstract_base_predmet tabulka = tabulkyPredmetu.get(
                    (int) typZnamky.getId());
            String viewSQL = tabulka.getNaposledyZiskaneSQL();

            if (viewSQL != null) {

                // The counter only decides whether a UNION separator is needed before the next
                // fragment.
                if (counter > 0) {
                    vyslednySql += " UNION ";
                }
                vyslednySql += viewSQL;
                counter++;
            }
        }

        if (!vyslednySql.equals("")) {

            vyslednySql = "SELECT * FROM (" + vyslednySql + ") ORDER BY ZiskanoDatum DESC LIMIT " + limit + ";";
            Cursor cursor = db.rawQuery(vyslednySql, null);
            if (cursor != null) {
                // Columns are looked up by name, so every fragment must expose _id, TypId,
                // WebItem, CountryId, Ziskano, Cislo, Nazev and ZiskanoDatum, in the same column
                // count for the UNION to be valid.
                int colIndId = cursor.getColumnIndex("_id");
                int colIndTyp = cursor.getColumnIndex("TypId");
                int colIndWebItem = cursor.getColumnIndex("WebItem");
                int colIndCountryId = cursor.getColumnIndex("CountryId");
                int colIndZiskano = cursor.getColumnIndex("Ziskano");
                int colIndCislo = cursor.getColumnIndex("Cislo");
                int colIndNazev = cursor.getColumnIndex("Nazev");
                int colIndZiskanoDatum = cursor.getColumnIndex("ZiskanoDatum");

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        UvodniPrehledViewModel document = new UvodniPrehledViewModel(
                                cursor.getLong(colIndId),
                                cursor.getLong(colIndTyp),
                                cursor.getInt(colIndWebItem),
                                cursor.getInt(colIndCountryId),
                                cursor.getInt(colIndCislo),
                                cursor.getString(colIndNazev),
                                cursor.isNull(colIndZiskano) ? PredmetBaseModel.NEZISKANO : cursor.getInt(
                                        colIndZiskano),
                                cursor.getLong(colIndZiskanoDatum));
                        items.add(document);
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        }

        return items;
    }

    /**
     * Vrati xml string se seznamem postupek
     *
     * @return Vrati xml string
     */
    String getPostupkaXMLString() {
        ArrayList<PostupkaItem> seznamPostupka = TblPostupka.getPostupkaItems(getDatabase());
        return getXmlItemString(seznamPostupka, "postupky");
    }

    /**
     * @param typ typ predmetu o ktereho se jedna
     * @return null if unknown
     */
    public Tbl2_abstract_base_predmet getPredmetTable(long typ) {
        return tabulkyPredmetu.get((int) typ);
    }

    /**
     * Builds map points from every collected type. The cap is the settings maximum only when the
     * search is limited to the viewport and bounds are given; otherwise it is 99999. Each helper
     * fragment is wrapped and joined with UNION ALL, which keeps duplicates. The outer query then
     * takes a random sample of cap / 3 * 2 rows and sorts it by TypId and Cislo. A cap of 300
     * gives 200 rows, 100 gives 66, and 99999 gives 66666.
     */
    public ArrayList<PredmetSimpleModel> getPredmetyMapa(LatLngBounds bounds,
                                                         boolean obmezitPoUhelniku,
                                                         String filtrDleNazvuItem) {
        final int pocetZobrazenych = (obmezitPoUhelniku && bounds != null) ? SettingsActivity.getPocetZnamekMapaMax(
                context) : 99999;

        SQLiteDatabase db = getDatabase();

        ArrayList<PredmetSimpleModel> items = new ArrayList<>();

        ArrayList<TypZnamkyModel> typyZnamek = getTypyZnamkySbiram(db);

        String vyslednySql = "";

        for (TypZnamkyModel typZnamky : typyZnamek) {

            // aby se zobrazily znamky ze vsech tabulek, tak udelame pro kazdou query
            Tbl2_abstract_base_predmet tabulka = tabulkyPredmetu.get(
                    (int) typZnamky.getId());
            String viewSQL = tabulka.getPredmetyMapaSQL(bounds, pocetZobrazenych,
                    typZnamky.getWebItem(), filtrDleNazvuItem, obmezitPoUhelniku);

            if (viewSQL != null) {
                if (vyslednySql.compareTo("") != 0) {
                    vyslednySql += " UNION ALL ";
                }
                // Wrapping each fragment in its own SELECT lets a fragment carry its own ORDER BY
                // or LIMIT inside the compound query.
                vyslednySql += "SELECT * FROM (" + viewSQL + ")";
            }
        }

        if (!vyslednySql.equals("")) {
            // nahodny vyber omezeneho poctu predmetu
            vyslednySql =
                    "SELECT * FROM (SELECT * FROM (" + vyslednySql + ") ORDER BY RANDOM() LIMIT " + pocetZobrazenych / 3 * 2 +
                            ") ORDER BY TypId, Cislo;";
            Cursor cursor = db.rawQuery(vyslednySql, null);
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    // Columns are read by position, so every fragment must use this order: 0 row
                    // id, 1 type, 2 number, 3 name, 4 and 5 doubles, 6 a nullable int that becomes
                    // -1 when NULL, 7 an int, and 8 a flag that is true when greater than 0.
                    PredmetSimpleModel pridavanyBod = new PredmetSimpleModel(cursor.getLong(
                            0),
                            cursor.getLong(1),
                            cursor.getInt(7),
                            cursor.getInt(2),
                            cursor.getString(3),
                            cursor.isNull(6) ? -1 : cursor.getInt(6),
                            0L,
                            "",
                            0L,
                            0.0F,
                            cursor.getInt(8) > 0,
                            false,
                            cursor.getDouble(4),
                            cursor.getDouble(5)
                    );
                    items.add(pridavanyBod);
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Searches all collected types for q. A filter value of "0" keeps every type. Otherwise the
     * filter is a semicolon list of WebItem ids, and only types whose WebItem appears in it are
     * searched; "3;7" keeps types with WebItem 3 or 7. Results are appended in type order, and a
     * helper returning null adds nothing.
     */
    ArrayList<PredmetSimpleModel> getPredmetyMapaSearch(String q) {

        String filtrDleTyp = MapFiltersHelper.getFilterTyp(context);
        ArrayList<PredmetSimpleModel> vyslednePredmety = new ArrayList<>();


        ArrayList<TypZnamkyModel> typyZnamek = getTypyZnamkySbiram(getDatabase());
        for (TypZnamkyModel typ : typyZnamek) {

            if (!filtrDleTyp.equals("0")) {
                String[] webItemIds = filtrDleTyp.split(";");
                boolean typVeFiltru = false;
                for (String s : webItemIds) {
                    if (s.equals(String.valueOf(typ.getWebItem()))) {
                        typVeFiltru = true;
                    }
                }
                if (!typVeFiltru) {
                    continue;
                }
            }

            Tbl2_abstract_base_predmet tabulka = tabulkyPredmetu.get((int) typ.getId());
            ArrayList<PredmetSimpleModel> seznamPredmetu = tabulka.getSeznamPredmetuMapaSearch(q, typ.getWebItem());
            if (seznamPredmetu != null) {
                vyslednePredmety.addAll(seznamPredmetu);
            }
        }

        return vyslednePredmety;
    }

    /**
     * Delegates to the helper registered for typ; the type must have a non-null helper in the map.
     */
    ArrayList<PredmetPostupkaSimpleModel> getPrehledZnamekPostupka(int typ,
                                                                   boolean letadlo,
                                                                   boolean inverted,
                                                                   boolean pocitat,
                                                                   boolean skryteCislo) {

        return tabulkyPredmetu.get(typ).getPrehledZnamekPostupka(letadlo, inverted, pocitat, skryteCislo);
    }

    /**
     * Vraci seznam predmetu pro statistiku u vybranych typu
     */
    HashMap<TypZnamkyModel, ArrayList<PredmetSimpleModel>> getSbirkaPrehledDetail(List<Long> typyVeSbirce,
                                                                                   int razeni) {

        // Returns one list per type, and only for types that are both collected and listed in
        // typyVeSbirce. A listed type that is not collected gets no entry. Each list is built by
        // that type's helper with the given sort mode.
        SQLiteDatabase db = getDatabase();

        HashMap<TypZnamkyModel, ArrayList<PredmetSimpleModel>> vystup = new HashMap<>();
        ArrayList<TypZnamkyModel> typyZnamek = getTypyZnamkySbiram(db);
        for (TypZnamkyModel typ : typyZnamek) {
            // pridavame jen vybrane typy
            if (!typyVeSbirce.contains(typ.getId())) {
                continue;
            }
            Tbl2_abstract_base_predmet tabulka = tabulkyPredmetu.get((int) typ.getId());
            ArrayList<PredmetSimpleModel> seznamPredmetu = tabulka.getSeznamPredmetuStatistika(razeni);
            vystup.put(typ, seznamPredmetu);
        }

        return vystup;
    }

    /**
     * Pro vybrane typy vrati pocty ziskanych predmetu podle roku ziskani
     *
     * @return SparseIntArray rok -> pocet znamek ziskanych
     */
    SparseIntArray getSbirkaPrehledRoky(List<Long> typySbirky) {

        // Counts collected items per year for the requested types. The type filter is an OR chain
        // over types that are both collected and requested: ids 1 and 3 give "Typ=1 OR Typ=3 OR ",
        // and the last four characters " OR " are cut off. With no such type, or an empty request,
        // the filter falls back to Typ<0.
        SparseIntArray vysledek = new SparseIntArray();

        SQLiteDatabase db = getDatabase();
        String subWhere;

        if (typySbirky.size() > 0) {
            subWhere = "";
            ArrayList<TypZnamkyModel> typyZnamek = getTypyZnamkySbiram(db);
            for (TypZnamkyModel typ : typyZnamek) {
                if (typySbirky.contains(typ.getId())) {
                    subWhere =
                            subWhere + "Typ=" + typ.getId() + " OR ";
                }
            }
            if (subWhere.equals("")) {
                subWhere = "Typ<0";
            } else {
                subWhere = subWhere.substring(0, subWhere.length() - 4);
            }
        } else {
            subWhere = "Typ<0";
        }

        // do statistik se pocita Ziskano 1 a 2
        String queryString = "SELECT strftime('%Y', ZiskanoDatum/1000, 'unixepoch') AS Rok, " +
                "COUNT (_id) AS Pocet FROM Sbirka" +
                " WHERE (Ziskano=1 OR Ziskano=2) AND (" + subWhere + ")" +
                " GROUP BY Rok ORDER BY Rok ASC;";

        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor.moveToFirst()) {

            int colIndRok = cursor.getColumnIndex("Rok");
            int colIndPocet = cursor.getColumnIndex("Pocet");

            while (!cursor.isAfterLast()) {
                // Rows arrive in ascending year order, so append adds each year after the last key
                // without falling back to put.
                vysledek.append(cursor.getInt(colIndRok), cursor.getInt(colIndPocet));
                cursor.moveToNext();
            }
        }
        cursor.close();
        closeDatabase();

        return vysledek;
    }

    /**
     * @return Vrati xml string se seznamem predmetu ve sbirce
     */
    String getSbirkaXMLString() {
        // Reads all Sbirka rows through TblSbirka and wraps them in a "sbirka" root element for
        // the backup.
        ArrayList<SbirkaItem> seznamSbirka = TblSbirka.getSbirkaItems(getDatabase());
        return getXmlItemString(seznamSbirka, "sbirka");
    }

    /**
     * Vrati seznam obrazku k predmetu daneho typu
     *
     * @param typ typ predmetu
     * @return Cursor se seznamem obrazku
     */
    Cursor getSeznamObrazku(long typ) {
        // Returns an open cursor over the _id, Soubor and Url columns for the type; the caller
        // owns it and must close it.
        SQLiteDatabase db = getDatabase();
        return db.query("Obrazek",
                new String[]{"_id", "Soubor", "Url"},
                "TypId=?",
                new String[]{String.valueOf(typ)}, null, null, null);
    }

    /**
     * Delegates to the helper for typ, which must be registered with a non-null value.
     */
    public int[] getSortByResIds(int typ) {
        Tbl2_abstract_base_predmet table = tabulkyPredmetu.get(typ);
        return table.getSortByResIds();
    }

    /**
     * Builds a TblTypZnamky on the current handle each time and returns the row for typId as its
     * helper maps it.
     */
    public TypZnamkyModel getTypZnamky(int typId) {
        SQLiteDatabase db = getDatabase();
        TblTypZnamky typyZnamekTabulka = new TblTypZnamky(db, context);
        return typyZnamekTabulka.getItem(typId);
    }

    public ArrayList<TypZnamkyModel> getTypyZnamkySbiram() {
        return getTypyZnamkySbiram(getDatabase());
    }

    /**
     * @return seznam typu predmetu, ktere uzivatel sbira
     */
    public ArrayList<TypZnamkyModel> getTypyZnamkySbiram(SQLiteDatabase db) {
        // Passes true where getTypyZnamkyVse passes false; according to the javadoc, true limits
        // the result to types the user collects.
        TblTypZnamky tabulka = new TblTypZnamky(db, context);
        return tabulka.getItems(context, true);
    }

    /**
     * @return seznam typu predmetu do uvodniho prehledu
     */
    public ArrayList<TypZnamkyModel> getTypyZnamkyUvodniPrehled() {
        // Starts from every type, not only collected ones, and keeps those whose
        // getZobrazitUvodniPrehled is true.
        ArrayList<TypZnamkyModel> filtered = new ArrayList<>();
        for (TypZnamkyModel tz : getTypyZnamkyVse()) {
            if (tz.getZobrazitUvodniPrehled()) {
                filtered.add(tz);
            }
        }
        return filtered;
    }

    public ArrayList<TypZnamkyModel> getTypyZnamkyVse() {
        SQLiteDatabase db = getDatabase();
        TblTypZnamky tabulka = new TblTypZnamky(db, context);
        return tabulka.getItems(context, false);
    }

    /**
     * Builds one summary per type for the home screen. The setting is a semicolon list of type
     * ids. An empty entry turns the filter into "typ._id=-1" and stops. An entry of 0 clears the
     * filter and stops, so every type is listed. Otherwise the ids are joined with OR, so "3;5"
     * gives "WHERE  typ._id=3 OR typ._id=5". String.split drops trailing empty strings, so "3;"
     * behaves like "3", while an empty setting splits into one empty entry. A non-numeric entry
     * makes parseInt throw NumberFormatException.
     */
    public ArrayList<UvodniSbirkaViewModel> getUvodniSbirka() {

        ArrayList<UvodniSbirkaViewModel> tList = new ArrayList<>();
        SQLiteDatabase db = getDatabase();

        // filtr podle sbiranych typu
        String[] typyVeSbirce = SettingsActivity.getKtereZnamkySbiram(context).split(";");

        String where = "";
        for (String tVeSbirce : typyVeSbirce) {
            if (tVeSbirce.equals("")) {
                where = where + " typ._id=-1";
                break;
            } else {
                if (Integer.parseInt(tVeSbirce) == 0) {
                    where = "";
                    break;
                } else {
                    if (!where.equals("")) {
                        where = where + " OR";
                    }
                    where = where + " typ._id=" + tVeSbirce;
                }
            }
        }
        if (!where.equals("")) {
            where = "WHERE " + where;
        }

        String orderBy;
        // Sort index 1 puts OfiTyp order first and OfiStat order second; any other value reverses
        // that.
        if (SettingsActivity.getUvodniTrideniIndex(context) == 1) {
            orderBy = "ofiTyp.Poradi, " +
                    "ofiStat.Poradi";
        } else {
            orderBy = "ofiStat.Poradi, " +
                    "ofiTyp.Poradi";
        }

        // Celkem sums the row counts of ten item tables for the type. The Sbirka subqueries count
        // distinct numbers for each Ziskano state, so duplicate rows for one number count once.
        // The INNER JOINs leave out any type that has no matching OfiStat or OfiTyp row.
        String rawQuery = "SELECT typ._id AS TypId, " +
                "typ._id AS TypNazev, " +

                "((SELECT Count(*) FROM ZnamkaKlasicka WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM ZnamkaVyrocni WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM Stamp WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM Suvenyr WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM ZnamkaSportovni WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM ZnamkaNovorocni WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM ZnamkaPutovni WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM Vyletka WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM NalepkaKlasicka WHERE TypId=typ._id) + " +
                "(SELECT Count(*) FROM NalepkaVyrocni WHERE TypId=typ._id)" +
                ") AS Celkem, " +

                "(SELECT Count(*) FROM (SELECT DISTINCT Cislo FROM Sbirka WHERE Typ" +
                "=typ._id AND Ziskano=0)) AS VPlanu, " +

                "(SELECT Count(*) FROM (SELECT DISTINCT Cislo FROM Sbirka WHERE Typ" +
                "=typ._id AND Ziskano=1)) AS VeSbirce, " +

                "(SELECT Count(*) FROM (SELECT DISTINCT Cislo FROM Sbirka WHERE Typ" +
                "=typ._id AND Ziskano=2)) AS ChybiZnamka, " +

                "typ.WebCountryId AS CountryId, " +
                "typ.WebItem AS ItemId, " +
                "(SELECT Count(*) FROM (SELECT DISTINCT Cislo FROM Sbirka WHERE Typ" +
                "=typ._id AND Ziskano=" + PredmetBaseModel.NEZISKANO_MAM_ZNAMKU + ")) AS NeziskanoMamZnamku " +
                "FROM TypZnamky AS typ " +
                "INNER JOIN OfiStat AS ofiStat " +
                "ON typ.WebCountryId= ofiStat._id " +
                "INNER JOIN OfiTyp AS ofiTyp " +
                "ON typ.WebItem= ofiTyp._id " +
                where + " " +
                "ORDER BY " + orderBy +
                ";";
        Cursor cursor = db.rawQuery(rawQuery, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // Maps columns by position: 7 ItemId becomes the model id, 0 TypId the type, 6
                    // CountryId, 2 Celkem, 4 VeSbirce, 3 VPlanu, 5 ChybiZnamka and 8
                    // NeziskanoMamZnamku. The constructor takes the collected count before the
                    // planned count, the reverse of the column order.
                    UvodniSbirkaViewModel model = new UvodniSbirkaViewModel(
                            cursor.getLong(7),
                            cursor.getLong(0),
                            cursor.getInt(6),
                            cursor.getInt(2),
                            cursor.getInt(4),
                            cursor.getInt(3),
                            cursor.getInt(5),
                            cursor.getInt(8));
                    tList.add(model);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return tList;
    }

    /**
     * Vraci seznam nejblizsich vyrocnich znamek akci
     *
     * @return nejblizsi vyrocni znamky akci
     */
    ArrayList<UvodniPrehledViewModel> getVyrocniZnamkyBlizkeAkce(final long idTypuZnamky, int limit) {

        // Lists anniversary items of one type whose DatumDo is still in the future, soonest first,
        // up to limit. DatumDo becomes the model's datum. Owned state comes through the LEFT JOIN,
        // and a NULL Ziskano is mapped to NEZISKANO.
        ArrayList<UvodniPrehledViewModel> tList = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        String[] selectionArgs = new String[]{String.valueOf(idTypuZnamky)};

        // The current time is in milliseconds, so DatumDo is compared as a millisecond value; the
        // value is concatenated into the SQL text, not bound.
        long now = Calendar.getInstance().getTimeInMillis();
        String rawQuery = "SELECT " +
                "zv._id AS _id, " +
                idTypuZnamky + " AS TypId, " +
                "zv.Cislo AS Cislo, " +
                "zv.Nazev AS Nazev, " +
                "zv.DatumDo AS DatumDo, " +
                "sb.Ziskano AS Ziskano, " +
                "sb.ZiskanoDatum AS ZiskanoDatum " +
                "FROM ZnamkaVyrocni AS zv " +
                "LEFT JOIN Sbirka AS sb ON zv.Cislo = sb.Cislo " +
                "AND sb.Typ=zv.TypId " +
                "WHERE TypId=? AND DatumDo > " + now + " " +
                "ORDER BY DatumDo ASC LIMIT " + limit + ";";


        Cursor cursor = db.rawQuery(rawQuery, selectionArgs);
        if (cursor != null) {
            int colIndId = cursor.getColumnIndex("_id");
            int colIndTyp = cursor.getColumnIndex("TypId");
            int colIndCislo = cursor.getColumnIndex("Cislo");
            int colIndNazev = cursor.getColumnIndex("Nazev");
            int colIndZiskano = cursor.getColumnIndex("Ziskano");
            int colIndDatumDo = cursor.getColumnIndex("DatumDo");

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    UvodniPrehledViewModel document = new UvodniPrehledViewModel(
                            cursor.getLong(colIndId),
                            cursor.getLong(colIndTyp),
                            0,
                            0,
                            cursor.getInt(colIndCislo),
                            cursor.getString(colIndNazev),
                            cursor.isNull(colIndZiskano) ? PredmetBaseModel.NEZISKANO : cursor.getInt(
                                    colIndZiskano),
                            cursor.getLong(colIndDatumDo));

                    tList.add(document);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return tList;
    }

    /**
     * @return Vrati pocet uspesne/neuspesne importovanych zaznamu
     */
    Pair<Integer, Integer> importBjz(final ArrayList<BjzItem> seznamPredmetu, long typId) {
        // Any non-zero typId first clears the whole BylJsemZde table, because deleteBjz ignores
        // the type; this delete runs before the transaction starts. Each item is inserted inside
        // one non-exclusive transaction. An id above -1 counts as inserted and anything else as
        // rejected. The transaction is committed whatever the rejections, and the result is
        // (inserted, rejected).
        SQLiteDatabase db = getDatabase();
        int odmitnuto = 0;
        int vlozeno = 0;

        if (typId != 0) {
            deleteBjz(db);
        }
        db.beginTransactionNonExclusive();
        for (BjzItem item : seznamPredmetu) {
            long id = TblBjz.insertItem(db, item);
            if (id > -1) {
                vlozeno++;
            } else {
                odmitnuto++;
            }
            // Lets other threads use the database between inserts when it is contended, without
            // ending the transaction.
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDatabase();
        return new Pair<>(vlozeno, odmitnuto);
    }

    /**
     * @param seznamPostupek Seznam postupek k importu
     * @return Vrati pocet uspesne/neuspesne importovanych zaznamu
     */
    Pair<Integer, Integer> importPostupek(final ArrayList<PostupkaItem> seznamPostupek, long typId) {
        // A non-zero typId first deletes sequences: a negative value deletes all of them, a
        // positive value only that type's. The first-number duplicate check runs when typId > -1,
        // so for 0 nothing is deleted and a sequence whose first item is already in Sbirka returns
        // -2 and counts as rejected. A typId of -1 deletes everything and skips the check. The
        // result is (inserted, rejected).
        SQLiteDatabase db = getDatabase();
        int odmitnuto = 0;
        int vlozeno = 0;

        if (typId != 0) {
            deletePostupka(typId, db);
        }
        db.beginTransactionNonExclusive();
        for (PostupkaItem item : seznamPostupek) {
            long id = insertDoPostupky(db, item, typId > -1);
            if (id > -1) {
                vlozeno++;
            } else {
                odmitnuto++;
            }
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDatabase();
        return new Pair<>(vlozeno, odmitnuto);
    }

    /**
     * Importuje sbirku daneho typu z CSV
     *
     * @param typId id typu se kterym se importuje
     * @return pocet uspesne vlozenych polozek, -1 pri chybe cteni, -2 pri neuplnem radku
     */
    int importSbirky(Reader reader, long typId) {
        // Replaces one type's collection with CSV content. The old rows are deleted through
        // deleteSbirka before the transaction opens, so the deletion stays even if the import
        // stops early. The first line is only a header that selects the format. Returns the number
        // of rows inserted, -2 on an incomplete line in the full format, or -1 on a read error.
        deleteSbirka(typId);
        SQLiteDatabase db = getDatabase();
        BufferedReader mBufferedReader = null;

        try {
            mBufferedReader = new BufferedReader(reader);
            String line;

            int lineNum = 0;
            int pridanoUspesne = 0;
            boolean spravnyFormat = true;

            db.beginTransactionNonExclusive();

            while ((line = mBufferedReader.readLine()) != null) {
                lineNum++;
                if (lineNum == 1) {
                    // podle hlavicky se urci format souboru
                    spravnyFormat = line.split(";").length > 1;
                }
                if (lineNum < 2) {
                    continue;
                }
                // pokud je prazdne, tak nemusim pridavat a provadet operace
                if (line.trim().equals("")) {
                    continue;
                }
                // String.split drops trailing empty fields, so "12;1;" yields two fields and hits
                // the incomplete-line case, while "12;1;;;;3" keeps all six.
                String[] cisla = line.split(";");
                if (spravnyFormat) {
                    if (cisla.length < 3) {
                        // neuplny radek, import se ukonci
                        mBufferedReader.close();
                        // Returning here skips setTransactionSuccessful, so endTransaction in the
                        // finally block rolls back every row inserted from this file.
                        return -2;
                    }
                    String poznamka = "";
                    if (cisla.length > 3) {
                        // Undoes the export escaping: "<br>" becomes a newline, then "<amp>"
                        // becomes ";".
                        poznamka = cisla[3].replace("<br>", "\n").replace("<amp>", ";");
                    }

                    // radek se spatnym cislem se preskoci
                    try {
                        long datumPoznamky = 0L;
                        if (cisla.length > 4) {
                            if (!cisla[4].equals("")) {
                                datumPoznamky = Long.parseLong(cisla[4]);
                            }
                        }
                        int mojeHodnoceni = 0;
                        if (cisla.length > 5) {
                            mojeHodnoceni = Integer.parseInt(cisla[5]);
                        }
                        // A rating below 0 or above ZnamkaDetailFragment.MOJE_HODNOCENI_MAX_HVEZD
                        // is stored as 0 instead of being rejected.
                        if (mojeHodnoceni < 0 || mojeHodnoceni > ZnamkaDetailFragment.MOJE_HODNOCENI_MAX_HVEZD) {
                            mojeHodnoceni = 0;
                        }

                        long datum = 0L;
                        if (!cisla[2].equals("")) {
                            datum = Long.parseLong(cisla[2]);
                        }
                        // A bad number in the number, state, date or note-date field throws
                        // NumberFormatException. The handler skips that line and the import
                        // continues.
                        long id = insertDoSbirky(db, Integer.parseInt(cisla[0]), typId,
                                Integer.parseInt(cisla[1]), datum, poznamka,
                                datumPoznamky, mojeHodnoceni);
                        if (id > -1) {
                            pridanoUspesne++;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    // jednoduchy format, jen cislo predmetu
                    try {
                        // The simple format stores each number as ZISKANO_VE_SBIRCE, with no date,
                        // note or rating. The note date is set to the current time by the private
                        // overload.
                        long id = insertDoSbirky(db, Integer.parseInt(cisla[0]), typId, PredmetBaseModel.ZISKANO_VE_SBIRCE, 0,
                                "", 0L, 0);
                        if (id > -1) {
                            pridanoUspesne++;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                db.yieldIfContendedSafely();
            }
            // Reached only after the whole file has been read, which marks the transaction for
            // commit in the finally block.
            db.setTransactionSuccessful();

            return pridanoUspesne;
        } catch (IOException ex) {
            Log.e("ERROR", ex.toString());
            ex.printStackTrace();
            return -1;
        } finally {
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Commits if the transaction was marked successful, otherwise rolls back. It runs on
            // every exit path, including the -2 and -1 returns.
            db.endTransaction();
        }
    }

    /**
     * @param seznamSbirka Seznam sbirky k importu
     * @return Vrati pocet uspesne/neuspesne importovanych zaznamu
     */
    Pair<Integer, Integer> importSbirky(final ArrayList<SbirkaItem> seznamSbirka, long typId) {
        // Follows the same scheme as importPostupek, but for Sbirka and its synchronisation
        // markers. A non-zero typId first deletes that type, or all types when it is negative. The
        // duplicate check on Cislo and Typ runs when typId > -1. The transaction commits
        // regardless of rejections, and the result is (inserted, rejected).
        SQLiteDatabase db = getDatabase();
        int odmitnuto = 0;
        int vlozeno = 0;

        if (typId != 0) {
            deleteSbirka(typId, db);
        }
        db.beginTransactionNonExclusive();
        for (SbirkaItem item : seznamSbirka) {
            long id = insertDoSbirky(db, item, typId > -1);
            if (id > -1) {
                vlozeno++;
            } else {
                odmitnuto++;
            }
            db.yieldIfContendedSafely();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDatabase();
        return new Pair<>(vlozeno, odmitnuto);
    }

    /**
     * Vlozi postupku do seznamu postupku
     *
     * @param postupka pole predmetu v postupce
     * @param idTypu   typ predmetu
     * @return id vlozeneho itemu, -2 pokud uz je nektery predmet ziskany, -3 pri spatne delce
     */
    long insertDoPostupky(ArrayList<PredmetPostupkaSimpleModel> postupka, long idTypu, int ziskano, long ziskanoDatum) {

        // kontrola delky
        if (postupka.size() < 9 || postupka.size() > 10) {
            // pravdepodobne neco blbe
            return -3L;
        }

        // kontrola uz nasbiranych
        for (PredmetPostupkaSimpleModel model : postupka) {
            // A sequence is refused with -2 if any of its items already has a getZiskanoPostupka
            // value above PredmetBaseModel.NEZISKANO.
            if (model.getZiskanoPostupka() > PredmetBaseModel.NEZISKANO) {
                return -2L;
            }
        }

        // The list holds 9 or 10 items here. A nine-item sequence is stored with 0 in the tenth
        // slot, so the numbers 1 to 9 become {1,…,9,0}.
        int[] cisla = new int[10];

        for (int i = 0; i < 9; i++) {
            cisla[i] = postupka.get(i).getCislo();
        }
        if (postupka.size() == 10) {
            cisla[9] = postupka.get(9).getCislo();
        } else {
            cisla[9] = 0;
        }

        // An id of -1 lets TblPostupka assign the row id; the note is empty and the three trailing
        // values are zero.
        PostupkaItem item = new PostupkaItem(-1, cisla, idTypu, ziskano, ziskanoDatum, "", 0,
                0, 0);

        SQLiteDatabase db = getDatabase();
        long id = TblPostupka.insertItem(db, item);
        closeDatabase();
        return id;
    }

    /**
     * Vlozi aktualni znamku do sbirky
     *
     * @param cisloZnamky cislo toho co se zapise
     * @param idTypu      z jaky kategorie je znamka (z jaky tabulky)
     * @param stavZiskano stav ziskani
     * @param zadatDatum  datum ziskani znamky
     * @return ID znamky ze sbirky nebo -1 pokud se to nepovedlo
     */
    long insertDoSbirky(int cisloZnamky, long idTypu, int stavZiskano, long zadatDatum) {

        // Inserts with an empty note, a note date of now and a rating of 0, then closes the
        // database; the result is TblSbirka's id.
        SQLiteDatabase db = getDatabase();

        long id = insertDoSbirky(db, cisloZnamky, idTypu, stavZiskano, zadatDatum, "",
                Calendar.getInstance().getTimeInMillis(), 0);
        closeDatabase();
        return id;
    }

    /**
     * @param idPostupky     id postupky
     * @param premiovkaCislo cislo premiovky
     * @return true pokud se to podarilo
     */
    boolean postupkaPremiovkaUpdate(long idPostupky, int premiovkaCislo) {
        // Sets PremiovkaCislo on one sequence row; true only if a row with that id exists.
        ContentValues updateValues = new ContentValues();
        // zapise se PremiovkaCislo
        updateValues.put("PremiovkaCislo", premiovkaCislo);

        String[] whereArgs = new String[]{String.valueOf(idPostupky)};
        int affectedRows = getDatabase().update("Postupka", updateValues,
                "_id=?", whereArgs);
        closeDatabase();
        return affectedRows > 0;
    }

    /**
     * @param idPostupky id postupky
     * @return true pokud se to podarilo
     */
    boolean postupkaZolikOdebrat(long idPostupky) {
        // Writing 0 into ZolikMistoCisla is how the slot is cleared.
        return postupkaZolikUpdate(idPostupky, 0);
    }

    /**
     * @param idPostupky   id postupky
     * @param cisloZolikId cislo mista na zoliku
     * @return true pokud se to podarilo
     */
    boolean postupkaZolikVlozit(long idPostupky, int cisloZolikId) {
        return postupkaZolikUpdate(idPostupky, cisloZolikId);
    }

    void test() {
        SQLiteDatabase db = getDatabase();
    }

    /**
     * Vytvori zalohu dat a ulozi jako ZIP soubor
     *
     * @return true pokud uspesne
     */
    public boolean udelejZalohuSbirky() {
        // Writes a ZIP backup into a "zaloha" folder under the directory from Utils.initSdDir,
        // named by the current time in milliseconds, such as "<millis>.zip". The archive holds
        // sbirka.xml, postupky.xml and bjz.xml in that order, each from the matching XML builder.
        // getBytes uses the platform default charset, UTF-8 on Android, matching the declared
        // encoding. The result is false when there is no directory, the folder cannot be created,
        // the file is not writable, or an IOException occurs.
        File sdCard = Utils.initSdDir(context);
        if (sdCard != null) {
            File dir = new File(sdCard + "/zaloha/");
            if (!FileUtils.mkdir(dir)) {
                return false;
            }

            File file = new File(dir, Calendar.getInstance().getTimeInMillis() + ".zip");
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try {
                if (!FileUtils.isWritable(file)) {
                    return false;
                }

                fos = new FileOutputStream(file);
                zos = new ZipOutputStream(new BufferedOutputStream(fos));

                ZipEntry entry = new ZipEntry("sbirka.xml");
                zos.putNextEntry(entry);
                zos.write(getSbirkaXMLString().getBytes());
                zos.closeEntry();

                entry = new ZipEntry("postupky.xml");
                zos.putNextEntry(entry);
                zos.write(getPostupkaXMLString().getBytes());
                zos.closeEntry();

                entry = new ZipEntry("bjz.xml");
                zos.putNextEntry(entry);
                zos.write(getBjzXMLString().getBytes());
                zos.closeEntry();
                // finish writes the ZIP central directory; without it the archive could not be
                // read as a ZIP.
                zos.finish();
                zos.close();
                return true;

            } catch (IOException e) {
                e.printStackTrace();
                if (zos != null) {
                    try {
                        zos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets only Ziskano on one sequence row and returns the affected row count, 0 when the id is
     * unknown.
     */
    int updatePostupka(long _id, int ziskano) {
        ContentValues data = new ContentValues();
        data.put("Ziskano", ziskano);

        String[] whereArgs = new String[]{String.valueOf(_id)};
        int affectedRows = getDatabase().update("Postupka", data, "_id=?", whereArgs);

        closeDatabase();
        return affectedRows;
    }

    /**
     * Overwrites the acquisition date and note, and stamps PoznamkaDatum with the current time.
     */
    int updatePostupkaZiskanoPoznamka(long _id, long datum, String poznamka) {
        ContentValues data = new ContentValues();
        data.put("ZiskanoDatum", datum);
        data.put("Poznamka", poznamka);
        data.put("PoznamkaDatum", Calendar.getInstance().getTimeInMillis());

        String[] whereArgs = new String[]{String.valueOf(_id)};
        int affectedRows = getDatabase().update("Postupka", data, "_id=?", whereArgs);

        closeDatabase();
        return affectedRows;
    }

    /**
     * Update predmetu ve sbirce dle cisla a typu
     *
     * @param numOfPredmet Cislo predmetu
     * @param idTypu       Ktere tabulky se udalost tyka
     * @param ziskano      stav ziskani
     * @param ziskatDne    datum ziskani, zaporne = beze zmeny
     * @param poznamka     Poznamka k predmetu, null = beze zmeny
     * @return Vrati affectedRows
     */
    int updateSbirka(int numOfPredmet, int idTypu, int ziskano, long ziskatDne, String poznamka) {
        // Always writes Ziskano. A negative date leaves ZiskanoDatum unchanged, and a null note
        // leaves both Poznamka and PoznamkaDatum unchanged. updateSbirka(12, 3, 1, -1, null)
        // changes only the state of item 12 of type 3.
        ContentValues data = new ContentValues();
        data.put("Ziskano", ziskano);

        if (ziskatDne > -1) {
            data.put("ZiskanoDatum", ziskatDne);
        }

        if (poznamka != null) {
            data.put("Poznamka", poznamka);
            data.put("PoznamkaDatum", Calendar.getInstance().getTimeInMillis());
        }

        String[] whereArgs = new String[]{String.valueOf(numOfPredmet), String.valueOf(idTypu)};
        int affectedRows = getDatabase().update("Sbirka", data,
                "Cislo=? AND Typ=?", whereArgs);

        closeDatabase();
        return affectedRows;
    }

    /**
     * Update hodnoceni predmetu ve sbirce dle cisla a typu
     *
     * @param numOfPredmet  Cislo predmetu
     * @param idTypu        Ktere tabulky se udalost tyka
     * @param mojeHodnoceni hodnoceni predmetu
     * @return Vrati affectedRows
     */
    public int updateSbirkaMojeHodnoceni(int numOfPredmet, int idTypu, int mojeHodnoceni) {

        // Stores the rating as given; only the CSV import clamps ratings to the allowed range.
        ContentValues data = new ContentValues();
        data.put("MojeHodnoceni", mojeHodnoceni);
        String[] whereArgs = new String[]{String.valueOf(numOfPredmet), String.valueOf(idTypu)};
        int affectedRows = getDatabase().update("Sbirka", data,
                "Cislo=? AND Typ=?", whereArgs);

        closeDatabase();
        return affectedRows;
    }

    /**
     * Update data ziskani a poznamky predmetu ve sbirce dle cisla a typu
     *
     * @param numOfPredmet Cislo predmetu
     * @param idTypu       Ktere tabulky se udalost tyka
     * @param ziskatDne    Datum kdy byl predmet ziskan
     * @return Vrati affectedRows
     */
    int updateSbirkaZiskanoPoznamka(int numOfPredmet, int idTypu, long ziskatDne, String poznamka) {
        // Writes the date and note unconditionally and sets the note timestamp to now; the return
        // value counts matching Sbirka rows.
        ContentValues data = new ContentValues();
        data.put("ZiskanoDatum", ziskatDne);
        data.put("Poznamka", poznamka);
        data.put("PoznamkaDatum", Calendar.getInstance().getTimeInMillis());

        String[] whereArgs = new String[]{String.valueOf(numOfPredmet), String.valueOf(idTypu)};
        int affectedRows = getDatabase().update("Sbirka", data,
                "Cislo=? AND Typ=?", whereArgs);

        closeDatabase();
        return affectedRows;
    }

    /**
     * Immutable row for the home-screen lists. datum depends on the source query: Uverejneno for
     * published items, ZiskanoDatum for recently acquired items, and DatumDo for upcoming events.
     */
    public static class UvodniPrehledViewModel extends PredmetBaseModel {

        private final long id;
        private final long typId;
        /**
         * Both this field and typCountryId are 0 when the row comes from one of the two
         * single-type queries; only getNaposledyZiskane fills them.
         */
        private final int typWebItem;
        private final int typCountryId;
        private final int cislo;
        private final String nazev;
        private final int ziskano;
        private final long datum;

        public UvodniPrehledViewModel(long id,
                                      long typId,
                                      int typWebItem,
                                      int typCountryId,
                                      int cislo,
                                      String nazev,
                                      int ziskano,
                                      long datum) {
            this.id = id;
            this.typId = typId;
            this.typWebItem = typWebItem;
            this.typCountryId = typCountryId;
            this.cislo = cislo;
            this.nazev = nazev;
            this.ziskano = ziskano;
            this.datum = datum;
        }

        public int getCislo() {
            return cislo;
        }

        public long getDatum() {
            return datum;
        }

        public long getId() {
            return id;
        }

        public String getNazev() {
            return nazev;
        }

        public int getTypCountryId() {
            return typCountryId;
        }

        public long getTypId() {
            return typId;
        }

        public int getTypWebItem() {
            return typWebItem;
        }

        public int getZiskano() {
            return ziskano;
        }
    }

    /**
     * Souhrn sbirky jednoho typu pro uvodni prehled
     */
    public static class UvodniSbirkaViewModel {

        /**
         * In getUvodniSbirka, id receives the type's WebItem (the ItemId column) and typId the
         * TypZnamky _id.
         */
        private final long id;
        private final long typId;
        private final int typCountryId;
        private final int pocetPredmetu;
        private final int pocetPlan;
        private final int pocetSbirka;
        private final int pocetChybi;
        private final int pocetNenavstivenoMamPredmet;

        /**
         * The parameter order puts pocetSbirka before pocetPlan, so callers must keep that order
         * when mapping query columns.
         */
        public UvodniSbirkaViewModel(long id,
                                     long typId,
                                     int typCountryId,
                                     int pocetPredmetu,
                                     int pocetSbirka,
                                     int pocetPlan,
                                     int pocetChybi,
                                     int pocetNenavstivenoMamPredmet) {
            this.id = id;
            this.typId = typId;
            this.typCountryId = typCountryId;
            this.pocetPredmetu = pocetPredmetu;
            this.pocetPlan = pocetPlan;
            this.pocetSbirka = pocetSbirka;
            this.pocetChybi = pocetChybi;
            this.pocetNenavstivenoMamPredmet = pocetNenavstivenoMamPredmet;
        }

        public long getId() {
            return id;
        }

        public int getPocetChybi() {
            return pocetChybi;
        }

        public int getPocetNenavstivenoMamPredmet() {
            return pocetNenavstivenoMamPredmet;
        }

        public int getPocetPlan() {
            return pocetPlan;
        }

        public int getPocetPredmetu() {
            return pocetPredmetu;
        }

        public int getPocetSbirka() {
            return pocetSbirka;
        }

        public int getTypCountryId() {
            return typCountryId;
        }

        public long getTypId() {
            return typId;
        }
    }

}
