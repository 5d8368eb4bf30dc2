/*
 * Merges each stamp type three ways: the app's tables, the web's answers, and the snapshot saved
 * at the last complete sync. synchro walks the types in order on one open database and runs
 * synchroSbirka, then synchroBjz, for each type. Each of those builds three maps keyed by item
 * number, walks the union of their keys, and either writes the app tables or collects web
 * requests. The snapshot is replaced only when every type succeeded, so after a failed run the
 * next run merges against the older snapshot again.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.db.TblBjzPosledniSynchro;
import cz.belralix.turistickeznamky.db.TblSbirka;
import cz.belralix.turistickeznamky.db.TblSbirkaPosledniSynchro;
import cz.belralix.turistickeznamky.exceptions.ChybaSpojeniException;
import cz.belralix.turistickeznamky.exceptions.TZApiNoValidRefreshTokenException;
import cz.belralix.turistickeznamky.exceptions.TZApiResponseErrorException;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

/**
 * Synchronizace sbírky (Sbirka) a důkazů o návštěvě (BylJsemZde) s webem. Co se od poslední
 * synchronizace (tabulky *PosledniSynchro) změnilo v aplikaci, jde na web, co se změnilo na webu,
 * jde do aplikace; po úspěšné synchronizaci všech typů se stav uloží jako nová poslední synchronizace.
 */
public class TZApiSynchro extends TZApiSynchroBase {

    /**
     * Volat mimo hlavní vlákno.
     *
     * @return jeden výsledek za každý typ, jehož synchronizace se nepovedla; prázdný seznam = úspěch
     */
    public static ArrayList<SynchroTZCZResult> synchro(Context context, ArrayList<TypZnamkyModel> typy, SynchroTZCZInterface listener) {
        ArrayList<SynchroTZCZResult> chyby = new ArrayList<>();
        // Read once for the whole run. Every item sent to the web is serialised with this e-mail,
        // which the web uses as the writer when it checks a visit's action hash.
        String email = TZApi.getEmailPref(context);

        listener.publishSynchroProgress(context.getString(R.string.synchro_tzcz_zahajuji));

        ZnamkyDB dbh = ZnamkyDB.getInstance(context);
        SQLiteDatabase db = dbh.getDatabase();

        // A failure in one type is recorded and the loop goes on with the next type. The
        // collection is merged first, so an exception there also skips that type's visits.
        for (TypZnamkyModel typ : typy) {
            listener.publishSynchroProgress(context.getString(R.string.synchro_tzcz_probiha, typ.getNazev()));
            try {
                synchroSbirka(context, db, typ, email);
                synchroBjz(context, db, typ, email);
            } catch (Exception e) {
                e.printStackTrace();
                chyby.add(new SynchroTZCZResult(getStatusCode(e), typ.getId(), e.getMessage()));
            }
        }

        // snímek poslední synchronizace platí pro všechny typy najednou, proto jen po úplném úspěchu
        if (chyby.isEmpty()) {
            // Copied from the app tables after the merge, so the snapshot holds what both sides
            // should now agree on.
            TblSbirka.duplicateDataToPosledniSynchro(db);
            TblBjz.duplicateDataToPosledniSynchro(db);
            getPrefs(context).edit().putLong(PREF_LAST_SYNCHRO, System.currentTimeMillis()).commit();
        }
        dbh.closeDatabase();

        return chyby;
    }

    private static Map<String, RequestItem> podleCisla(List<RequestItem> items) {
        // A later item with the same number replaces an earlier one.
        Map<String, RequestItem> map = new HashMap<>();
        for (RequestItem item : items) {
            map.put(item.getNo(), item);
        }
        return map;
    }

    /**
     * Liší-li se poznámka v aplikaci a na webu, platí ta, která se od poslední synchronizace
     * změnila; změnily-li se obě, ta novější.
     */
    private static boolean platiAplikace(RequestItem app, RequestItem web, RequestItem posledni) {
        // With no snapshot entry, both sides count as changed. Example: snapshot "A", app "B" and
        // web "A" give zmenaApp true and zmenaWeb false, so the app's comment wins.
        boolean zmenaApp = posledni == null || !app.getComment().equals(posledni.getComment());
        boolean zmenaWeb = posledni == null || !web.getComment().equals(posledni.getComment());
        if (zmenaApp && zmenaWeb) {
            // Compared in whole seconds because web dates carry no milliseconds. Example: app 5999
            // ms against web 5000 ms is 5 against 5, and a tie goes to the app.
            return app.getCommentDate() / 1000 >= web.getCommentDate() / 1000;
        }
        return zmenaApp;
    }

    private static String getDotaz(TypZnamkyModel typ) {
        return "?country=" + typ.getWebCountry() + "&type=" + typ.getWebItem();
    }

