/*
 * Drives the app's start and its catalogue update end to end under Robolectric, then checks
 * screens, toasts, the completion notification, preferences and table counts. Before each test,
 * setUp resets Host, starts a DataServer and writes its CSV URL into the "data_server_url"
 * preference, so every download in the test goes to that server. The tests share the app's default
 * preferences, the ZnamkyDB database and the data field. tearDown stops the server unless a test
 * has already stopped it and set the field to null. The helpers at the end read preferences, count
 * a table's rows, assert the move to HomeActivity, and read a progress bar's label.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;
import cz.belralix.turistickeznamky.db.DataUpdate;
import cz.belralix.turistickeznamky.db.Tbl2ZnamkaKlasicka;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.DataServer;

/** The start, the data update from the data server and the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class StartJobTest {

    /**
     * The server the app downloads from; the tests of an unreachable server stop it themselves and
     * null the field.
     */
    private DataServer data;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The URL is read from the started server, so the preference can only be written after
        // start returns.
        data = DataServer.start(0);
        // commit writes synchronously, so the value is stored before any activity is built and
        // reads it.
        prefs().edit().putString("data_server_url", data.getCsvUrl()).commit();
    }

    @After
    public void tearDown() {
        // The null check skips the tests that have already stopped the server and cleared the
        // field.
        if (data != null) data.stop();
    }

    @Test
    public void startCreatesDatabaseAndGoesToUpdateScreen() throws Exception {
        // The start runs twice, first refusing and then granting the permissions. Both paths must
        // still hand over to UpdateDataActivity and finish MainActivity; only the refusal shows
        // the permissions toast.
        for (boolean grant : new boolean[]{false, true}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Host.idle runs before the permissions are answered, so the activity's posted
            // start-up work has had time to run.
            Host.idle(300);
            assertTrue(Host.answerPermissions(main, grant));
            if (!grant) assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app needs to grant all permissions"));
            assertEquals(UpdateDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
        // The database file and the TypZnamky rows exist after the start, but ZnamkaKlasicka is
        // empty: stamps come only with an update.
        assertTrue(Host.app().getDatabasePath("znamky").exists());
        assertTrue(count("TypZnamky") > 0);
        assertEquals(0, count("ZnamkaKlasicka"));
    }

    @Test
    public void updateCheckOffersNewDataAndAcceptedFillsTables() throws Exception {
        // Building the update screen enqueues the update check, and runJobs runs it, which raises
        // the offer dialog for a collection that has no stamps yet.
        UpdateDataActivity screen = Robolectric.buildActivity(UpdateDataActivity.class).setup().get();
        Host.runJobs();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Host.app().getString(R.string.zadne_znamky_aktualizovat), shadowOf(offer).getMessage().toString());
        // Accepting the offer schedules the download; the idle call and the second runJobs carry
        // it through to the end.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Host.runJobs();

        assertEquals(Host.app().getString(R.string.aktualizace_db_dokoncena), ShadowToast.getTextOfLatestToast());
        assertHome(screen);
        // The counts are the rows served by the data server: 10 classic stamps, 2 anniversary
        // stamps, 2 stickers and 4 pictures.
        assertEquals(10, count("ZnamkaKlasicka"));
        assertEquals(2, count("ZnamkaVyrocni"));
        assertEquals(2, count("NalepkaKlasicka"));
        assertEquals(4, count("Obrazek"));
        // The stored version holds one "type-version" pair per downloaded type, joined by ';'.
        // Here that is types 1, 2 and 19 at versions 3, 2 and 1.
        assertEquals("1-3;2-2;19-1", prefs().getString("verze_dat", null));
        // The completion notification, id 0, is posted on the update's channel, carries the
        // finished text and opens TaskFragment.
        Notification done = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("cz.belralix.turistickeznamky_aktualizacedatasynctask_1", done.getChannelId());
        assertEquals(Host.app().getString(R.string.aktualizace_db_dokoncena), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TaskFragment.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        // the next day's check finds nothing new and goes straight home
        UpdateDataActivity.clearCheckedForUpdate(Host.app());
        // With the last-check marker cleared, a fresh screen runs exactly one job. It finds the
        // versions equal, shows no offer, goes home and writes a new check time.
        screen = Robolectric.buildActivity(UpdateDataActivity.class).setup().get();
        assertEquals(1, Host.runJobs());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertHome(screen);
        assertTrue(prefs().getLong(UpdateDataActivity.CHECKED_FOR_UPDATE_PREF, 0) > 0);
    }

    @Test
    public void homeListsCollectedTypesWithCounts() throws Exception {
        // The catalogue is loaded straight through WorkerDataUpdate, without the update screen.
        WorkerDataUpdate.enqueueDataUpdate(Host.app(), new WorkerResultReceiver(null));
        Host.runJobs();
        ZnamkyDB zdb = ZnamkyDB.getInstance(Host.app());
        // Items 1 and 2 are in the collection and item 3 is only planned. Type 1 therefore reads
        // "2 + 1/10", and 2 of 10 gives 20 %.
        zdb.insertDoSbirky(1, 1, PredmetBaseModel.ZISKANO_VE_SBIRCE, System.currentTimeMillis());
        zdb.insertDoSbirky(2, 1, PredmetBaseModel.ZISKANO_VE_SBIRCE, System.currentTimeMillis());
        zdb.insertDoSbirky(3, 1, PredmetBaseModel.NEZISKANO_V_PLANU, 0);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout sbirka = home.findViewById(R.id.mojeSbirkaLayout);
        // Home fills the list asynchronously. The loop polls up to 500 times with a 10 ms sleep,
        // about 5 s, until the first row appears.
        for (int i = 0; i < 500 && sbirka.getChildCount() == 0; i++) {
            Thread.sleep(10);
            Host.idle(10);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < sbirka.getChildCount(); i++) {
            View row = sbirka.getChildAt(i);
            // Progress rows are recorded as type id and label; the other rows are TextViews, such
            // as the country heading.
            rows.add(row instanceof TextProgressBar ? ((TextProgressBar) row).getExtraId1() + ":" + text((TextProgressBar) row)
                    : ((TextView) row).getText().toString());
        }
        assertEquals(List.of("Česko",
                "1:Turistické známky 2 + 1/10 (" + String.format("%.1f", 20f) + " %)",
                "2:Výroční turistické známky 0/2 (" + String.format("%.1f", 0f) + " %)",
                "19:Turistické nálepky 0/2 (" + String.format("%.1f", 0f) + " %)"), rows);
        // The bar shows 20 % as 200, so its progress scale is ten times the percentage.
        assertEquals(200, ((TextProgressBar) sbirka.getChildAt(1)).getProgress());
        // the recently acquired list stays behind the Pro check
        assertEquals(View.GONE, home.findViewById(R.id.naposledyZiskaneLayout).getVisibility());
    }

    @Test
    public void csvLinesSkipTwoHeadersAndUnescape() {
        ZnamkyDB zdb = ZnamkyDB.getInstance(Host.app());
        SQLiteDatabase db = zdb.getDatabase();
        // This call imports type 1's CSV directly from the server. It returns 0 here and leaves
        // the 10 stamps in the table.
        assertEquals(0, new Tbl2ZnamkaKlasicka(db, Host.app(), 1).aktualizaceDatabaze(Host.app()));
        assertEquals(10, DatabaseUtils.queryNumEntries(db, "ZnamkaKlasicka"));
        try (Cursor c = db.rawQuery("SELECT Popis, Uverejneno FROM ZnamkaKlasicka WHERE Cislo IN (1, 10) ORDER BY Cislo", null)) {
            c.moveToFirst();
            // The escaped line break in the CSV field comes back as a real newline in Popis.
            assertEquals("Nejvyšší hora Česka (1603 m n. m.).\nZnámku prodává poštovna na vrcholu; v zimě jen o víkendech.", c.getString(0));
            // Stamp 1 has a publication time, while stamp 10 has 0.
            assertTrue(c.getLong(1) > 0);
            c.moveToNext();
            assertEquals(0, c.getLong(1));
        }
        zdb.closeDatabase();
    }

    @Test
    public void versionComparisonCountsOnlyCollectedTypes() {
        // Only types 1 and 2 are collected. With no stored version yet, an update is due.
        prefs().edit().putString("settings_typy_sbiram_key", "1;2").commit();
        assertTrue(new VerzeDat(Host.app()).jeTrebaAktualizovatData());

        prefs().edit().putString("verze_dat", "1-3;2-2").commit();
        // Version changes of types that are not collected (24 and 9999) do not make an update due.
        data.setVersion(24, 9);
        data.setVersion(9999, 999);
        assertFalse(new VerzeDat(Host.app()).jeTrebaAktualizovatData());

        // Raising collected type 2 to version 3 makes an update due. ulozVerziDat then stores
        // "1-3;2-3", after which none is due.
        data.setVersion(2, 3);
        VerzeDat changed = new VerzeDat(Host.app());
        assertTrue(changed.jeTrebaAktualizovatData());
        changed.ulozVerziDat();
        assertEquals("1-3;2-3", prefs().getString("verze_dat", null));
        assertFalse(new VerzeDat(Host.app()).jeTrebaAktualizovatData());

        // collecting all types (0): saving a chosen type keeps the stored types that are current
        prefs().edit().putString("settings_typy_sbiram_key", "0").commit();
        // When all types are collected ("0"), saving only type 2 at version 4 rewrites that pair
        // and keeps the stored 1-3.
        data.setVersion(2, 4);
        new VerzeDat(Host.app()).ulozVerziDat(new ArrayList<>(List.of(2)));
        assertEquals("1-3;2-4", prefs().getString("verze_dat", null));
    }

    @Test
    public void unreachableServerFailsTheUpdateAndStoresNoVersion() throws Exception {
        UpdateDataActivity screen = Robolectric.buildActivity(UpdateDataActivity.class).setup().get();
        Host.runJobs();
        // The server is stopped after the check has offered new data but before the offer is
        // accepted, so only the download fails.
        data.stop();
        data = null;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        Host.runJobs();

        // A failed download shows the error toast, still goes home, stores neither the version nor
        // the check time, and leaves the worker stopped.
        assertEquals(Host.app().getString(R.string.aktualizace_db_chyba), ShadowToast.getTextOfLatestToast());
        assertHome(screen);
        assertFalse(prefs().contains("verze_dat"));
        assertFalse(prefs().contains(UpdateDataActivity.CHECKED_FOR_UPDATE_PREF));
        assertFalse(WorkerDataUpdate.isRunning());
    }

    @Test
    public void anUpdateThatCannotReachTheServerKeepsTheCatalogue() throws Exception {
        // The catalogue is loaded from Host's own server, which is then stopped. DataUpdate.update
        // returns false and the 10 and 2 rows loaded before stay.
        data.stop();
        data = Host.loadCatalogue();
        data.stop();
        data = null;
        ZnamkyDB zdb = ZnamkyDB.getInstance(Host.app());
        assertFalse(new DataUpdate(Host.app(), null).update(zdb, new VerzeDat(Host.app())));
        zdb.closeDatabase();
        assertEquals(10, count("ZnamkaKlasicka"));
        assertEquals(2, count("ZnamkaVyrocni"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /**
     * Opens the shared instance, counts with queryNumEntries and closes it again before returning.
     */
    private static long count(String table) {
        ZnamkyDB zdb = ZnamkyDB.getInstance(Host.app());
        long n = DatabaseUtils.queryNumEntries(zdb.getDatabase(), table);
        zdb.closeDatabase();
        return n;
    }

    private static void assertHome(Activity from) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call checks the next start.
        assertEquals(HomeActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static String text(TextProgressBar bar) throws Exception {
        // TextProgressBar keeps its label in a private "text" list of (string, integer) pairs;
        // reflection joins the string parts and drops the integers.
        Field field = TextProgressBar.class.getDeclaredField("text");
        field.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (Pair<String, Integer> part : (List<Pair<String, Integer>>) field.get(bar)) text.append(part.first);
        return text.toString();
    }
}
