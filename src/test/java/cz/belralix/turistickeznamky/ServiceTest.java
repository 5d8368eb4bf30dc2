/*
 * Drives the service screen under Robolectric, opened as HomeActivity's drawer item opens it, with
 * the Host.Jobs shadow in place. Every test starts from three Sbirka rows inserted in setUp:
 * numbers 1 and 2 of type 1, and number 1 of type 2. It also starts from the catalogue server that
 * Host.loadCatalogue returns, which tearDown stops. A test clicks a screen button and confirms its
 * dialog through yes(). It then lets background work finish with Host.runJobs and waitForThreads
 * before it asserts. sbirka reads the table back as semicolon-joined rows in Cislo order, so rows
 * can be compared as lists before and after a change.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.DataServer;

/** The service screen's local jobs, opened from HomeActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class ServiceTest {
    /**
     * The seven placeholders bind in order: Cislo, Typ, Ziskano, ZiskanoDatum, Poznamka,
     * PoznamkaDatum and MojeHodnoceni. VerzeObr is always written as an empty string.
     */
    private static final String INSERT_SBIRKA = "INSERT INTO Sbirka (Cislo, Typ, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, "
            + "MojeHodnoceni, VerzeObr) VALUES (?, ?, ?, ?, ?, ?, ?, '')";

    /**
     * Returned by Host.loadCatalogue in setUp and stopped in tearDown, so each test gets its own
     * server.
     */
    private DataServer data;
    /**
     * The app's external files folder. The download, backup and zaloha/ checks look under it, and
     * storage() asserts that it is absent when a test starts.
     */
    private File dataDir;

    @Before
    public void setUp() throws Exception {
        dataDir = storage();
        data = Host.loadCatalogue();
        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        SQLiteDatabase sql = db.getDatabase();
        // Type 1, number 1: Ziskano 1, a millisecond acquisition time, a note holding a semicolon
        // and a newline, and rating 2. The note's characters are the ones a CSV round trip must
        // keep.
        sql.execSQL(INSERT_SBIRKA, new Object[]{1, 1, 1, 1700000000000L, "a; b\nc", 1700000001000L, 2});
        // Type 1, number 2: Ziskano 2, time 0, an empty note and rating 0. The simple export later
        // leaves this row out.
        sql.execSQL(INSERT_SBIRKA, new Object[]{2, 1, 2, 0, "", 1700000002000L, 0});
        // Type 2's only row, rating 3. It must survive every change made to type 1.
        sql.execSQL(INSERT_SBIRKA, new Object[]{1, 2, 1, 0, "", 1700000003000L, 3});
        // Closed after use, as every helper here does with the shared ZnamkyDB instance.
        db.closeDatabase();
    }

    @After
    public void tearDown() {
        data.stop();
    }

    @Test
    public void picturesDownloadIntoTheirFolderAndAreDeleted() throws Exception {
        Activity screen = openService();
        // Before the download, the data versions agree, while the picture version reads 0 in the
        // app against 6 on the server.
        assertEquals(text(screen, R.id.verzeDatWww), text(screen, R.id.verzeDatApp));
        assertEquals("0", text(screen, R.id.verzeObrApp));
        assertEquals("6", text(screen, R.id.verzeObrWww));

        screen.findViewById(R.id.stahnoutObrazky).performClick();
        yes();
        // The permission answer comes after the confirmation, in the order the screen asks.
        // Host.runJobs then runs the download.
        Host.answerPermissions(screen, true);
        Host.runJobs();
        assertEquals("6", text(screen, R.id.verzeObrApp));
        File picture = new File(dataDir, "klasickeCR/klasicka_1.png");
        // The saved picture must equal, byte for byte, the file the server serves from
        // stubs/standin/data/img. It is stored under klasickeCR/ in the app folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/data/img/klasicka_1.png")), Files.readAllBytes(picture.toPath()));
        assertTrue(new File(dataDir, "vyrocniCR/vyrocni_1.png").exists());
        // Notification id 1 must end up carrying the finished-download text.
        Notification done = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals(Host.app().getString(R.string.stazeni_obrazku_dokonceno),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        screen.findViewById(R.id.smazatObrazky).performClick();
        yes();
        // Deleting the pictures starts a new screen. waitForNext polls until one appears, and it
        // must be a ServiceActivity showing version 0 and a size of 0 B.
        Activity reopened = waitForNext(screen);
        assertTrue(reopened instanceof ServiceActivity);
        assertFalse(picture.exists());
        assertEquals("0", text(reopened, R.id.verzeObrApp));
        assertTrue(text(reopened, R.id.velikostObrazku).endsWith(" 0 B"));
    }

    @Test
    public void dataUpdateFromTheScreenLeavesItsButtonReadyForTheNext() throws Exception {
        Activity screen = openService();
        View button = screen.findViewById(R.id.aktualizovatZnamky);
        button.performClick();
        Host.answerPermissions(screen, true);
        // Between the permission answer and runJobs, the button is disabled, so a second update
        // cannot be started while one runs.
        assertFalse(button.isEnabled());
        Host.runJobs();
        // The jobs alone are not enough here. The screen's threads must also post the toast and
        // enable the button again.
        waitForThreads();
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.aktualizace_db_dokoncena)));
        assertTrue(button.isEnabled());
    }

    @Test
    public void exportImportsBackIntoAnEmptiedCollection() throws Exception {
        // Must come before the export, so that what the app writes into a Downloads row lands in a
        // real file that the test can read.
        mediaStoreDownloads();
        File export = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "tz_sbirka_cz_klasicke.csv");
        Activity screen = openService();
        String columns = "Cislo, Ziskano, MojeHodnoceni";
        // A snapshot of type 1 in the three columns that both export forms are compared on.
        List<String> sbirka = sbirka(1, columns);

        // the extended form: its date and note columns stay empty without Pro
        ((CheckBox) screen.findViewById(R.id.jeRozsirenyFormat)).setChecked(true);
        screen.findViewById(R.id.exportSbirky).performClick();
        Host.runJobs();
        // Without Pro, the extended form keeps all six header columns but leaves date and note
        // empty. For example, row 1 (Ziskano 1, rating 2) becomes 1;1;;;;2.
        assertEquals("Cislo znamky;Ziskano;Datum ziskani znamky;Poznamka;DatumPridaniPoznamky;Hodnoceni\n1;1;;;;2\n2;2;;;;0\n",
                Files.readString(export.toPath()));
        emptyAndImport(screen, export);
        // Only Cislo, Ziskano and rating are compared, since the export dropped the dates and the
        // note.
        assertEquals(sbirka, sbirka(1, columns));

        // the simple form: the numbers of what was acquired
        ((CheckBox) screen.findViewById(R.id.jeRozsirenyFormat)).setChecked(false);
        screen.findViewById(R.id.exportSbirky).performClick();
        Host.runJobs();
        // The simple form writes a quoted No. header and CRLF line ends. It lists only number 1,
        // whose Ziskano is 1; number 2, with Ziskano 2, is left out.
        assertEquals("\"No.\"\r\n1\r\n", Files.readString(export.toPath()));
        emptyAndImport(screen, export);
        // After the simple import, type 1 holds only number 1, with Ziskano 1 and rating 0. The
        // rating of 2 is lost because the simple form carries none.
        assertEquals(List.of("1;1;0"), sbirka(1, columns));
        assertEquals(List.of("1;1;3"), sbirka(2, columns));

        // past the Pro check the extended form carries the dates and notes too
        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        // The dates and the note are written straight into the database, because the screen's
        // export empties them without Pro.
        db.getDatabase().execSQL("UPDATE Sbirka SET ZiskanoDatum = 1700000000000, Poznamka = ?, PoznamkaDatum = 1700000001000"
                + " WHERE Typ = 1", new Object[]{"a; b\nc"});
        db.closeDatabase();
        columns = "Cislo, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, MojeHodnoceni";
        sbirka = sbirka(1, columns);
        // exportSbirky is called directly with both flags true and returns the path of the CSV it
        // wrote.
        String csv = Files.readString(Paths.get(db.exportSbirky(1, true, true)));
        // Imported over the existing type 1 rows without emptying them, and the return value must
        // be 1. All six columns must then read as before, note included.
        assertEquals(1, db.importSbirky(new StringReader(csv), 1));
        db.closeDatabase();
        assertEquals(sbirka, sbirka(1, columns));
    }

    @Test
    public void deletingATypesCollectionLeavesTheOthers() throws Exception {
        Activity screen = openService();
        // vymazatSbirku empties only the selected type, which is 1 here, so type 2's number 1
        // remains.
        screen.findViewById(R.id.vymazatSbirku).performClick();
        yes();
        assertEquals(List.of(), sbirka(1, "Cislo"));
        assertEquals(List.of("1"), sbirka(2, "Cislo"));

        // vymazatSbirky then empties every type.
        screen.findViewById(R.id.vymazatSbirky).performClick();
        yes();
        assertEquals(List.of(), sbirka(2, "Cislo"));
    }

    @Test
    public void backupButtonCopiesTheDatabase() throws Exception {
        // Typing SHOW_BACKUP_DB_BTN_VAL into the list screen's search is what makes the service
        // screen show its backup button, test2.
        ZnamkySeznamActivity seznam = Robolectric.buildActivity(ZnamkySeznamActivity.class).setup().get();
        ((SearchView) shadowOf(seznam).getOptionsMenu().findItem(R.id.action_search).getActionView())
                .setQuery(ServiceActivity.SHOW_BACKUP_DB_BTN_VAL, false);
        Activity screen = openService();
        View backup = screen.findViewById(R.id.test2);
        assertEquals(View.VISIBLE, backup.getVisibility());

        backup.performClick();
        File copy = new File(dataDir, "backup.dat");
        // backup.dat must be a byte copy of the database file named znamky.
        assertArrayEquals(Files.readAllBytes(Host.app().getDatabasePath("znamky").toPath()), Files.readAllBytes(copy.toPath()));
        // Read with a default of true, so the check fails unless the click actually stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app())
                .getBoolean(ServiceActivity.SHOW_BACKUP_DB_BTN_PREF, true));

        // the automatic backups: backup.dat and the zaloha/ zips, shown by their size and deleted
        assertTrue(ZnamkyDB.getInstance(Host.app()).udelejZalohuSbirky());
        screen = openService();
        assertFalse(text(screen, R.id.velikostAutomatickychZaloh).endsWith(" 0 B"));
        screen.findViewById(R.id.smazatAutomatickeZalohy).performClick();
        yes();
        assertFalse(copy.exists());
        // The zaloha folder stays in place, and list() must find it empty.
        assertEquals(0, new File(dataDir, "zaloha").list().length);
    }

    /** Opens the service screen as the drawer's item does. */
    private static Activity openService() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        // The same handler the drawer calls, given the real menu item.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_service));
        // Lets the start go through before the started activity is built.
        Host.idle(1000);
        Activity screen = Host.nextActivity(home);
        // The new screen reads versions and sizes on its own threads, and they must post before
        // any assertion.
        waitForThreads();
        return screen;
    }

    /** The phone's part: shared storage mounted; the app's folder Android/data/PACKAGE/files is not there yet. */
    private static File storage() {
        // Both the global state and the state for that directory are set to mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName() + "/files");
        // Each test starts without the folder, so anything found there later was written by the
        // test.
        assertFalse(dir.exists());
        return dir;
    }

    /** The MediaStore's part: what the app writes to a new Downloads row lands in Download/ under the row's name. */
    private static void mediaStoreDownloads() {
        ShadowContentResolver resolver = shadowOf(Host.app().getContentResolver());
        // Suppliers are registered for row ids 1 to 3. The file is chosen when the stream opens,
        // from the DISPLAY_NAME of the most recent insert, not from the id.
        for (int id = 1; id <= 3; id++) {
            resolver.registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id), () -> {
                List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
                // The Download folder may not exist yet in test storage.
                file.getParentFile().mkdirs();
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so it wraps the failure.
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /** Deletes the selected type's collection, then imports the file through the system's file picker. */
    private static void emptyAndImport(Activity screen, File file) throws Exception {
        screen.findViewById(R.id.vymazatSbirku).performClick();
        yes();
        // Checks that the collection is empty first, so the rows found later can only come from
        // the import.
        assertEquals(List.of(), sbirka(1, "Cislo"));
        screen.findViewById(R.id.importSbirky).performClick();
        // The import button starts ACTION_GET_CONTENT for a result. The test answers it with the
        // file's URI as the picked document.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the import job that the result started.
        Host.runJobs();
    }

    private static List<String> sbirka(int typ, String columns) {
        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        List<String> rows = new ArrayList<>();
        // The column list is put into the SQL text as given, while Typ is bound. The ORDER BY
        // keeps the lists comparable.
        try (Cursor c = db.getDatabase().rawQuery("SELECT " + columns + " FROM Sbirka WHERE Typ = ? ORDER BY Cislo",
                new String[]{String.valueOf(typ)})) {
            while (c.moveToNext()) {
                // Each row is joined with ';'. For example, setUp's first row read with Cislo,
                // Ziskano, MojeHodnoceni gives 1;1;2.
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) row.append(';').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        db.closeDatabase();
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void yes() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForThreads();
    }

    /** Lets the screen's own threads (versions, sizes, deletions) finish and post their results. */
    private static void waitForThreads() throws InterruptedException {
        // Five rounds of a 100 ms sleep and Host.idle(100) give about half a second for threads to
        // finish and for what they post to run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            Host.idle(100);
        }
    }

    private static Activity waitForNext(Activity from) throws Exception {
        // Up to 50 polls, each taking at least half a second, before giving up with an
        // AssertionError.
        for (int i = 0; i < 50; i++) {
            Activity next = Host.nextActivity(from);
            if (next != null) {
                waitForThreads();
                return next;
            }
            waitForThreads();
        }
        throw new AssertionError("no activity started");
    }
}
