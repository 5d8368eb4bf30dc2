/*
 * Exercises TZApi and TZApiSynchro against a WebApiServer started for each test. setUp resets
 * Host, points PREF_URL at the server, collects only the classic Czech type and empties the four
 * collection and proof tables. It then authorises the app and waits until the account's e-mail is
 * stored. TZApi works on its own thread, so the tests wait with pockej, which runs the main looper
 * until a flag or preference changes. A synchro returns one result per failed type, so an empty
 * list means success.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.db.TblBjzPosledniSynchro;
import cz.belralix.turistickeznamky.db.TblSbirka;
import cz.belralix.turistickeznamky.db.TblSbirkaPosledniSynchro;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.exceptions.TZApiResponseErrorException;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import standin.WebApiServer;

/** TZApi and TZApiSynchro against the stand-in of the web's API. */
@RunWith(RobolectricTestRunner.class)
public class TZApiTest {
    /**
     * The only type collected; its id is also written, as a string, into the collected-types
     * setting.
     */
    private static final int TYP = TblTypZnamky.KLASICKA_CZ_ID;
    private static final String EMAIL = WebApiServer.TEST_EMAIL;

    private WebApiServer web;
    private Context context;
    private ZnamkyDB dbh;
    private SQLiteDatabase db;
    private TypZnamkyModel typ;

    /** a screen whose location is fixed */
    public static class PolohaActivity extends BaseSimpleActivity {
        public PolohaActivity() {
            super(new ActivityConfig());
        }

        @Override
        protected void onLocationUpdate() {
        }

        @Override
        protected Location getLocation() {
            // The same coordinates are given to the item in proofOfVisitReachesWebAndTable.
            Location location = new Location("test");
            location.setLatitude(50.0875);
            location.setLongitude(14.4213);
            return location;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        web = WebApiServer.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(TZApiSynchroBase.PREF_URL, web.getUrl())
                .putString(context.getString(R.string.settings_typy_sbiram_key), String.valueOf(TYP))
                .commit();

        dbh = ZnamkyDB.getInstance(context);
        db = dbh.getDatabase();
        // Emptying the collection, last-synchro and proof tables keeps rows left by earlier tests
        // out of the sets compared.
        for (String tabulka : new String[]{TblSbirka.TBL_NAME, TblSbirkaPosledniSynchro.TBL_NAME,
                TblBjz.TBL_NAME, TblBjzPosledniSynchro.TBL_NAME}) {
            db.delete(tabulka, null, null);
        }
        typ = dbh.getTypZnamky(TYP);

        // authorizeApp finishes asynchronously. The wait ends once the e-mail preference is set,
        // after which name, e-mail, avatar and authorisation are checked.
        new TZApi(null, context).authorizeApp();
        pockej(() -> !TZApi.getEmailPref(context).equals(""));
        assertEquals(WebApiServer.TEST_NAME, TZApi.getUserPref(context));
        assertEquals(EMAIL, TZApi.getEmailPref(context));
        assertNotNull(TZApi.getAvatarFile(context));
        assertTrue(new TZApi(null, context).isAuthorized());
    }

    @After
    public void tearDown() {
        // The database is closed before the server is stopped.
        dbh.closeDatabase();
        web.stop();
    }

    @Test
    public void synchroMergesBothWaysAndCarriesRemovals() {
        // The app has 1 and 2, with 5 only planned; the web has 3, 4 and 5. After the synchro both
        // sides hold 1 to 5, so planned item 5 becomes collected because the web has it.
        vlozDoSbirky(1, PredmetBaseModel.ZISKANO_VE_SBIRCE);
        vlozDoSbirky(2, PredmetBaseModel.ZISKANO_VE_SBIRCE);
        vlozDoSbirky(5, PredmetBaseModel.NEZISKANO_V_PLANU);
        web.addCollected(EMAIL, typ.getWebCountry(), typ.getWebItem(), 3, "z webu");
        web.addCollected(EMAIL, typ.getWebCountry(), typ.getWebItem(), 4, "");
        web.addCollected(EMAIL, typ.getWebCountry(), typ.getWebItem(), 5, "");

        assertEquals(0, synchro().size());
        assertEquals(cisla(1, 2, 3, 4, 5), getSbirkaApp());
        assertEquals(cisla(1, 2, 3, 4, 5), web.getCollected(EMAIL, typ.getWebCountry(), typ.getWebItem()));
        assertTrue(TZApi.getLastSynchroPref(context) > 0);

        // After removing 2 in the app and 4 on the web, the next synchro deletes them on the other
        // side instead of copying them back, leaving 1, 3 and 5.
        TblSbirka.removeItemApp(db, new RequestItem("2", "", ""), TYP);
        web.removeCollected(EMAIL, typ.getWebCountry(), typ.getWebItem(), 4);

        assertEquals(0, synchro().size());
        assertEquals(cisla(1, 3, 5), getSbirkaApp());
        assertEquals(cisla(1, 3, 5), web.getCollected(EMAIL, typ.getWebCountry(), typ.getWebItem()));
    }

