/*
 * Sends HTTP requests to the web's API and keeps the sign-in tokens in the default shared
 * preferences. zavolejApi handles signed-in calls: getAccessToken supplies a token, refreshing the
 * pair through auth/token when needed. posliPozadavek sends the request, and zpracujOdpoved turns
 * the answer into JSON or an exception. getStatusCode maps those exceptions onto the codes that
 * callers report.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cz.belralix.turistickeznamky.exceptions.ChybaSpojeniException;
import cz.belralix.turistickeznamky.exceptions.TZApiNoValidRefreshTokenException;
import cz.belralix.turistickeznamky.exceptions.TZApiResponseErrorException;

/**
 * Requests to the web's API and the tokens they need, shared by TZApi and TZApiSynchro. The
 * protocol is described at the top of TZApi.
 */
public class TZApiSynchroBase {

    public static final String PREF_URL = "tzapi_url";
    public static final String DEFAULT_URL = "https://web.example/api/";

    static final String PREF_ACCESS_TOKEN = "tzapi_access_token";
    static final String PREF_ACCESS_EXPIRES = "tzapi_access_expires";
    static final String PREF_REFRESH_TOKEN = "tzapi_refresh_token";
    static final String PREF_USER = "tzapi_user";
    static final String PREF_EMAIL = "tzapi_email";
    static final String PREF_LAST_SYNCHRO = "tzapi_last_synchro";

    /**
     * Values returned by getStatusCode; 1 is the fallback for any exception not matched there.
     */
    static final int STATUS_CHYBA_KOMUNIKACE = 1;
    static final int STATUS_NO_VALID_REFRESH_TOKEN = 2;
    static final int STATUS_RESPONSE_ERROR = 3;
    static final int STATUS_CHYBA_SPOJENI = 4;

    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 20000;

    /**
     * Výsledek synchronizace jednoho typu, který se nepovedl
     */
    public static class SynchroTZCZResult {
        private final int statusCode;
        private final long typId;
        private final String errorMessage;

        public SynchroTZCZResult(int statusCode, long typId, String errorMessage) {
            this.statusCode = statusCode;
            this.typId = typId;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * 1 chyba komunikace s webem, 2 žádný platný refresh token, 3 chyba v odpovědi, 4 chyba spojení
         */
        public int getStatusCode() {
            return statusCode;
        }

        public long getTypId() {
            return typId;
        }
    }

    public interface SynchroTZCZInterface {
        void publishSynchroProgress(String progress);
    }

    /**
     * Status code and body text of one answer, kept raw so zavolejApi can decide whether a 401
     * needs a retry.
     */
    private static class Odpoved {
        private final int kod;
        private final String telo;

        private Odpoved(int kod, String telo) {
            this.kod = kod;
            this.telo = telo;
        }
    }

    static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static String getApiUrl(Context context) {
        String url = getPrefs(context).getString(PREF_URL, DEFAULT_URL);
        // A trailing slash is added so relative paths join under the API address, e.g. a setting
        // ending in "/api" and the path "user" give "/api/user".
        return url.endsWith("/") ? url : url + "/";
    }

    static String getRefreshToken(Context context) {
        return getPrefs(context).getString(PREF_REFRESH_TOKEN, "");
    }

    /**
     * stavový kód SynchroTZCZResult pro výjimku
     */
    static int getStatusCode(Exception e) {
        if (e instanceof TZApiNoValidRefreshTokenException) {
            return STATUS_NO_VALID_REFRESH_TOKEN;
        } else if (e instanceof TZApiResponseErrorException) {
            return STATUS_RESPONSE_ERROR;
        } else if (e instanceof ChybaSpojeniException) {
            return STATUS_CHYBA_SPOJENI;
        }
        // JSONException and any other unmatched exception end up here.
        return STATUS_CHYBA_KOMUNIKACE;
    }

    static void ulozTokeny(Context context, JSONObject tokeny) throws JSONException {
        // Expiry is stored as an absolute time. Example: expires_in 3600 received at time t is
        // saved as t + 3,600,000 ms.
        getPrefs(context).edit()
                .putString(PREF_ACCESS_TOKEN, tokeny.getString("access_token"))
                .putString(PREF_REFRESH_TOKEN, tokeny.getString("refresh_token"))
                .putLong(PREF_ACCESS_EXPIRES, System.currentTimeMillis() + tokeny.getLong("expires_in") * 1000)
                .commit();
    }

    /**
     * Požadavek bez přihlášení (autorizace, obnova tokenu)
     */
    static JSONObject zavolejApiBezTokenu(Context context, String method, String path, String body)
            throws TZApiResponseErrorException, ChybaSpojeniException, JSONException {
        // No token is sent, so a 401 is not retried here and becomes TZApiResponseErrorException.
        return zpracujOdpoved(posliPozadavek(getApiUrl(context) + path, method, body, null));
    }

