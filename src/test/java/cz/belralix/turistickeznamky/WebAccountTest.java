/*
 * Drives the web account through the screens: linking and unlinking from the drawer header and
 * LoginOfiWebActivity, synchro from that screen, and proofs of visit from the detail and list
 * screens. setUp loads the catalogue, starts a WebApiServer, points PREF_URL at it and collects
 * only type 1. It also reads that type's web country and item ids, which every web assertion uses.
 * Web calls run on their own threads, so each step waits with pockej, which idles Host and sleeps
 * until a condition holds or 15 s pass. propoj links the account and returns a fresh account
 * screen, which the synchro and proof tests start from.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import cz.belralix.turistickeznamky.activity.LoginOfiWebActivity;
import cz.belralix.turistickeznamky.activity.UpdateDataActivity;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import standin.DataServer;
import standin.WebApiServer;

/** The web account, the collection's sync and the proofs of visit, from the screens against the web's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {
    private static final String EMAIL = WebApiServer.TEST_EMAIL;

    private DataServer data;
    private WebApiServer web;
    private Context context;
    /**
     * Type 1's ids on the web, read once in setUp.
     */
    private int webCountry;
    private int webItem;

    @Before
    public void setUp() throws Exception {
        data = Host.loadCatalogue();
        web = WebApiServer.start(0);
        context = Host.app();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TZApiSynchroBase.PREF_URL, web.getUrl())
                .putString(context.getString(R.string.settings_typy_sbiram_key), "1")
                .commit();
        ZnamkyDB dbh = ZnamkyDB.getInstance(context);
        webCountry = dbh.getTypZnamky(1).getWebCountry();
        webItem = dbh.getTypZnamky(1).getWebItem();
        // Closed so the activities open the database themselves.
        dbh.closeDatabase();
    }

    @After
    public void tearDown() {
        data.stop();
        web.stop();
    }

    @Test
    public void linkingFromTheHeaderShowsTheAccountInItAndUnlinkingThereStays() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View header = ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(context.getString(R.string.neprihlaseny_uzivatel), ((TextView) header.findViewById(R.id.user)).getText().toString());

        // The header click starts LoginOfiWebActivity with ACTION_AUTHORIZE, and the test builds
        // that screen from the captured intent.
        header.findViewById(R.id.nav_header).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginOfiWebActivity.ACTION_AUTHORIZE, login.getIntExtra(LoginOfiWebActivity.INTENT_ACTION_START, 0));
        ActivityController<LoginOfiWebActivity> screen = Robolectric.buildActivity(LoginOfiWebActivity.class, login).setup();
        // Linking has finished once the unlink button is shown.
        pockej(() -> screen.get().findViewById(R.id.deauthorize).getVisibility() == View.VISIBLE);
        assertTrue(new TZApi(null, context).isAuthorized());

        // the header is filled when the home screen is created, as after the app's restart
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        header = ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(WebApiServer.TEST_NAME, ((TextView) header.findViewById(R.id.user)).getText().toString());
        assertEquals(EMAIL, ((TextView) header.findViewById(R.id.email)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.icon).getVisibility());

        // unlinking on that screen stays unlinked, also after the screen has had time to link again
        LoginOfiWebActivity linked = screen.get();
        // Confirming the unlink recreates the screen, so the wait ends when the controller holds a
        // new activity.
        linked.findViewById(R.id.deauthorize).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pockej(() -> screen.get() != linked);
        // The second wait only lets time pass while idling, so any delayed relink would have run
        // before the checks.
        long konec = System.currentTimeMillis() + 1000;
        pockej(() -> System.currentTimeMillis() > konec);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.authorize).getVisibility());
        assertEquals(context.getString(R.string.servis_zaloha_nepripojeno),
                ((TextView) screen.get().findViewById(R.id.text_info)).getText().toString());
        assertFalse(new TZApi(null, context).isAuthorized());
        assertEquals("", TZApi.getEmailPref(context));
        // The web side must be unlinked as well as the app.
        assertFalse(web.isLinked(EMAIL));
    }

    @Test
    public void synchroFromTheScreenBringsTheWebsCollectionAndRestarts() throws Exception {
        LoginOfiWebActivity login = propoj();
        // The web holds item 3 that the app does not have.
        web.addCollected(EMAIL, webCountry, webItem, 3, "z webu");

        login.findViewById(R.id.synchro).performClick();
        // The progress dialog shows while the synchro runs and closes when it ends.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        pockej(() -> !progress.isShowing());

        assertEquals(context.getString(R.string.synchro_tzcz_uspech), ShadowToast.getTextOfLatestToast());
        // On success the screen restarts the app through UpdateDataActivity.
        assertEquals(UpdateDataActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TZApi.getLastSynchroPref(context) > 0);
        ZnamkyDB dbh = ZnamkyDB.getInstance(context);
        // The collection was empty before the synchro, so the one record is the item brought from
        // the web.
        assertEquals(1, dbh.getPredmetTable(1).getPocetZaznamu(1));
        dbh.closeDatabase();
    }

    @Test
    public void proofFromTheDetailShowsInTheListAndOnTheWebAndGoesFromBoth() throws Exception {
        propoj();
        // Grants location, enables GPS and simulates a fix with the current time.
        poloha(50.7360, 15.7399);
        // Item id 101 of type 1; the proof it creates is for number 1, as the web's visits show.
        ZnamkaDetailActivity detail = Robolectric.buildActivity(ZnamkaDetailActivity.class,
                new Intent(context, ZnamkaDetailActivity.class).putExtra("itemId", 101L).putExtra("itemTypeId", 1)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_poridit_dukaz);
        // The wait ends on any toast; the next line checks that it reports success.
        pockej(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.poridit_dukaz_uspech), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bjzLayout).getVisibility());
        assertEquals(cisla(1), web.getVisits(EMAIL, webCountry, webItem));

        // visible() lays the list out, so radek can find the rows among the ListView's children.
        ZnamkySeznamActivity seznam = Robolectric.buildActivity(ZnamkySeznamActivity.class,
                new Intent(context, ZnamkySeznamActivity.class).putExtra("typId", 1)).setup().visible().get();
        assertEquals(View.VISIBLE, radek(seznam, 1).findViewById(R.id.ic_bjz).getVisibility());
        assertEquals(View.GONE, radek(seznam, 2).findViewById(R.id.ic_bjz).getVisibility());

        // the multi-select mode mails the chosen proofs with the account's name and e-mail
        kontextoveMenu(seznam, 1, R.string.context_hromadny_vyber);
        seznam.getWindow().getDecorView().findViewById(R.id.menu_bjz_sdilet).performClick();
        Intent mail = shadowOf(seznam).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("orders@shop.example", mail.getData().getSchemeSpecificPart());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(context.getString(R.string.bjz_mail_body_cislo, 1))
                && text.contains(WebApiServer.TEST_NAME + ", " + EMAIL));

        // The reset keeps the earlier success toast from ending the wait at once.
        ShadowToast.reset();
        kontextoveMenu(seznam, 1, R.string.bjz_smazat_dukaz);
        pockej(() -> ShadowToast.getTextOfLatestToast() != null);
        // Deleting from the context menu removes the proof on the web and hides the row's icon.
        assertEquals(context.getString(R.string.bjz_vymazat_uspech_web), ShadowToast.getTextOfLatestToast());
        assertEquals(cisla(), web.getVisits(EMAIL, webCountry, webItem));
        assertEquals(View.GONE, radek(seznam, 1).findViewById(R.id.ic_bjz).getVisibility());
    }

    @Test
    public void expiredAccountsSynchroListsTheTypeWithTheRefreshTokenMessage() throws Exception {
        LoginOfiWebActivity login = propoj();
        // With the refresh token refused, the synchro fails; the wait ends when another dialog
        // replaces the progress dialog.
        web.expireRefreshToken(EMAIL);

        login.findViewById(R.id.synchro).performClick();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        pockej(() -> ShadowDialog.getLatestDialog() != progress);

        // Each failed type is listed as its id, a dash and the message, here for type 1. No
        // restart follows.
        assertEquals("1-" + context.getString(R.string.synchro_tzcz_no_valid_refresh_token),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** links the account from the web account screen's button, and returns the screen */
    private LoginOfiWebActivity propoj() throws Exception {
        // The first screen does the linking. A second screen, built after the e-mail is stored,
        // starts in the linked state.
        LoginOfiWebActivity login = Robolectric.buildActivity(LoginOfiWebActivity.class).setup().get();
        login.findViewById(R.id.authorize).performClick();
        pockej(() -> !TZApi.getEmailPref(context).equals(""));
        return Robolectric.buildActivity(LoginOfiWebActivity.class).setup().get();
    }

    /** the phone is at the given place */
    private void poloha(double lat, double lng) {
        // The permission is granted to the whole application.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    private static View radek(ZnamkySeznamActivity seznam, int cislo) {
        ListView list = seznam.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SimpleViewPredmet && ((SimpleViewPredmet) item).getPredmet().getCislo() == cislo) {
                // Child index is the adapter position minus the first visible position, so only
                // rows on screen can be found.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + cislo);
    }

    /** long-presses the item's row and chooses the entry of its context menu */
    private void kontextoveMenu(ZnamkySeznamActivity seznam, int cislo, int polozka) {
        // The long press opens the context menu as an AlertDialog list, and its entry is found by
        // text.
        radek(seznam, cislo).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(context.getString(polozka))) {
                shadowOf(menu).performItemClick(i);
                // The idle lets the chosen action start before returning.
                Host.idle(100);
                return;
            }
        }
        throw new AssertionError("no menu entry " + context.getString(polozka));
    }

    /**
     * A TreeSet compares equal to the web's sets whatever the order; no arguments give an empty
     * set.
     */
    private static Set<Integer> cisla(Integer... cisla) {
        return new TreeSet<>(Arrays.asList(cisla));
    }

    /** runs the main looper until the condition holds: the web calls run on their own threads */
    private static void pockej(BooleanSupplier podminka) throws InterruptedException {
        // The deadline is 15 s. After the condition holds, a further idle of 100 runs the work
        // that follows it.
        long konec = System.currentTimeMillis() + 15000;
        while (!podminka.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < konec);
            Host.idle(10);
            Thread.sleep(10);
        }
        Host.idle(100);
    }
}