    @Test
    public void refusedRefreshTokenGivesNoValidRefreshTokenStatus() {
        // A refused refresh token gives one result for the type, with the token status and the
        // server's "invalid_grant" message.
        web.expireRefreshToken(EMAIL);

        ArrayList<TZApiSynchroBase.SynchroTZCZResult> chyby = synchro();
        assertEquals(1, chyby.size());
        assertEquals(TZApiSynchroBase.STATUS_NO_VALID_REFRESH_TOKEN, chyby.get(0).getStatusCode());
        assertEquals(TYP, chyby.get(0).getTypId());
        assertEquals("invalid_grant", chyby.get(0).getErrorMessage());
    }

    @Test
    public void proofOfVisitReachesWebAndTable() throws Exception {
        TZApi api = new TZApi(new PolohaActivity(), context);
        // Item number 7, not collected, placed at PolohaActivity's fixed location.
        PredmetModel predmet = new PredmetModel(1, TYP, 0, 7, "Sedm", PredmetBaseModel.NEZISKANO, 0, "", 0, 0,
                false, false, 50.0875, 14.4213, "", "", "", 0, "", "", "", "");

        AtomicBoolean hotovo = new AtomicBoolean();
        // The callback sets the flag once the proof is stored, and pockej waits for it.
        api.vytvorDukazONavsteve(typ, predmet, () -> hotovo.set(true));
        pockej(hotovo::get);
        assertEquals(cisla(7), web.getVisits(EMAIL, typ.getWebCountry(), typ.getWebItem()));
        assertNotNull(TblBjz.getItem(db, TYP, 7));

        // the web refuses a proof whose action hash does not match
        RequestItem item = TblBjz.getItemProApi(db, TYP, 7);
        // The proof's JSON is rebuilt for a different e-mail, so its action hash no longer
        // matches. zavolejApi throws with the server's message.
        JSONObject spatny = new JSONObject(item.getJsonString("jiny@web.example"));
        try {
            TZApiSynchroBase.zavolejApi(context, "POST", "visits", spatny.toString());
            fail();
        } catch (TZApiResponseErrorException e) {
            assertEquals("invalid action_hash", e.getMessage());
        }

        hotovo.set(false);
        // Deleting the proof removes it from the web and from the table, and the callback then
        // sets the flag again.
        api.smazDukazyONavsteve(TYP, Collections.singletonList(item), () -> hotovo.set(true));
        pockej(hotovo::get);
        assertEquals(cisla(), web.getVisits(EMAIL, typ.getWebCountry(), typ.getWebItem()));
        assertNull(TblBjz.getItem(db, TYP, 7));
    }

    private ArrayList<TZApiSynchroBase.SynchroTZCZResult> synchro() {
        // Synchronises every collected type and ignores the progress reports.
        return TZApiSynchro.synchro(context, dbh.getTypyZnamkySbiram(), progress -> { });
    }

    private void vlozDoSbirky(int cislo, int ziskano) {
        // Inserts item cislo of type TYP with the given state, time 0 and empty texts.
        TblSbirka.insertItem(db, new SbirkaItem(0, cislo, TYP, ziskano, 0, "", 0, 0, ""));
    }

    private Set<Integer> getSbirkaApp() {
        Set<Integer> cisla = new TreeSet<>();
        for (SbirkaItem item : TblSbirka.getSbirkaItems(db, TYP)) {
            // Only items in the collection are counted, so a planned item is left out.
            if (item.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
                cisla.add(item.getCislo());
            }
        }
        return cisla;
    }

    private static Set<Integer> cisla(Integer... cisla) {
        // A TreeSet compares equal to any Set with the same numbers, whatever the order. With no
        // arguments it is empty.
        return new TreeSet<>(Arrays.asList(cisla));
    }

    /** runs the main looper until the condition holds: TZApi works on its own thread */
    private static void pockej(BooleanSupplier podminka) {
        // The deadline is 15 s, after which the assertion fails with "timed out".
        long konec = System.currentTimeMillis() + 15000;
        while (!podminka.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < konec);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the callbacks posted after the condition first held.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
