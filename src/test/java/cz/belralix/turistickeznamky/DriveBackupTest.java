/*
 * Runs Drive backup and restore end to end against DataServer and DriveServer. setUp seeds the
 * user tables with known rows, signs in through ServiceActivity and connects DriveAppdataHelper;
 * each test then presses the screen's buttons and uses waitFor while its worker threads run. One
 * test backs up, empties the tables, restores and compares a dump of every row. The other backs up
 * and then signs out with deletion, expecting an empty folder. Both servers run for each test and
 * are stopped in tearDown.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.DataServer;
import standin.DriveServer;

/** Google sign-in and the backup to Drive's appdata folder and back, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * The user tables that are backed up; dump reads them in this order, and the restore test
     * empties them.
     */
    private static final String[] TABLES = {"Sbirka", "Postupka", "BylJsemZde"};

    private DataServer data;
    private DriveServer drive;
    private ServiceActivity screen;

    @Before
    public void setUp() throws Exception {
        // Besides the database singletons, the Drive helper's static instance is cleared through
        // reflection, so this test's helper is built against this test's servers.
        Host.reset();
        Field helper = DriveAppdataHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        data = DataServer.start(0);
        drive = DriveServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("data_server_url", data.getCsvUrl())
                .putString("drive_url", drive.getRootUrl()).commit();
        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        SQLiteDatabase sql = db.getDatabase();
        // One note holds XML special characters and another is empty with a zero date, so the
        // restore has to carry both back exactly.
        sql.execSQL("INSERT INTO Sbirka (Cislo, Typ, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, MojeHodnoceni, VerzeObr)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, '')", new Object[]{5, 1, 1, 1700000000000L, "<a> & \"b\"; c", 1700000001000L, 3});
        sql.execSQL("INSERT INTO Sbirka (Cislo, Typ, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, MojeHodnoceni, VerzeObr)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, '')", new Object[]{7, 2, 2, 0, "", 1700000002000L, 0});
        sql.execSQL("INSERT INTO Postupka (TypZnamkyId, Cislo1, Cislo2, Cislo3, Cislo4, Cislo5, Cislo6, Cislo7, Cislo8,"
                + " Cislo9, Cislo10, Ziskano, ZiskanoDatum, Poznamka, PoznamkaDatum, ZolikMistoCisla, PremiovkaCislo)"
                + " VALUES (1, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 1, 1700000003000, 'p', 1700000004000, 15, 2)");
        sql.execSQL("INSERT INTO BylJsemZde (Cislo, Typ, ZiskanoDatum, Poznamka, PoznamkaDatum, Lat, Lng)"
                + " VALUES (5, 1, 1700000005000, 'bjz', 1700000006000, 50.1, 14.2)");
        // Closes the database opened for seeding, so the open count stays balanced before the
        // screen uses it.
        db.closeDatabase();

        // signs in through the sign-in stand-in; the Drive section then stops at its Pro check
        screen = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        screen.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        // The sign-in result comes back with an email and a display name, as a completed sign-in
        // would return them.
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "turista@gmail.example").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Turista"));
        Host.idle(100);
        // The account line shows the display name and the email on two lines.
        assertEquals("Turista\nturista@gmail.example", text(R.id.player_info));
        assertEquals(screen.getString(R.string.funkce_pouze_pro), text(R.id.zalohaDrive_text_info));

        // behind the check: what initDrive does for a Pro user
        DriveAppdataHelper.getInstance(screen).setListener(screen);
        DriveAppdataHelper.getInstance(screen).connect(GoogleSignIn.getLastSignedInAccount(screen));
        // Connecting runs on worker threads, so the test waits until the backup button is visible;
        // with an empty folder the info then reports no backup.
        waitFor(() -> screen.findViewById(R.id.zalohaDrive_btn_zalohovat).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.servis_zaloha_zadna_zaloha), text(R.id.zalohaDrive_text_info));
    }

    @After
    public void tearDown() {
        // Stopped after each test, since setUp starts a new pair.
        drive.stop();
        data.stop();
    }

    @Test
    public void backupRestoresIntoAnEmptiedDatabase() throws Exception {
        String key = screen.getString(R.string.settings_zobrazit_bjz_info_key);
        // The setting is false at backup time and set to true before the restore, so its value
        // afterwards shows whether the settings file was restored.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(key, false).commit();
        String before = dump();
        // Clicking this control before the backup makes the settings file part of it, which the
        // check on the Drive files below confirms.
        screen.findViewById(R.id.zalohovatNastaveni).performClick();
        screen.findViewById(R.id.zalohaDrive_btn_zalohovat).performClick();
        // The backup button is enabled again when the backup has finished.
        waitFor(() -> screen.findViewById(R.id.zalohaDrive_btn_zalohovat).isEnabled());
        String polozky = screen.getResources().getQuantityString(R.plurals.servis_zaloha_polozek, 2, 2);
        // The info must show a count of 2 items followed by the device model in brackets.
        assertTrue(text(R.id.zalohaDrive_text_info).contains(polozky + " (" + Build.MODEL + ")"));
        assertTrue(drive.getFiles().get(DriveAppdataHelper.BACKUP_FILE_NAME_SETTINGS).contains(key));

        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        // Empties every user table, so only the restore can bring the rows back.
        for (String table : TABLES) db.getDatabase().delete(table, null, null);
        db.closeDatabase();
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean(key, true).commit();
        screen.findViewById(R.id.zalohaDrive_btn_obnovit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);

        // The restored rows must match the saved dump in text and in order.
        assertEquals(before, dump());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean(key, true));
        // After a restore the screen starts UpdateDataActivity.
        assertEquals(UpdateDataActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutWithDeletionLeavesTheFolderEmpty() throws Exception {
        screen.findViewById(R.id.zalohaDrive_btn_zalohovat).performClick();
        waitFor(() -> screen.findViewById(R.id.zalohaDrive_btn_zalohovat).isEnabled());
        // A full backup leaves four files in the appdata folder.
        assertEquals(4, drive.getFiles().size());

        screen.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
        // One more idle lets main-thread work queued by the sign-out run before the checks.
        Host.idle(100);
        assertEquals(0, drive.getFiles().size());
        assertEquals(screen.getString(R.string.neprihlaseny_uzivatel), text(R.id.player_info));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows of the user's tables, without their ids. */
    private static String dump() {
        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        StringBuilder rows = new StringBuilder();
        for (String table : TABLES) {
            try (Cursor c = db.getDatabase().rawQuery("SELECT * FROM " + table, null)) {
                while (c.moveToNext()) {
                    rows.append(table);
                    // Starts at column 1, and each value is read as a string, so numbers and text
                    // compare as their text.
                    for (int i = 1; i < c.getColumnCount(); i++) rows.append(';').append(c.getString(i));
                    rows.append('\n');
                }
            }
        }
        // Closes the instance taken above, so the open count stays balanced for the screen.
        db.closeDatabase();
        return rows.toString();
    }

    /** Lets the helper's and the screen's worker threads run while the main looper goes on. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds, each of 10 ms of main-looper time and a 10 ms sleep, so a condition
        // that never comes true fails after about 10 s of sleeping.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Host.idle(10);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
