// Stand-in for the official web's API (replaces the real web, which is out of reach here); the protocol is described at the top of cz.belralix.turistickeznamky.TZApi.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Keeps accounts (collections and proofs of visit per web country and type) and tokens in memory.
 * Signing in needs no password: auth/authorize yields tokens for the test account.
 */
public class WebApiServer {
    public static final String TEST_NAME = "Test Turista";
    public static final String TEST_EMAIL = "turista@web.example";

    private static final String ACTION_HASH_TEXT = "ZMobilniAplikace";
    private static final long ACCESS_TTL = 3600 * 1000L;
    private static final long REFRESH_TTL = 30 * 24 * 3600 * 1000L;

    private static class Account {
        final int id;
        final String name;
        final String email;
        final Map<String, TreeMap<Integer, JSONObject>> collection = new HashMap<>();
        final Map<String, TreeMap<Integer, JSONObject>> visits = new HashMap<>();

        Account(int id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private static class Token {
        final Account account;
        long expires;

        Token(Account account, long expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();

    private WebApiServer(int port) throws IOException {
        accounts.put(TEST_EMAIL, new Account(1, TEST_NAME, TEST_EMAIL));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    /**
     * @param port 0 = a free port
     */
    public static WebApiServer start(int port) throws IOException {
        WebApiServer webApiServer = new WebApiServer(port);
        webApiServer.server.start();
        return webApiServer;
    }

    public static void main(String[] args) throws IOException {
        WebApiServer webApiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(webApiServer.getUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * the address to store in the app's "tzapi_url" setting
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    // --- what a user does on the web, and what a test reads back ---

    public synchronized void addCollected(String email, int country, int type, int no, String comment) {
        JSONObject item = new JSONObject();
        try {
            item.put("no", no);
            item.put("state", "ziskano");
            item.put("date", now());
            item.put("comment", comment);
            item.put("comment_date", now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        list(accounts.get(email).collection, country, type).put(no, item);
    }

    public synchronized void removeCollected(String email, int country, int type, int no) {
        list(accounts.get(email).collection, country, type).remove(no);
    }

    public synchronized Set<Integer> getCollected(String email, int country, int type) {
        return new TreeSet<>(list(accounts.get(email).collection, country, type).keySet());
    }

    public synchronized Set<Integer> getVisits(String email, int country, int type) {
        return new TreeSet<>(list(accounts.get(email).visits, country, type).keySet());
    }

    /**
     * @return true while the account has a refresh token that the app can still use
     */
    public synchronized boolean isLinked(String email) {
        return refreshTokens.values().stream()
                .anyMatch(t -> t.account.email.equals(email) && t.expires >= System.currentTimeMillis());
    }

    /**
     * Ends the account's refresh tokens and the access tokens issued with them.
     */
    public synchronized void expireRefreshToken(String email) {
        for (Token token : refreshTokens.values()) {
            if (token.account.email.equals(email)) {
                token.expires = 0;
            }
        }
        for (Token token : accessTokens.values()) {
            if (token.account.email.equals(email)) {
                token.expires = 0;
            }
        }
    }

    // --- requests ---

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] data;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String request = exchange.getRequestMethod() + " " + path;
            Map<String, String> query = DataServer.parseQuery(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());

            if (request.startsWith("GET avatar/")) {
                contentType = "image/png";
                data = avatar();
            } else {
                data = answer(request, query, body, exchange.getRequestHeaders().getFirst("Authorization"))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            code = e.code;
            data = error(e.getMessage());
        } catch (JSONException | RuntimeException e) {
            code = 400;
            data = error("bad request: " + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private JSONObject answer(String request, Map<String, String> query, String body, String authorization)
            throws HttpError, JSONException {
        switch (request) {
            case "POST auth/authorize":
                return issueTokens(accounts.get(TEST_EMAIL));

            case "POST auth/token": {
                Token token = refreshTokens.remove(new JSONObject(body).getString("refresh_token"));
                if (token == null || token.expires < System.currentTimeMillis()) {
                    throw new HttpError(401, "invalid_grant");
                }
                return issueTokens(token.account);
            }
        }

        Account account = authorize(authorization);
        JSONObject answer = new JSONObject();
        switch (request) {
            case "POST auth/revoke":
                refreshTokens.values().removeIf(t -> t.account == account);
                accessTokens.values().removeIf(t -> t.account == account);
                return answer;

            case "GET user":
                answer.put("name", account.name);
                answer.put("email", account.email);
                answer.put("avatar", "avatar/" + account.id + ".png");
                return answer;

            case "GET collection":
                answer.put("items", new JSONArray(list(account.collection, query).values()));
                return answer;

            case "POST collection": {
                JSONObject changes = new JSONObject(body);
                JSONArray add = changes.optJSONArray("add");
                for (int i = 0; add != null && i < add.length(); i++) {
                    JSONObject item = add.getJSONObject(i);
                    TreeMap<Integer, JSONObject> list = list(account.collection, item);
                    JSONObject held = list.get(item.getInt("no"));
                    if (held == null) {
                        held = new JSONObject();
                        held.put("no", item.getInt("no"));
                        held.put("state", "ziskano");
                        held.put("date", item.optString("date", now()));
                        list.put(item.getInt("no"), held);
                    }
                    held.put("comment", item.optString("comment"));
                    held.put("comment_date", item.optString("comment_date"));
                }
                JSONArray remove = changes.optJSONArray("remove");
                for (int i = 0; remove != null && i < remove.length(); i++) {
                    JSONObject item = remove.getJSONObject(i);
                    list(account.collection, item).remove(item.getInt("no"));
                }
                int count = 0;
                for (TreeMap<Integer, JSONObject> list : account.collection.values()) {
                    count += list.size();
                }
                answer.put("count", count);
                return answer;
            }

            case "GET visits":
                answer.put("items", new JSONArray(list(account.visits, query).values()));
                return answer;

            case "POST visits": {
                JSONObject item = new JSONObject(body);
                checkActionHash(item, account);
                JSONObject visit = new JSONObject();
                visit.put("no", item.getInt("no"));
                visit.put("lat", item.optString("lat"));
                visit.put("lng", item.optString("lng"));
                visit.put("date", item.optString("date", now()));
                visit.put("comment", item.optString("comment"));
                visit.put("comment_date", item.optString("comment_date"));
                list(account.visits, item).put(item.getInt("no"), visit);
                answer.put("no", visit.getInt("no"));
                answer.put("date", visit.getString("date"));
                return answer;
            }

            case "POST visits/delete": {
                JSONArray items = new JSONObject(body).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    checkActionHash(items.getJSONObject(i), account);
                }
                int deleted = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (list(account.visits, item).remove(item.getInt("no")) != null) {
                        deleted++;
                    }
                }
                answer.put("deleted", deleted);
                return answer;
            }
        }
        throw new HttpError(404, "unknown request " + request);
    }

    private JSONObject issueTokens(Account account) throws JSONException {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Token(account, now + ACCESS_TTL));
        refreshTokens.put(refresh, new Token(account, now + REFRESH_TTL));
        JSONObject answer = new JSONObject();
        answer.put("access_token", access);
        answer.put("refresh_token", refresh);
        answer.put("expires_in", ACCESS_TTL / 1000);
        return answer;
    }

    private Account authorize(String authorization) throws HttpError {
        Token token = authorization != null && authorization.startsWith("Bearer ")
                ? accessTokens.get(authorization.substring("Bearer ".length())) : null;
        if (token == null || token.expires < System.currentTimeMillis()) {
            throw new HttpError(401, "invalid_token");
        }
        return token.account;
    }

    /**
     * md5(md5(no + country + type + writer + lat + lng + text + UTC day ddMMyyyy)), the writer being
     * the account's e-mail and a missing coordinate "0"
     */
    private static void checkActionHash(JSONObject item, Account account) throws HttpError, JSONException {
        String lat = item.optString("lat");
        String lng = item.optString("lng");
        SimpleDateFormat day = new SimpleDateFormat("ddMMyyyy", Locale.ROOT);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expected = md5(md5(item.get("no").toString() + item.get("country") + item.get("type") + account.email
                + (lat.equals("") ? "0" : lat) + (lng.equals("") ? "0" : lng) + ACTION_HASH_TEXT + day.format(new Date())));
        if (!expected.equals(item.optString("action_hash"))) {
            throw new HttpError(403, "invalid action_hash");
        }
    }

    private static TreeMap<Integer, JSONObject> list(Map<String, TreeMap<Integer, JSONObject>> lists, int country, int type) {
        return lists.computeIfAbsent(country + "/" + type, k -> new TreeMap<>());
    }

    private static TreeMap<Integer, JSONObject> list(Map<String, TreeMap<Integer, JSONObject>> lists, JSONObject item)
            throws JSONException {
        return list(lists, item.getInt("country"), item.getInt("type"));
    }

    private static TreeMap<Integer, JSONObject> list(Map<String, TreeMap<Integer, JSONObject>> lists, Map<String, String> query) {
        return list(lists, Integer.parseInt(query.get("country")), Integer.parseInt(query.get("type")));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static byte[] error(String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] avatar() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.fillOval(12, 6, 24, 24);
        g.fillRect(8, 32, 32, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String md5(String in) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
