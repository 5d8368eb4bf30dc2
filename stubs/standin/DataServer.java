// Stand-in for the catalogue data server (replaces csvZnamky.php and the item pictures at VerzeDat.CSV_EXPORT_URL); answers from the files in stubs/standin/data/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * GET /csvZnamky.php?v=7&t=TYPE (and an l=LANG it does not need) serves data/TYPE.csv: two header lines, then
 * ";"-separated rows, with "{base}" replaced by this server's base URL; for t=verze the versions given to
 * setVersion replace the file's rows. GET /img/FILE serves data/img/FILE.
 */
public class DataServer {
    public static final String CSV_PATH = "/csvZnamky.php";
    private static final String IMG_PATH = "/img/";
    private static final String FORMAT_VERSION = "7";
    private static final String VERZE = "verze";
    private static final Path DATA_DIR = Paths.get("stubs", "standin", "data");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?");

    private final HttpServer server;
    private final Map<Integer, Integer> verze = new TreeMap<>();

    private DataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(CSV_PATH, this::handleCsv);
        server.createContext(IMG_PATH, this::handleImg);
    }

    /**
     * @param port 0 = a free port
     */
    public static DataServer start(int port) throws IOException {
        DataServer dataServer = new DataServer(port);
        dataServer.server.start();
        return dataServer;
    }

    public static void main(String[] args) throws IOException {
        DataServer dataServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(dataServer.getCsvUrl());
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * the address to store in the app's "data_server_url" setting
     */
    public String getCsvUrl() {
        return getBaseUrl() + CSV_PATH;
    }

    /**
     * From now on t=verze gives this version for the type (a row is added if the file has none).
     */
    public synchronized void setVersion(int typId, int version) {
        verze.put(typId, version);
    }

    private void handleCsv(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String t = query.get("t");
        if (!"GET".equals(exchange.getRequestMethod()) || !FORMAT_VERSION.equals(query.get("v")) || t == null) {
            send(exchange, 400, "text/plain; charset=utf-8", "bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = DATA_DIR.resolve(t + ".csv");
        if (!NAME.matcher(t).matches() || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", ("unknown t=" + t).getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        if (t.equals(VERZE)) {
            lines = verze(lines);
        }
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append(line.replace("{base}", getBaseUrl())).append('\n');
        }
        send(exchange, 200, "text/plain; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file's "id;version" rows with the versions set by setVersion put over them.
     */
    private synchronized List<String> verze(List<String> lines) {
        Map<Integer, Integer> rows = new TreeMap<>(verze);
        for (int i = lines.size() - 1; i >= 2; i--) {
            String[] row = lines.get(i).split(";");
            int id = Integer.parseInt(row[0]);
            if (rows.containsKey(id)) {
                lines.set(i, id + ";" + rows.remove(id));
            }
        }
        for (Map.Entry<Integer, Integer> row : rows.entrySet()) {
            lines.add(row.getKey() + ";" + row.getValue());
        }
        return lines;
    }

    private void handleImg(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(IMG_PATH.length());
        Path file = DATA_DIR.resolve("img").resolve(name);
        if (!"GET".equals(exchange.getRequestMethod()) || !NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", ("no picture " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    /** The query's parameters, decoded; the other stand-ins read theirs with it too. */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
