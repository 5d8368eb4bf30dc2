/*
 * Drives the app's background work through the host calls that Robolectric only records. The tests
 * fire the alarm set from settings and run its queued job, send a boot broadcast that must set the
 * alarm again, feed GPS fixes that drive the nearby-items notification, and fill a placed widget
 * from a fix. The Host.Jobs shadow keeps each job that JobIntentService enqueues, so Host.runJobs
 * can execute it. The helpers at the end feed positions and read the database, and a test that
 * opens the database first loads fresh state through Host.reset or Host.loadCatalogue.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.widgets.BlizkePredmetyConfigure;
import cz.belralix.turistickeznamky.widgets.BlizkePredmetyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.DataServer;

import java.util.ArrayList;

/**
 * Background update by alarm and boot, the nearby-items alert and the widget. The host's part (firing the alarm,
 * delivering the boot broadcast, starting the services, feeding positions, placing the widget) is done here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
public class BackgroundTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86400000; every alarm checked here must
     * repeat at this interval.
     */
    private static final long DEN = 86400000L;

    @Test
    public void firedAlarmUpdatesDatabaseFromServerAndNotifies() throws Exception {
        // Clears the database singletons left by an earlier test before the settings screen and
        // the update open the database.
        Host.reset();
        DataServer data = DataServer.start(0);
        // The background update reads its catalogue from this URL; commit rather than apply, so
        // the value is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("data_server_url", data.getCsvUrl()).commit();
        try {
            SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ViewPager pager = a.findViewById(R.id.tabanim_viewpager);
            // Tab 3 holds the update preferences; there is no smooth scroll, and the idle lets the
            // pager attach its fragment before it is looked up below.
            pager.setCurrentItem(3, false);
            Host.idle(100);
            PreferenceFragmentCompat prihlaseni = (PreferenceFragmentCompat) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
            String klic = a.getString(R.string.settings_aktualizace_na_pozadi_db_key);
            // The first click checks the background database update option, which schedules the
            // repeating alarm; the click at the end of the test unchecks it again.
            prihlaseni.findPreference(klic).performClick();
            Host.idle(100);

            ShadowAlarmManager alarmy = alarmy();
            ShadowAlarmManager.ScheduledAlarm alarm = alarmy.peekNextScheduledAlarm();
            assertEquals(DEN, alarm.getIntervalMs());
            // Checking the option downloads nothing by itself, so the item list stays empty until
            // the alarm fires.
            assertTrue(predmety().isEmpty());

            // Firing sends the alarm's pending broadcast, and idling lets the receiver run and
            // enqueue its work; runJobs then runs exactly that one job on a worker thread and
            // returns 1.
            alarmy.fireAlarm(alarm);
            Host.idle(100);
            assertEquals(1, Host.runJobs());
            assertFalse(predmety().isEmpty());
            // After the job the stored data version is current, so no further update is asked for.
            assertFalse(new VerzeDat(a).jeTrebaAktualizovatData());
            // The summary of the finished update is posted under notification id 0.
            Notification souhrn = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(0);
            assertEquals(a.getString(R.string.aktualizace_db_dokoncena), souhrn.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // unchecking the last update option cancels the alarm
            prihlaseni.findPreference(klic).performClick();
            Host.idle(100);
            assertTrue(alarmy.getScheduledAlarms().isEmpty());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running into the
            // next test.
            data.stop();
        }
    }

    @Test
    public void bootBroadcastSetsAlarmAgain() {
        // The synchronisation time is stored as a string of epoch milliseconds, and the boot
        // receiver must set the alarm at exactly that instant.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString(Host.app().getString(R.string.settings_synchro_time_key), "1800000000000").commit();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(100);

        ShadowAlarmManager.ScheduledAlarm alarm = alarmy().peekNextScheduledAlarm();
        assertEquals(1800000000000L, alarm.getTriggerAtMs());
        assertEquals(DEN, alarm.getIntervalMs());
        // The alarm's pending intent must carry ACTION_RUN, the action that
        // AutoUpdateBroadcastReceiver declares.
        assertEquals(AutoUpdateBroadcastReceiver.ACTION_RUN, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void positionNearTwoItemsIsNotifiedAndOneFarFromAllIsNot() throws Exception {
        nacistData();
        // The service is started with flags 0 and start id 1; the fixes that poloha feeds below
        // are what it then reacts to.
        Robolectric.buildService(BlizkePredmetyService.class).create().startCommand(0, 1);

        // Both items named in the expected text lie at this point, hence 0.0 km for each and the
        // plural title for a count of 2.
        poloha(50.7360, 15.7399); // Sněžka
        NotificationManager manager = Host.app().getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getNotification(1234);
        assertEquals(Host.app().getResources().getQuantityString(R.plurals.notifikace_blizke_title, 2, 2),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("TZ 1 - Sněžka (0.0 km), TN 1 - Sněžka (0.0 km)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Action 0 opens the map; action 1, used below, opens the list of nearby items.
        assertEquals(MapaActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        // the list action opens the nearby items; a row opens the item's detail
        Intent seznam = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        Activity a = Robolectric.buildActivity(BlizkePredmetyActivity.class, seznam).setup().get();
        Host.idle(100);
        ((ListView) a.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ZnamkaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(TblTypZnamky.NALEPKA_CZ_ID, detail.getIntExtra("itemTypeId", 0));

        // Waits out the refresh interval read from settings before the next fix; that fix is far
        // from every item, so notification 1234 must then be absent.
        Host.idle(SettingsActivity.getNotifikaceObnoveni(a));
        poloha(49.0, 13.0);
        assertNull(shadowOf(manager).getNotification(1234));
    }

    @Test
    public void widgetRefreshFillsRowsWithItemsNearPosition() throws Exception {
        nacistData();
        ShadowAppWidgetManager widgety = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // The widget is placed with the same waiting layout that the provider's update draws.
        int id = widgety.createWidget(BlizkePredmetyProvider.class, R.layout.widget_blizke_predmety_init);
        Intent konfigurace = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(Host.app(), BlizkePredmetyConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity a = Robolectric.buildActivity(BlizkePredmetyConfigure.class, konfigurace).setup().get();
        ViewGroup nastaveni = (ViewGroup) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
        // The last child of the configuration layout is tapped to confirm, and the activity must
        // set RESULT_OK.
        nastaveni.getChildAt(nastaveni.getChildCount() - 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Host.idle(100);

        // This point is 0.036° of latitude south of Sněžka at nearly the same longitude; 0.036 ×
        // about 111 km per degree gives the 4.0 km in the first row.
        poloha(50.70, 15.74);
        ViewGroup radky = widgety.getViewFor(id).findViewById(R.id.list_view);
        // Three rows are drawn; only the first and the third are checked by name.
        assertEquals(3, radky.getChildCount());
        assertEquals("(TZ) Sněžka", text(radky.getChildAt(0), R.id.nazev));
        assertEquals("4.0 km", text(radky.getChildAt(0), R.id.vzdalenost));
        assertEquals("(TZ) Ještěd", text(radky.getChildAt(2), R.id.nazev));
    }

    private static ShadowAlarmManager alarmy() {
        return shadowOf(Host.app().getSystemService(AlarmManager.class));
    }

    private static ArrayList<?> predmety() {
        ZnamkyDB db = ZnamkyDB.getInstance(Host.app());
        // Each database instance taken here is closed right after the query, so opens and closes
        // stay paired.
        ArrayList<?> predmety = db.getPredmetyMapa(null, false, "0");
        db.closeDatabase();
        return predmety;
    }

    /** The catalogue from the data server stand-in, and the location permissions granted. */
    private static void nacistData() throws Exception {
        // The catalogue is already written to the database, so the data server is stopped at once.
        Host.loadCatalogue().stop();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A fix from the location stand-in; a position the alert's service sent on is handled by
     * BlizkePredmetyIntentService, as the system would do on its worker thread.
     */
    private static void poloha(double lat, double lng) {
        Location poloha = new Location(LocationManager.GPS_PROVIDER);
        poloha.setLatitude(lat);
        poloha.setLongitude(lng);
        // The wall-clock time and the elapsed realtime give the fix current timestamps.
        poloha.setTime(System.currentTimeMillis());
        poloha.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(Host.app().getSystemService(LocationManager.class)).simulateLocation(poloha);
        Host.idle(100);
        // Takes the service that the fix started, if any, and runs its onHandleIntent directly on
        // the test thread; null means the fix started none and nothing is run.
        Intent prace = shadowOf(Host.app()).getNextStartedService();
        if (prace != null) {
            Robolectric.buildService(BlizkePredmetyIntentService.class, prace).create().get().onHandleIntent(prace);
        }
    }

    private static String text(View radek, int id) {
        return ((TextView) radek.findViewById(id)).getText().toString();
    }
}
