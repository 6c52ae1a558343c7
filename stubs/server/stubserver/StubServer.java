/*
 * Stand-in for the app's data server and news feeds, for tests only. It answers in-process on
 * 127.0.0.1 (hosts mapped there by stubs/hosts):
 *   :8080  the data server (api.example, server.example, matches-server.example, futbol.example,
 *          partidos.example, lineups.example): championships, matches by championship and status,
 *          teams, standings, a match's incidents and line-ups;
 *   :80    static files (static.example, static.server.example): /teamLogos/<league>.zip, built
 *          in memory from logos/<league>/, with Last-Modified for HEAD and GET; /news/... images;
 *   :443   the news feeds over https (radiolacalle.com, as.com, futbol.as.com, e00-marca.uecdn.es),
 *          read from feeds/<host><path>, with the key in System.getProperty("stub.tls.keystore").
 * Everything comes from the files in System.getProperty("stub.data.dir"), filtered by the
 * request's parameters. Live matches kick off 85 minutes before start(), so the match clock reads
 * a second-half minute.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Fixed and in the past, so a downloaded zip (newer mtime) counts as current. */
    private static final String LAST_MODIFIED = "Mon, 01 Jun 2026 00:00:00 GMT";
    /**
     * Group 1 is the match id, which must be a single path segment, and group 2 picks the table.
     * For example, /x/ANDROID/matches/42/lineups gives 42 and lineups. Since matches() must cover
     * the whole path, a trailing slash or an extra segment fails.
     */
    private static final Pattern MATCH_PATH = Pattern.compile(".*/ANDROID/matches/([^/]+)/(incidents|lineups)");

    /**
     * Folder named by stub.data.dir; every JSON file, logo folder, static file and feed is
     * resolved under it.
     */
    private static Path data;
    /**
     * Championships as read from the file, each still holding its matches keyed by id; load()
     * rewrites the date and time of the LIVE ones in place.
     */
    private static JsonArray championships;
    /**
     * Keyed by championship id, the same id that the standings route receives.
     */
    private static JsonObject standings;
    /**
     * Keyed by match id; an id not in the file gives null and then a 404.
     */
    private static JsonObject incidents;
    private static JsonObject lineups;
    /**
     * Maps each league folder name to its zip bytes, built once in load() and sent unchanged on
     * every GET.
     */
    private static final Map<String, byte[]> zips = new HashMap<>();

    private StubServer() {
    }

    /**
     * A failure while loading or binding is rethrown as IllegalStateException, and the JVM-wide
     * flag stays unset, so a later call tries again.
     */
    public static synchronized void start() {
        // Robolectric may load this class again in another sandbox; the flag is JVM-wide.
        if (System.getProperty("stubserver.started") != null) {
            return;
        }
        try {
            data = Paths.get(System.getProperty("stub.data.dir"));
            // The data is loaded before any port is bound, so a missing data file fails the start
            // before any server exists.
            load();
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            HttpServer api = HttpServer.create(new InetSocketAddress(local, 8080), 0);
            api.createContext("/", StubServer::api);
            HttpServer files = HttpServer.create(new InetSocketAddress(local, 80), 0);
            files.createContext("/", StubServer::files);
            HttpsServer feeds = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            feeds.setHttpsConfigurator(new HttpsConfigurator(tls()));
            feeds.createContext("/", StubServer::feeds);
            // Daemon threads keep the pool from holding the JVM open after the tests end; the
            // cached pool grows with the number of concurrent requests.
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            // Each server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(() -> {
                for (HttpServer server : List.of(api, files, feeds)) {
                    server.setExecutor(executor);
                    server.start();
                }
            });
            starter.setDaemon(true);
            // join() makes start() return only once all three servers are started, so a test's
            // first request does not race their startup.
            starter.start();
            starter.join();
            // Set only after every step has succeeded.
            System.setProperty("stubserver.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("StubServer could not start", e);
        }
    }

    private static void load() throws IOException {
        championships = read("championships.json").getAsJsonArray();
        standings = read("standings.json").getAsJsonObject();
        incidents = read("incidents.json").getAsJsonObject();
        lineups = read("lineups.json").getAsJsonObject();
        // Minutes are truncated and seconds forced to 00, then the text is split on the space into
        // date and time. For example, at 18:30:40 UTC the kickoff time becomes 17:05:00.
        String[] kickoff = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(85)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00")).split(" ");
        for (JsonElement c : championships) {
            for (Map.Entry<String, JsonElement> m : c.getAsJsonObject().getAsJsonObject("matches").entrySet()) {
                JsonObject match = m.getValue().getAsJsonObject();
                // Only LIVE matches are moved; the rest keep the date and time in the file. The
                // change is made in the loaded tree, so every later matches() answer shows it.
                if (match.get("status").getAsString().equals("LIVE")) {
                    match.addProperty("date", kickoff[0]);
                    match.addProperty("time", kickoff[1]);
                }
            }
        }
        // Each entry under logos is taken as a league, and its zip is keyed by the folder name,
        // the same name that /teamLogos/<league>.zip asks for.
        try (Stream<Path> leagues = Files.list(data.resolve("logos"))) {
            for (Path league : leagues.collect(Collectors.toList())) {
                zips.put(league.getFileName().toString(), zip(league));
            }
        }
    }

    /** Data files start with a // comment, which Gson's lenient parser skips. */
    private static JsonElement read(String name) throws IOException {
        try (Reader in = Files.newBufferedReader(data.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** Entries are named "<league>/<path>", as the app unpacks them into files/<league>/. */
    private static byte[] zip(Path league) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(league)) {
            // Sorting makes the entry order the same on every run. Only regular files get entries,
            // so empty folders leave nothing in the zip.
            for (Path f : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // Backslashes become slashes so that names use the zip separator on any OS. For
                // example, logos/liga/img/a.png is stored as liga/img/a.png.
                zip.putNextEntry(new ZipEntry(league.getFileName() + "/"
                        + league.relativize(f).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        // The bytes are taken after the try, once the ZipOutputStream has closed and written its
        // central directory; taken earlier, they would not form a complete zip.
        return bytes.toByteArray();
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.tls.keystore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        // The null trust managers and random source take the platform defaults; only the key
        // managers from the keystore are supplied.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- port 8080: data server

    private static void api(HttpExchange ex) throws IOException {
        // Routes are matched by path suffix, so any prefix before /ANDROID is accepted, and all
        // the data host names share this one handler.
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI());
        // The matches, teams and standings routes all read the championship id from the
        // championships query parameter.
        String id = query.get("championships");
        Matcher match = MATCH_PATH.matcher(path);
        JsonElement body = null;
        if (path.endsWith("/ANDROID/championships")) {
            body = championships();
        } else if (path.endsWith("/ANDROID/matches")) {
            body = matches(id, query.get("status"));
        } else if (path.endsWith("/ANDROID/teams")) {
            body = teams(id);
        } else if (path.endsWith("/ANDROID/teams/standings")) {
            body = standings(id);
        } else if (match.matches()) {
            body = (match.group(2).equals("incidents") ? incidents : lineups).get(match.group(1));
        }
        // Unknown paths, and unknown ids on the incidents and line-ups routes, get an empty 404.
        // Known championship routes with an unknown id still answer 200 with an empty array.
        if (body == null) {
            send(ex, 404, null, new byte[0]);
        } else {
            send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonArray championships() {
        JsonArray all = new JsonArray();
        for (JsonElement c : championships) {
            // The deep copy lets matches be removed without touching the loaded championship,
            // which later matches() calls still need.
            JsonObject copy = c.getAsJsonObject().deepCopy();
            copy.remove("matches");
            all.add(copy);
        }
        return all;
    }

    /** One championship holding only its matches of that status, in date order. */
    private static JsonArray matches(String id, String status) {
        JsonArray result = new JsonArray();
        JsonObject championship = find(id);
        if (championship != null) {
            List<JsonObject> chosen = new ArrayList<>();
            for (Map.Entry<String, JsonElement> m : championship.getAsJsonObject("matches").entrySet()) {
                JsonObject match = m.getValue().getAsJsonObject();
                // A null or unknown status matches nothing, which gives the championship with an
                // empty matches object.
                if (match.get("status").getAsString().equals(status)) {
                    chosen.add(match);
                }
            }
            // The key compares date and time as text, which sorts chronologically only while both
            // are zero-padded, as load() writes them; for example, 09:00:00 sorts before 17:05:00.
            chosen.sort(Comparator.comparing(m -> m.get("date").getAsString() + " " + m.get("time").getAsString()));
            JsonObject matches = new JsonObject();
            // Gson's JsonObject keeps insertion order, so the sorted order carries into the JSON.
            chosen.forEach(m -> matches.add(m.get("id").getAsString(), m));
            // Only the copy's matches are replaced, so the stored championship keeps all its
            // matches for later requests.
            JsonObject copy = championship.deepCopy();
            copy.add("matches", matches);
            result.add(copy);
        }
        return result;
    }

    private static JsonArray teams(String id) {
        JsonArray result = new JsonArray();
        JsonObject championship = find(id);
        if (championship != null) {
            // Only these four fields of the championship are sent, and the matches are left out.
            JsonObject c = new JsonObject();
            c.add("id", championship.get("id"));
            c.add("name", championship.get("name"));
            c.add("fanTeams", championship.get("fanTeams"));
            c.add("teams", championship.get("teams"));
            result.add(c);
        }
        return result;
    }

    private static JsonArray standings(String id) {
        JsonArray result = new JsonArray();
        JsonObject championship = find(id);
        if (championship != null) {
            JsonObject c = new JsonObject();
            c.add("id", championship.get("id"));
            c.add("teams", championship.get("teams"));
            // Standings come from standings.json under the same id and are sent as leagues, next
            // to the championship's teams.
            c.add("leagues", standings.get(id));
            result.add(c);
        }
        return result;
    }

    /**
     * Ids are compared as strings; a null id never equals one, so the callers get null and answer
     * with an empty array.
     */
    private static JsonObject find(String id) {
        for (JsonElement c : championships) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Values are kept as sent, with no URL decoding. A pair with no = or an empty name is dropped,
     * and a repeated name keeps its last value; for example, a=1&b&=2&a=3 gives {a=3}.
     */
    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String pair : uri.getQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    // ---------------------------------------------------------------- port 80: logo zips and images

    private static void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/teamLogos/") || !path.endsWith(".zip")) {
            file(ex, data.resolve("static"), path);
            return;
        }
        // The league is the text between /teamLogos/ and .zip; for example, /teamLogos/liga.zip
        // looks up liga.
        byte[] zip = zips.get(path.substring("/teamLogos/".length(), path.length() - ".zip".length()));
        if (zip != null) {
            // Set before the method is checked, so HEAD and GET for a known league carry the same
            // Last-Modified.
            ex.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            // Ion reads a HEAD answer like a GET: only one without a length that closes the
            // connection completes at once.
            ex.getResponseHeaders().set("Connection", "close");
            // A length of -1 declares that no body follows, for both the 200 and the 404.
            ex.sendResponseHeaders(zip == null ? 404 : 200, -1);
            ex.close();
            return;
        }
        // Only a GET, or another non-HEAD request, for an unknown league gets here with no zip.
        if (zip == null) {
            send(ex, 404, null, new byte[0]);
            return;
        }
        send(ex, 200, "application/zip", zip);
    }

    // ---------------------------------------------------------------- port 443: news feeds

    private static void feeds(HttpExchange ex) throws IOException {
        // The port is stripped from Host so that each name maps to one folder; for example,
        // as.com:443 reads under feeds/as.com. A missing Host header becomes the text null.
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        file(ex, data.resolve("feeds"), "/" + host + ex.getRequestURI().getPath());
    }

    private static void file(HttpExchange ex, Path root, String path) throws IOException {
        // normalize() folds .. segments, and the startsWith test then gives a 404 to any path that
        // would leave root, just as it does for folders and missing files.
        Path f = root.resolve(path.substring(1)).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, null, new byte[0]);
            return;
        }
        // The type is chosen only by extension: .png is sent as an image, and anything else,
        // static files included, as RSS.
        send(ex, 200, f.toString().endsWith(".png") ? "image/png" : "application/rss+xml; charset=utf-8",
                Files.readAllBytes(f));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        // An empty body is declared as -1, which means no body at all; any other body declares its
        // exact length, and closing the stream ends the exchange.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
