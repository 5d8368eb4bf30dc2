package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.List;

import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.db.TblBjzPosledniSynchro;
import cz.belralix.turistickeznamky.db.TblSbirkaPosledniSynchro;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;
import cz.belralix.turistickeznamky.utils.FileUtils;

/**
 * Link to the user's account on the official web: sign-in, proofs of visit ("byl jsem zde");
 * TZApiSynchro syncs the collection.
 *
 * Protocol. The API address is the setting "tzapi_url" (default TZApiSynchroBase.DEFAULT_URL);
 * paths below are relative to it. Bodies are JSON in UTF-8. Requests marked [T] carry
 * "Authorization: Bearer <access_token>"; an unknown or expired token gets 401. Any other error is
 * a 4xx/5xx answer with the body {"error": "message"}.
 *
 *   POST auth/authorize      {"client": "app"}
 *                            -> {"access_token", "refresh_token", "expires_in" (seconds)}
 *   POST auth/token          {"refresh_token"} -> a new pair as above, the old refresh token ends;
 *                            an unknown or expired refresh token -> 401
 *   POST auth/revoke     [T] {"refresh_token"} -> {}, the account's tokens end
 *   GET  user            [T] -> {"name", "email", "avatar"}, avatar = address of a PNG image,
 *                            relative to the API address
 *   GET  collection?country=<WebCountryId>&type=<WebItem>  [T]
 *                            -> {"items": [{"no", "state": "ziskano", "date", "comment", "comment_date"}]}
 *   POST collection      [T] {"add": [item...], "remove": [item...]} -> {"count": items held};
 *                            add stores the item as "ziskano" or overwrites its comment
 *   GET  visits?country=<WebCountryId>&type=<WebItem>  [T]
 *                            -> {"items": [{"no", "lat", "lng", "date", "comment", "comment_date"}]}
 *   POST visits          [T] item -> {"no", "date"}: records (or overwrites) a proof of visit
 *   POST visits/delete   [T] {"items": [item...]} -> {"deleted": count}
 *
 * An item is RequestItem.getJsonString(account e-mail): {"no", "country", "type", "action_hash",
 * "lat", "lng", "date", "comment", "comment_date"}, dates "yyyy-MM-dd HH:mm:ss". On visits the web
 * recomputes the action hash as RequestItem.getActionHash does, with the account's e-mail as the
 * writer, and refuses a mismatch with 403.
 */
public class TZApi extends TZApiSynchroBase {
    private static final String AVATAR_FILE = "tzapi_avatar.png";

    private final BaseSimpleActivity activity;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TZApi(BaseSimpleActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * @return soubor s obrázkem účtu, null když není uložen
     */
    public static File getAvatarFile(Context context) {
        File file = new File(context.getFilesDir(), AVATAR_FILE);
        return file.exists() ? file : null;
    }

    public static String getEmailPref(Context context) {
        return getPrefs(context).getString(PREF_EMAIL, "");
    }

    /**
     * @return čas poslední úspěšné synchronizace v ms, 0 když žádná nebyla
     */
    public static long getLastSynchroPref(Context context) {
        return getPrefs(context).getLong(PREF_LAST_SYNCHRO, 0);
    }

    public static String getUserPref(Context context) {
        return getPrefs(context).getString(PREF_USER, "");
    }

    /**
     * Propojí aplikaci s účtem na webu. Nový účet začíná bez snímku poslední synchronizace, takže
     * první synchronizace obě strany jen sloučí.
     */
    public void authorizeApp() {
        if (isAuthorized()) {
            return;
        }
        new Thread(() -> {
            String chyba = null;
            try {
                JSONObject body = new JSONObject();
                body.put("client", "app");
                ulozTokeny(context, zavolejApiBezTokenu(context, "POST", "auth/authorize", body.toString()));

                JSONObject user = zavolejApi(context, "GET", "user", null);
                FileUtils.saveFileFromUrl(new File(context.getFilesDir(), AVATAR_FILE),
                        new URL(new URL(getApiUrl(context)), user.getString("avatar")).toString());

                ZnamkyDB dbh = ZnamkyDB.getInstance(context);
                SQLiteDatabase db = dbh.getDatabase();
                db.delete(TblSbirkaPosledniSynchro.TBL_NAME, null, null);
                db.delete(TblBjzPosledniSynchro.TBL_NAME, null, null);
                dbh.closeDatabase();

                getPrefs(context).edit()
                        .putString(PREF_USER, user.getString("name"))
                        .putString(PREF_EMAIL, user.getString("email"))
                        .remove(PREF_LAST_SYNCHRO)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
                smazPrihlaseni();
                chyba = getChybaText(e);
            }
            final String zprava = chyba;
            handler.post(() -> {
                if (zprava != null) {
                    Toast.makeText(context, zprava, Toast.LENGTH_LONG).show();
                } else if (activity != null) {
                    activity.recreate();
                }
            });
        }).start();
    }

    /**
     * Ukončí propojení na webu a smaže tokeny i údaje účtu; údaje se smažou, i když web
     * neodpoví.
     */
    public void deauthorizeApp() {
        if (!isAuthorized()) {
            return;
        }
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("refresh_token", getRefreshToken(context));
                zavolejApi(context, "POST", "auth/revoke", body.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            smazPrihlaseni();
            handler.post(() -> {
                if (activity != null) {
                    activity.recreate();
                }
            });
        }).start();
    }