    /**
     * Požadavek s access tokenem; neplatný access token se jednou obnoví refresh tokenem
     */
    static JSONObject zavolejApi(Context context, String method, String path, String body)
            throws TZApiNoValidRefreshTokenException, TZApiResponseErrorException, ChybaSpojeniException, JSONException {
        // The first try uses the stored token unless it has expired. A 401 forces one refresh and
        // one retry with the same method and body, and a second 401 ends the call.
        String url = getApiUrl(context) + path;
        Odpoved odpoved = posliPozadavek(url, method, body, getAccessToken(context, false));
        if (odpoved.kod == HttpURLConnection.HTTP_UNAUTHORIZED) {
            odpoved = posliPozadavek(url, method, body, getAccessToken(context, true));
            if (odpoved.kod == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new TZApiNoValidRefreshTokenException(getChyba(odpoved));
            }
        }
        return zpracujOdpoved(odpoved);
    }

    /**
     * Synchronized so only one thread at a time reads and replaces the token pair. A refresh ends
     * the old refresh token, so a waiting thread then reads the new one from the preferences.
     */
    private static synchronized String getAccessToken(Context context, boolean obnovit)
            throws TZApiNoValidRefreshTokenException, TZApiResponseErrorException, ChybaSpojeniException, JSONException {
        SharedPreferences prefs = getPrefs(context);
        String accessToken = prefs.getString(PREF_ACCESS_TOKEN, "");
        // Reused only if not forced, present, and not past its expiry; a missing expiry reads as 0
        // and forces a refresh.
        if (!obnovit && !accessToken.equals("") && System.currentTimeMillis() < prefs.getLong(PREF_ACCESS_EXPIRES, 0)) {
            return accessToken;
        }

        String refreshToken = getRefreshToken(context);
        if (refreshToken.equals("")) {
            throw new TZApiNoValidRefreshTokenException("no refresh token");
        }
        JSONObject body = new JSONObject();
        body.put("refresh_token", refreshToken);
        Odpoved odpoved = posliPozadavek(getApiUrl(context) + "auth/token", "POST", body.toString(), null);
        // Here 400 also means the refresh token is no longer accepted, while on other calls a 400
        // becomes a response error.
        if (odpoved.kod == HttpURLConnection.HTTP_UNAUTHORIZED || odpoved.kod == HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new TZApiNoValidRefreshTokenException(getChyba(odpoved));
        }
        JSONObject tokeny = zpracujOdpoved(odpoved);
        ulozTokeny(context, tokeny);
        return tokeny.getString("access_token");
    }

    /**
     * Falls back to the status, e.g. "HTTP 401", when the body is not JSON or has no "error"
     * field.
     */
    private static String getChyba(Odpoved odpoved) {
        try {
            return new JSONObject(odpoved.telo).getString("error");
        } catch (JSONException e) {
            return "HTTP " + odpoved.kod;
        }
    }

    /**
     * 2xx vrátí JSON odpovědi, jinak TZApiResponseErrorException se zprávou webu; odpověď, která
     * není JSON, skončí JSONException
     */
    private static JSONObject zpracujOdpoved(Odpoved odpoved) throws TZApiResponseErrorException, JSONException {
        if (odpoved.kod >= 200 && odpoved.kod < 300) {
            // An empty 2xx body, as an answer without content gives, reads as an empty object.
            return odpoved.telo.equals("") ? new JSONObject() : new JSONObject(odpoved.telo);
        }
        // An error body that is not JSON or lacks "error" throws JSONException instead, which
        // getStatusCode reports as code 1.
        throw new TZApiResponseErrorException(new JSONObject(odpoved.telo).getString("error"));
    }

    private static Odpoved posliPozadavek(String url, String method, String body, String accessToken) throws ChybaSpojeniException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            // Output is switched on only when there is a body; a GET passes null and sends
            // nothing.
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(data);
                }
            }
            int kod = connection.getResponseCode();
            // From 400 up the body is read from the error stream, which may be null and then
            // leaves the body empty.
            InputStream is = kod < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream telo = new ByteArrayOutputStream();
            if (is != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) > 0) {
                    telo.write(buffer, 0, n);
                }
                is.close();
            }
            return new Odpoved(kod, telo.toString("UTF-8"));
        } catch (IOException e) {
            // Any I/O failure, timeouts included, becomes ChybaSpojeniException. String.valueOf
            // turns a missing message into the text "null".
            throw new ChybaSpojeniException(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                // The connection is released whether the request succeeded or threw.
                connection.disconnect();
            }
        }
    }
}