    /**
     * App-side changes are written during the loop, while additions and removals for the web go in
     * one POST after it. An exception from any call stops the rest of this type.
     */
    private static void synchroSbirka(Context context, SQLiteDatabase db, TypZnamkyModel typ, String email)
            throws TZApiNoValidRefreshTokenException, TZApiResponseErrorException, ChybaSpojeniException, JSONException {
        long typId = typ.getId();
        String country = String.valueOf(typ.getWebCountry());
        String webItem = String.valueOf(typ.getWebItem());

        Map<String, RequestItem> app = podleCisla(TblSbirka.getSbirkaProApi(db, typId, country, webItem));
        Map<String, RequestItem> posledni = podleCisla(TblSbirkaPosledniSynchro.getSbirkaProApi(db, typId, country, webItem));
        Map<String, RequestItem> web = new HashMap<>();
        JSONArray webItems = zavolejApi(context, "GET", "collection" + getDotaz(typ), null).getJSONArray("items");
        for (int i = 0; i < webItems.length(); i++) {
            JSONObject o = webItems.getJSONObject(i);
            // Entries in any other state are skipped, so on the web side only "ziskano" counts as
            // held.
            if (o.getString("state").equals("ziskano")) {
                String no = String.valueOf(o.getInt("no"));
                web.put(no, new RequestItem(no, country, webItem, o.optString("comment"),
                        Utils.datumCasNaLong(o.optString("comment_date"))));
            }
        }

        JSONArray pridat = new JSONArray();
        JSONArray odebrat = new JSONArray();
        // The union of all numbers is walked in string order. Example: app {1,2}, web {2,3},
        // snapshot {2,3}. Number 1 goes to the web as new, 2 has its comments compared, and 3 was
        // held before but is gone from the app, so the web is told to remove it.
        TreeSet<String> cisla = new TreeSet<>(app.keySet());
        cisla.addAll(web.keySet());
        cisla.addAll(posledni.keySet());
        for (String no : cisla) {
            RequestItem a = app.get(no);
            RequestItem w = web.get(no);
            RequestItem p = posledni.get(no);
            // An app or snapshot row in any state other than ZISKANO_VE_SBIRCE counts as not held.
            boolean veSbirce = a != null && a.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE;
            boolean vPosledni = p != null && p.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE;

            if (veSbirce && w == null) {
                if (vPosledni) {
                    // odebráno na webu
                    TblSbirka.removeItemApp(db, a, typId);
                } else {
                    pridat.put(new JSONObject(a.getJsonString(email)));
                }
            } else if (!veSbirce && w != null) {
                if (vPosledni) {
                    // odebráno v aplikaci
                    odebrat.put(new JSONObject(w.getJsonString(email)));
                } else if (a == null) {
                    TblSbirka.insertItem(db, w, typId);
                } else {
                    TblSbirka.setItemZiskanoApp(db, w, typId);
                }
            } else if (veSbirce && !a.getComment().equals(w.getComment())) {
                if (platiAplikace(a, w, p)) {
                    pridat.put(new JSONObject(a.getJsonString(email)));
                } else {
                    TblSbirka.updateItemApp(db, w, typId);
                }
            }
        }

        // Skipped when nothing changed, so a quiet type costs only the GET.
        if (pridat.length() > 0 || odebrat.length() > 0) {
            JSONObject body = new JSONObject();
            body.put("add", pridat);
            body.put("remove", odebrat);
            zavolejApi(context, "POST", "collection", body.toString());
        }
    }

    /**
     * Unlike the collection, any app row counts as present here. Each upload is its own POST to
     * visits, and only deletions are batched.
     */
    private static void synchroBjz(Context context, SQLiteDatabase db, TypZnamkyModel typ, String email)
            throws TZApiNoValidRefreshTokenException, TZApiResponseErrorException, ChybaSpojeniException, JSONException {
        long typId = typ.getId();
        String country = String.valueOf(typ.getWebCountry());
        String webItem = String.valueOf(typ.getWebItem());

        Map<String, RequestItem> app = podleCisla(TblBjz.getItemsProApi(db, typId, country, webItem));
        Map<String, RequestItem> posledni = podleCisla(TblBjzPosledniSynchro.getItemsProApi(db, typId, country, webItem));
        Map<String, RequestItem> web = new HashMap<>();
        JSONArray webItems = zavolejApi(context, "GET", "visits" + getDotaz(typ), null).getJSONArray("items");
        for (int i = 0; i < webItems.length(); i++) {
            JSONObject o = webItems.getJSONObject(i);
            String no = String.valueOf(o.getInt("no"));
            String lat = o.optString("lat");
            String lng = o.optString("lng");
            // Missing coordinates become "0", so the item still gets coordinates as text.
            web.put(no, new RequestItem(no, country, webItem,
                    lat.equals("") ? "0" : lat, lng.equals("") ? "0" : lng,
                    Utils.datumCasNaLong(o.optString("date")), o.optString("comment"),
                    Utils.datumCasNaLong(o.optString("comment_date"))));
        }

        JSONArray smazat = new JSONArray();
        TreeSet<String> cisla = new TreeSet<>(app.keySet());
        cisla.addAll(web.keySet());
        cisla.addAll(posledni.keySet());
        for (String no : cisla) {
            RequestItem a = app.get(no);
            RequestItem w = web.get(no);
            RequestItem p = posledni.get(no);

            if (a != null && w == null) {
                if (p != null) {
                    // smazáno na webu
                    TblBjz.removeItemApp(db, a, typId);
                } else {
                    zavolejApi(context, "POST", "visits", a.getJsonString(email));
                }
            } else if (a == null && w != null) {
                if (p != null) {
                    // smazáno v aplikaci
                    smazat.put(new JSONObject(w.getJsonString(email)));
                } else {
                    TblBjz.insertItem(db, w, typId);
                }
            } else if (a != null && !a.getComment().equals(w.getComment())) {
                if (platiAplikace(a, w, p)) {
                    zavolejApi(context, "POST", "visits", a.getJsonString(email));
                } else {
                    TblBjz.updateItemApp(db, w, typId);
                }
            }
        }

        if (smazat.length() > 0) {
            JSONObject body = new JSONObject();
            body.put("items", smazat);
            zavolejApi(context, "POST", "visits/delete", body.toString());
        }
    }
}
