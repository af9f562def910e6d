/*
 * Stand-in for the app's server (http://film.wp.pl/app/...), which can't be had. It uses the JDK
 * only and computes every answer from its data file (data.txt beside it, read again on every
 * request) and the request: id filters, an MD5 hash of each record, seance dates counted from
 * today, the films of a city's cinemas, and pictures it draws itself. It takes proxy-style
 * requests (absolute URIs), so the app reaches it through http.proxyHost/http.proxyPort.
 *
 * Start: java stubs/server/StubServer.java PORT [DATA_FILE]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String BASE = "http://film.wp.pl/app/";

    private final Path mData;
    private HttpServer mServer;

    public StubServer(Path data) {
        mData = data;
    }

    public static void main(String[] args) throws IOException {
        Path data = args.length > 1 ? Paths.get(args[1])
                : Paths.get(System.getProperty("user.dir"), "stubs", "server", "data.txt");
        StubServer server = new StubServer(data);
        server.start(Integer.parseInt(args[0]));
        System.out.println("Stub server on 127.0.0.1:" + server.port() + " with " + data);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/app/img/")) {
                send(exchange, 200, "image/png", picture(path));
                return;
            }
            String body = answer(path, query, read());
            if (body == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The data file as records by kind; each record keeps its whole line for the hash. */
    private Map<String, List<String[]>> read() throws IOException {
        Map<String, List<String[]>> records = new HashMap<>();
        for (String line : Files.readAllLines(mData, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", -1);
            records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
        }
        return records;
    }

    String answer(String path, Map<String, String> query, Map<String, List<String[]>> data) {
        List<String[]> cities = data.getOrDefault("city", List.of());
        List<String[]> cinemas = data.getOrDefault("cinema", List.of());
        List<String[]> films = data.getOrDefault("film", List.of());
        List<String[]> seances = data.getOrDefault("seance", List.of());
        switch (path) {
            case "/app/cities": {
                Json json = new Json().open('[');
                for (String[] c : cities) json.open('{').field("id", c[1]).field("name", c[2]).close('}');
                return json.close(']').toString();
            }
            case "/app/films": {
                Set<String> ids = ids(query.get("id"));
                if (query.containsKey("city_id")) {
                    ids = new HashSet<>();
                    for (String[] s : seances) {
                        String[] cinema = find(cinemas, s[1]);
                        if (cinema != null && cinema[2].equals(query.get("city_id"))) ids.add(s[2]);
                    }
                }
                Json json = new Json().open('[');
                for (String[] f : films) if (ids == null || ids.contains(f[1])) film(json, f);
                return json.close(']').toString();
            }
            case "/app/cinemas": {
                Set<String> ids = ids(query.get("id"));
                Json json = new Json().open('[');
                for (String[] c : cinemas) if (ids == null || ids.contains(c[1])) cinema(json, c);
                return json.close(']').toString();
            }
            case "/app/hash": {
                List<String[]> records = "cinema".equals(query.get("type")) ? cinemas : films;
                Json json = new Json().open('[');
                for (String[] r : records) json.open('{').number("id", r[1]).field("hash", hash(r)).close('}');
                return json.close(']').toString();
            }
            case "/app/films_cinemas":
                return schedule(find(films, query.get("film_id")), cinemas, seances, 2, 1, "cinemas");
            case "/app/cinemas_films":
                return schedule(find(cinemas, query.get("cinema_id")), films, seances, 1, 2, "films");
            default:
                return null;
        }
    }

    /**
     * [{"id": owner, "<listName>": [{"id": other, "days": [{"date", "name", "hours": [{"v"}]}]}]}],
     * or [] for an unknown owner. ownerField/otherField index the seance record.
     */
    private static String schedule(String[] owner, List<String[]> others, List<String[]> seances,
            int ownerField, int otherField, String listName) {
        Json json = new Json().open('[');
        if (owner != null) {
            json.open('{').number("id", owner[1]).key(listName).open('[');
            for (String[] other : others) {
                List<String[]> mine = new ArrayList<>();
                for (String[] s : seances) {
                    if (s[ownerField].equals(owner[1]) && s[otherField].equals(other[1])) mine.add(s);
                }
                if (mine.isEmpty()) continue;
                json.open('{').number("id", other[1]).key("days").open('[');
                LocalDate today = LocalDate.now();
                for (int offset = 0; offset <= 7; offset++) {
                    List<String> hours = new ArrayList<>();
                    for (String[] s : mine) {
                        if (Arrays.asList(s[3].split(",")).contains(String.valueOf(offset))) {
                            hours.addAll(Arrays.asList(s[4].split(",")));
                        }
                    }
                    if (hours.isEmpty()) continue;
                    LocalDate day = today.plusDays(offset);
                    String name = offset == 0 ? "dziś" : offset == 1 ? "jutro"
                            : day.getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("pl"));
                    json.open('{').field("date", day.toString()).field("name", name).key("hours").open('[');
                    hours.sort(null);
                    for (String h : hours) json.open('{').field("v", h).close('}');
                    json.close(']').close('}');
                }
                json.close(']').close('}');
            }
            json.close(']').close('}');
        }
        return json.close(']').toString();
    }

    private static void film(Json json, String[] f) {
        json.open('{').field("id", f[1]).field("hash", hash(f)).field("title", f[2])
                .field("original", f[3]).field("duration", f[4]).field("year", f[5])
                .field("premiere_date", f[6]).field("country", f[7]).field("pg", f[8])
                .field("description", f[11]).field("actors", f[12])
                .field("trailer", BASE + "trailer/" + f[1] + ".mp4")
                .field("image", BASE + "img/poster/" + f[1] + ".png").key("genre").open('[');
        for (String g : f[9].split(",")) if (!g.isEmpty()) json.open('{').field("v", g).close('}');
        json.close(']').key("gallery").open('[');
        for (int i = 1; i <= Integer.parseInt(f[10]); i++) {
            json.open('{').field("l", BASE + "img/gallery/" + f[1] + "-" + i + "-l.png")
                    .field("h", BASE + "img/gallery/" + f[1] + "-" + i + "-h.png").close('}');
        }
        json.close(']').close('}');
    }

    private static void cinema(Json json, String[] c) {
        json.open('{').field("id", c[1]).field("hash", hash(c)).field("city_id", c[2])
                .field("name", c[3]).field("street", c[4]).number("lat", c[5]).number("lon", c[6])
                .field("phone", c[7]).field("fax", c[8]).field("www", c[9]).field("email", c[10])
                .field("info", c[11]).number("orange", "1".equals(c[12]) ? "true" : "false").key("tags").open('[');
        for (String t : c[13].split(",")) if (!t.isEmpty()) json.open('{').field("v", t).close('}');
        json.close(']').close('}');
    }

    private static String[] find(List<String[]> records, String id) {
        for (String[] r : records) if (r[1].equals(id)) return r;
        return null;
    }

    private static Set<String> ids(String list) {
        return list == null ? null : new HashSet<>(Arrays.asList(list.split(",")));
    }

    static String hash(String[] record) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.join("|", record).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid picture whose colour comes from its path: a poster, or a small or big gallery picture. */
    private static byte[] picture(String path) throws IOException {
        int w = 60, h = 86;
        if (path.endsWith("-l.png")) { w = 80; h = 60; }
        if (path.endsWith("-h.png")) { w = 320; h = 240; }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Just enough of a JSON writer for the answers above. */
    private static class Json {
        private final StringBuilder mOut = new StringBuilder();

        private void comma() {
            char last = mOut.length() == 0 ? '[' : mOut.charAt(mOut.length() - 1);
            if (last != '[' && last != '{' && last != ':') mOut.append(',');
        }

        Json open(char c) {
            comma();
            mOut.append(c);
            return this;
        }

        Json close(char c) {
            mOut.append(c);
            return this;
        }

        Json key(String name) {
            comma();
            quote(name);
            mOut.append(':');
            return this;
        }

        Json field(String name, String value) {
            key(name);
            quote(value);
            return this;
        }

        Json number(String name, String value) {
            key(name);
            mOut.append(value);
            return this;
        }

        private void quote(String s) {
            mOut.append('"');
            for (char ch : s.toCharArray()) {
                if (ch == '"' || ch == '\\') mOut.append('\\');
                mOut.append(ch);
            }
            mOut.append('"');
        }

        @Override
        public String toString() {
            return mOut.toString();
        }
    }
}
