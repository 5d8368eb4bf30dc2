// Stand-in for the Google Drive v2 API (replaces www.googleapis.com for DriveAppdataHelper, whose address is the setting "drive_url"): the app's appdata folder, kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Each bearer token (the sign-in stand-in gives one per account) has its own appdata folder.
 * GET /drive/v2/files?q=Q lists the files matching Q, terms joined by " and ": title contains 'X',
 * title = 'X', 'appdata' in parents. GET /drive/v2/files/ID gives a file, with alt=media its
 * content (the file's downloadUrl); DELETE removes it. POST /upload/drive/v2/files (insert) and
 * PUT /upload/drive/v2/files/ID (update) take the metadata, with uploadType=resumable answer the
 * session address in Location, and the PUT of the content there stores the file.
 */
public class DriveServer {
    private static final String FILES_PATH = "/drive/v2/files";
    private static final String UPLOAD_PATH = "/upload/drive/v2/files";
    private static final String APPDATA = "appdata";
    private static final Pattern TERM = Pattern.compile(
            "title contains '(.*)'|title = '(.*)'|'(.*)' in parents");

    private static class Soubor {
        String id;
        String title;
        String description;
        String mimeType;
        List<String> parents = new ArrayList<>();
        byte[] content = new byte[0];
        long modified;
    }

    private final HttpServer server;
    private final Map<String, Map<String, Soubor>> folders = new HashMap<>();
    private final Map<String, Soubor> uploads = new HashMap<>();
    private int lastId;

    private DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(FILES_PATH, this::handleFiles);
        server.createContext(UPLOAD_PATH, this::handleUpload);
    }

    /**
     * @param port 0 = a free port
     */
    public static DriveServer start(int port) throws IOException {
        DriveServer driveServer = new DriveServer(port);
        driveServer.server.start();
        return driveServer;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getRootUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * the address to store in the app's "drive_url" setting
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The titles and contents of the files kept for all accounts.
     */
    public synchronized Map<String, String> getFiles() {
        Map<String, String> files = new LinkedHashMap<>();
        for (Map<String, Soubor> folder : folders.values()) {
            for (Soubor soubor : folder.values()) {
                files.put(soubor.title, new String(soubor.content, StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    private synchronized void handleFiles(HttpExchange exchange) throws IOException {
        Map<String, Soubor> folder = folder(exchange);
        if (folder == null) {
            return;
        }
        String id = exchange.getRequestURI().getPath().substring(FILES_PATH.length()).replaceFirst("^/", "");
        Map<String, String> query = DataServer.parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if (id.isEmpty() && method.equals("GET")) {
            JSONArray items = new JSONArray();
            for (Soubor soubor : folder.values()) {
                Boolean matches = matches(soubor, query.getOrDefault("q", ""));
                if (matches == null) {
                    error(exchange, 400, "Invalid query");
                    return;
                }
                if (matches) {
                    items.put(toJson(soubor));
                }
            }
            // Every match comes back in one list with no nextPageToken, and maxResults and
            // pageToken are ignored, unlike Drive, which pages its results.
            sendJson(exchange, 200, json("kind", "drive#fileList", "items", items));
            return;
        }
        Soubor soubor = folder.get(id);
        if (soubor == null) {
            error(exchange, 404, "File not found: " + id);
        } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
            send(exchange, 200, soubor.mimeType, soubor.content);
        } else if (method.equals("GET")) {
            sendJson(exchange, 200, toJson(soubor));
        } else if (method.equals("DELETE")) {
            folder.remove(id);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            error(exchange, 405, "Method not allowed");
        }
    }

    private synchronized void handleUpload(HttpExchange exchange) throws IOException {
        Map<String, Soubor> folder = folder(exchange);
        if (folder == null) {
            return;
        }
        String id = exchange.getRequestURI().getPath().substring(UPLOAD_PATH.length()).replaceFirst("^/", "");
        Map<String, String> query = DataServer.parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readBody(exchange);
        String uploadId = query.get("upload_id");
        if (uploadId != null) {
            // the content of a resumable upload, in one piece
            Soubor soubor = uploads.remove(uploadId);
            if (soubor == null) {
                error(exchange, 404, "No upload session " + uploadId);
                return;
            }
            // The whole body is stored as the content at once; Content-Range is not read and no
            // 308 is ever answered, unlike Drive, whose resumable uploads can also come in chunks.
            soubor.content = body;
            soubor.modified = System.currentTimeMillis();
            folder.put(soubor.id, soubor);
            sendJson(exchange, 200, toJson(soubor));
            return;
        }
        // Only resumable uploads are taken; Drive also accepts uploadType=media and multipart,
        // which this stub refuses with 400.
        if (!"resumable".equals(query.get("uploadType"))) {
            error(exchange, 400, "Unsupported uploadType " + query.get("uploadType"));
            return;
        }
        Soubor soubor;
        if (id.isEmpty() && exchange.getRequestMethod().equals("POST")) {
            soubor = new Soubor();
            soubor.id = "file" + (++lastId);
        } else if (!id.isEmpty() && exchange.getRequestMethod().equals("PUT") && folder.containsKey(id)) {
            soubor = folder.get(id);
        } else {
            error(exchange, 404, "File not found: " + id);
            return;
        }
        try {
            JSONObject metadata = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
            soubor.title = metadata.optString("title", soubor.title);
            soubor.description = metadata.optString("description", soubor.description);
            // The MIME type comes only from X-Upload-Content-Type, so a mimeType in the metadata
            // is ignored and a missing header sets null, even on an update; Drive also takes
            // mimeType from the metadata.
            soubor.mimeType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            JSONArray parents = metadata.optJSONArray("parents");
            // A file inserted without parents keeps an empty list here, so a query for 'appdata'
            // in parents never finds it, whereas Drive puts such a file in the root folder.
            for (int i = 0; parents != null && i < parents.length(); i++) {
                if (i == 0) soubor.parents.clear();
                soubor.parents.add(parents.getJSONObject(i).getString("id"));
            }
        } catch (JSONException e) {
            error(exchange, 400, "Bad metadata: " + e.getMessage());
            return;
        }
        String session = String.valueOf(++lastId);
        uploads.put(session, soubor);
        exchange.getResponseHeaders().set("Location",
                getRootUrl() + UPLOAD_PATH.substring(1) + "?uploadType=resumable&upload_id=" + session);
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /**
     * The folder of the request's bearer token; answers 401 and gives null when there is none.
     */
    private Map<String, Soubor> folder(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer string is accepted and gets its own empty folder on first use, unlike Drive,
        // which answers 401 for a token it did not issue or that has expired.
        if (auth == null || !auth.startsWith("Bearer ")) {
            error(exchange, 401, "Login Required");
            return null;
        }
        return folders.computeIfAbsent(auth.substring("Bearer ".length()), k -> new LinkedHashMap<>());
    }

    /**
     * null when the query has a term this server does not know
     */
    private static Boolean matches(Soubor soubor, String q) {
        boolean matches = true;
        // Only the three term forms of TERM, joined by " and ", are understood; any other term
        // (or, not, trashed, mimeType, an escaped quote) gives 400 here, whereas Drive accepts
        // them.
        for (String term : q.isEmpty() ? new String[0] : q.split(" and ")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                return null;
            }
            if (m.group(1) != null) {
                matches &= soubor.title.contains(m.group(1));
            } else if (m.group(2) != null) {
                matches &= soubor.title.equals(m.group(2));
            } else {
                matches &= soubor.parents.contains(m.group(3));
            }
        }
        return matches;
    }

    private JSONObject toJson(Soubor soubor) {
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray parents = new JSONArray();
        for (String parent : soubor.parents) {
            parents.put(json("kind", "drive#parentReference", "id", parent, "isRoot", false));
        }
        return json("kind", "drive#file", "id", soubor.id, "title", soubor.title,
                "description", soubor.description, "mimeType", soubor.mimeType, "parents", parents,
                "fileSize", String.valueOf(soubor.content.length),
                "modifiedDate", rfc3339.format(new Date(soubor.modified)),
                "downloadUrl", getRootUrl() + FILES_PATH.substring(1) + "/" + soubor.id + "?alt=media");
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        sendJson(exchange, code, json("error", json("code", code, "message", message)));
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject o) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }
}