    public boolean isAuthorized() {
        return !getRefreshToken(context).equals("");
    }

    /**
     * Smaže důkazy o návštěvě na webu (je-li aplikace propojena) a v aplikaci.
     */
    public void smazDukazyONavsteve(long typId, List<RequestItem> items, Runnable callback) {
        new Thread(() -> {
            String zprava;
            try {
                boolean naWebu = isAuthorized();
                if (naWebu) {
                    JSONArray seznam = new JSONArray();
                    for (RequestItem item : items) {
                        if (item != null) {
                            seznam.put(new JSONObject(item.getJsonString(getEmailPref(context))));
                        }
                    }
                    JSONObject body = new JSONObject();
                    body.put("items", seznam);
                    zavolejApi(context, "POST", "visits/delete", body.toString());
                }

                boolean smazano = true;
                ZnamkyDB dbh = ZnamkyDB.getInstance(context);
                SQLiteDatabase db = dbh.getDatabase();
                for (RequestItem item : items) {
                    if (item != null) {
                        smazano &= TblBjz.removeItemApp(db, item, typId);
                    }
                }
                dbh.closeDatabase();

                zprava = context.getString(!smazano ? R.string.bjz_vymazat_neuspech
                        : naWebu ? R.string.bjz_vymazat_uspech_web : R.string.bjz_vymazat_uspech);
            } catch (Exception e) {
                e.printStackTrace();
                zprava = getChybaText(e);
            }
            ukonci(zprava, callback);
        }).start();
    }

    /**
     * Zaznamená důkaz o návštěvě s aktuální polohou na webu a v aplikaci.
     */
    public void vytvorDukazONavsteve(TypZnamkyModel typ, PredmetModel predmet, Runnable callback) {
        if (!isAuthorized()) {
            Toast.makeText(context, R.string.servis_zaloha_nepripojeno, Toast.LENGTH_LONG).show();
            return;
        }
        Location poloha = activity == null ? null : activity.getLocation();
        if (poloha == null) {
            Toast.makeText(context, R.string.poridit_dukaz_chybi_poloha, Toast.LENGTH_LONG).show();
            return;
        }

        RequestItem item = new RequestItem(String.valueOf(predmet.getCislo()),
                String.valueOf(typ.getWebCountry()), String.valueOf(typ.getWebItem()),
                String.valueOf(poloha.getLatitude()), String.valueOf(poloha.getLongitude()),
                System.currentTimeMillis(), "", 0);
        new Thread(() -> {
            String zprava;
            try {
                zavolejApi(context, "POST", "visits", item.getJsonString(getEmailPref(context)));

                ZnamkyDB dbh = ZnamkyDB.getInstance(context);
                long id = TblBjz.insertItem(dbh.getDatabase(), item, typ.getId());
                dbh.closeDatabase();

                zprava = context.getString(id >= 0 ? R.string.poridit_dukaz_uspech : R.string.poridit_dukaz_ulozen_neuspech);
            } catch (Exception e) {
                e.printStackTrace();
                zprava = getChybaText(e);
            }
            ukonci(zprava, callback);
        }).start();
    }

    private String getChybaText(Exception e) {
        switch (getStatusCode(e)) {
            case STATUS_NO_VALID_REFRESH_TOKEN:
                return context.getString(R.string.synchro_tzcz_no_valid_refresh_token);
            case STATUS_RESPONSE_ERROR:
                return context.getString(R.string.synchro_tzcz_response_error, e.getMessage());
            case STATUS_CHYBA_SPOJENI:
                return context.getString(R.string.synchro_tzcz_chyba_spojeni);
            default:
                return context.getString(R.string.synchro_tzcz_chyba_komunikace_web);
        }
    }

    private void smazPrihlaseni() {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(PREF_ACCESS_TOKEN)
                .remove(PREF_ACCESS_EXPIRES)
                .remove(PREF_REFRESH_TOKEN)
                .remove(PREF_USER)
                .remove(PREF_EMAIL)
                .remove(PREF_LAST_SYNCHRO)
                .commit();
        FileUtils.deleteFile(new File(context.getFilesDir(), AVATAR_FILE));
    }

    private void ukonci(String zprava, Runnable callback) {
        handler.post(() -> {
            Toast.makeText(context, zprava, Toast.LENGTH_LONG).show();
            callback.run();
        });
    }
}
