/*
 * Stand-in for the IPTV panel (an Xtream Codes style server) that the app reads over HTTP:
 * player_api.php (login and the actions XtreamApiService sends), get.php (the M3U playlist that
 * M3uLoginActivity takes), the stream URLs /live|movie|series/USER/PASS/ID.EXT and the catch-up
 * URLs /timeshift/USER/PASS/MINUTES/yyyy-MM-dd:HH-mm/ID.ts. Every answer is
 * computed from the data file and the query; it carries only the fields the app's models read.
 *
 *   java stubs/panel/PanelServer.java --port 8080 --data stubs/panel/sample-data.json
 *
 * JDK only; listens on 127.0.0.1. The data file's format is described in the README ("Stand-ins").
 */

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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PanelServer {
    /** Per type, the fields of a stream list entry, as StreamDataModel names them. */
    static final Map<String, List<String>> LIST_FIELDS = Map.of(
            "live", List.of("num", "name", "stream_type", "stream_id", "stream_icon", "epg_channel_id",
                    "added", "category_id", "tv_archive"),
            "movie", List.of("num", "name", "stream_type", "stream_id", "stream_icon", "rating",
                    "rating_5based", "added", "category_id", "container_extension"),
            "series", List.of("num", "name", "series_id", "cover", "plot", "cast", "director", "genre",
                    "releaseDate", "last_modified", "rating", "rating_5based", "backdrop_path",
                    "youtube_trailer", "category_id"));
    static final List<String> VOD_INFO = List.of("movie_image", "plot", "cast", "director", "genre",
            "releaseDate", "duration", "rating", "backdrop_path", "youtube_trailer", "description");
    static final List<String> MOVIE_DATA = List.of("stream_id", "name", "added", "category_id",
            "container_extension");
    static final List<String> SERIES_INFO = List.of("name", "cover", "plot", "cast", "director", "genre",
            "releaseDate", "last_modified", "rating", "rating_5based", "backdrop_path", "youtube_trailer",
            "category_id");
    static final List<String> EPISODE = List.of("id", "episode_num", "title", "container_extension", "season");
    static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIMESHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");

    final Map<String, Object> data;
    final Path dataDir;
    final int port;

    PanelServer(Path dataFile, int port) throws IOException {
        this.data = obj(new Json(Files.readString(dataFile)).value());
        this.dataDir = dataFile.toAbsolutePath().getParent();
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        Integer port = null;
        Path dataFile = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.valueOf(args[i + 1]);
            else if (args[i].equals("--data")) dataFile = Path.of(args[i + 1]);
        }
        if (port == null || dataFile == null || args.length != 4) {
            System.err.println("usage: java PanelServer.java --port N --data FILE");
            System.exit(2);
        }
        PanelServer panel = new PanelServer(dataFile, port);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", panel::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("panel stand-in on http://127.0.0.1:" + port + "/ with " + dataFile);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                query.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/player_api.php")) playerApi(ex, query);
            else if (path.equals("/get.php")) playlist(ex, query);
            else if (path.startsWith("/timeshift/")) timeshift(ex, path.split("/"));
            else stream(ex, path.split("/"));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- player_api.php ------------------------------------------------------------------------

    void playerApi(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, Object> user = user(query.get("username"), query.get("password"));
        String action = query.get("action");
        if (action == null) {
            Map<String, Object> info = new LinkedHashMap<>();
            if (user != null) {
                info.put("username", user.get("username"));
                info.put("auth", 1);
                info.put("status", user.getOrDefault("status", "Active"));
                info.put("exp_date", user.get("exp_date"));
            } else {
                info.put("auth", 0);
            }
            json(ex, 200, map("user_info", info));
            return;
        }
        if (user == null) {
            json(ex, 401, map("user_info", map("auth", 0)));
            return;
        }
        String category = query.get("category_id");
        Object answer;
        switch (action) {
            case "get_live_categories": answer = categories("live"); break;
            case "get_vod_categories": answer = categories("movie"); break;
            case "get_series_categories": answer = categories("series"); break;
            case "get_live_streams": answer = streamList("live", category); break;
            case "get_vod_streams": answer = streamList("movie", category); break;
            case "get_series": answer = streamList("series", category); break;
            case "get_vod_info": answer = vodInfo(query.get("vod_id")); break;
            case "get_series_info": answer = seriesInfo(query.get("series_id")); break;
            case "get_short_epg": answer = shortEpg(query.get("stream_id"), query.get("limit")); break;
            case "get_simple_data_table": answer = archive(query.get("stream_id")); break;
            default:
                json(ex, 400, map("error", "unknown action " + action));
                return;
        }
        if (answer == null) json(ex, 404, map("error", "not found"));
        else json(ex, 200, answer);
    }

    List<Object> categories(String type) {
        List<Object> out = new ArrayList<>();
        for (Object c : list(data.get("categories"))) {
            if (type.equals(obj(c).get("type"))) out.add(pick(obj(c), List.of("category_id", "category_name")));
        }
        return out;
    }

    /** The streams of a type in data order; num is the position among them unless the data gives one. */
    List<Map<String, Object>> streams(String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object s : list(data.get("streams"))) {
            Map<String, Object> m = obj(s);
            if (!type.equals(m.get("type"))) continue;
            Map<String, Object> copy = new LinkedHashMap<>(m);
            copy.putIfAbsent("num", out.size() + 1);
            if (!type.equals("series")) copy.putIfAbsent("stream_type", type);
            out.add(copy);
        }
        return out;
    }

    List<Object> streamList(String type, String category) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : streams(type)) {
            if (category == null || category.equals(str(s.get("category_id")))) out.add(pick(s, LIST_FIELDS.get(type)));
        }
        return out;
    }

    Map<String, Object> find(String type, String idField, String id) {
        for (Map<String, Object> s : streams(type)) {
            if (id != null && id.equals(str(s.get(idField)))) return s;
        }
        return null;
    }

    Object vodInfo(String id) {
        Map<String, Object> movie = find("movie", "stream_id", id);
        if (movie == null) return null;
        Map<String, Object> info = pick(movie, VOD_INFO);
        if (movie.get("stream_icon") != null) info.putIfAbsent("movie_image", movie.get("stream_icon"));
        return map("info", info, "movie_data", pick(movie, MOVIE_DATA));
    }

    Object seriesInfo(String id) {
        Map<String, Object> series = find("series", "series_id", id);
        if (series == null) return null;
        Map<String, Object> seasons = new LinkedHashMap<>();
        for (Object e : list(series.get("episodes"))) {
            Map<String, Object> ep = pick(obj(e), EPISODE);
            @SuppressWarnings("unchecked")
            List<Object> season = (List<Object>) seasons.computeIfAbsent(str(ep.get("season")), k -> new ArrayList<>());
            season.add(ep);
        }
        return map("info", pick(series, SERIES_INFO), "episodes", seasons);
    }

    /**
     * A live stream's "epg" holds a daily schedule (start and end as HH:mm). The answer lays it over
     * yesterday, today and tomorrow and lists the programmes not yet ended, the one on air first,
     * up to limit (4 when not given); titles base64-encoded as panels send them.
     */
    Object shortEpg(String id, String limitParam) {
        int limit = limitParam == null ? 4 : Integer.parseInt(limitParam);
        LocalDateTime now = LocalDateTime.now();
        List<Object> listings = new ArrayList<>();
        for (Map<String, Object> entry : schedule(find("live", "stream_id", id), -1, 1)) {
            if (listings.size() < limit && ((LocalDateTime) entry.remove("to")).isAfter(now)) {
                entry.remove("from");
                listings.add(entry);
            }
        }
        return map("epg_listings", listings);
    }

    /**
     * Catch-up (get_simple_data_table): the channel's schedule laid over the days its archive keeps
     * (tv_archive_duration) up to tomorrow, in time order. has_archive is 1 for a programme of a
     * channel with tv_archive 1 that has ended and began within those days; now_playing marks the
     * one on air.
     */
    Object archive(String id) {
        Map<String, Object> live = find("live", "stream_id", id);
        if (live == null) return null;
        LocalDateTime now = LocalDateTime.now();
        List<Object> listings = new ArrayList<>();
        for (Map<String, Object> entry : schedule(live, -num(live.get("tv_archive_duration")), 1)) {
            LocalDateTime from = (LocalDateTime) entry.remove("from"), to = (LocalDateTime) entry.remove("to");
            entry.put("has_archive", inArchive(live, from) && !to.isAfter(now) ? 1 : 0);
            entry.put("now_playing", !from.isAfter(now) && to.isAfter(now) ? 1 : 0);
            listings.add(entry);
        }
        return map("epg_listings", listings);
    }

    /** Whether the channel keeps an archive that reaches back to the given time. */
    static boolean inArchive(Map<String, Object> live, LocalDateTime time) {
        LocalDateTime now = LocalDateTime.now();
        return num(live.get("tv_archive")) == 1 && !time.isAfter(now)
                && !time.isBefore(now.toLocalDate().minusDays(num(live.get("tv_archive_duration"))).atStartOfDay());
    }

    /**
     * The channel's daily schedule laid over the days from firstDay to lastDay (0 is today), in
     * time order: title (base64), start and end as the panel writes them, and as "from" and "to"
     * the times for the caller to use.
     */
    List<Map<String, Object>> schedule(Map<String, Object> live, int firstDay, int lastDay) {
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int day = firstDay; day <= lastDay; day++) {
            LocalDate date = today.plusDays(day);
            for (Object p : live == null ? List.of() : list(live.get("epg"))) {
                Map<String, Object> prog = obj(p);
                LocalTime from = LocalTime.parse(str(prog.get("start")));
                LocalTime to = LocalTime.parse(str(prog.get("end")));
                LocalDateTime start = date.atTime(from);
                LocalDateTime end = to.isAfter(from) ? date.atTime(to) : date.plusDays(1).atTime(to);
                Map<String, Object> entry = map("title",
                        Base64.getEncoder().encodeToString(str(prog.get("title")).getBytes(StandardCharsets.UTF_8)),
                        "start", start.format(EPG_TIME), "end", end.format(EPG_TIME), "from", start, "to", end);
                int at = 0;
                while (at < out.size() && !((LocalDateTime) out.get(at).get("from")).isAfter(start)) at++;
                out.add(at, entry);
            }
        }
        return out;
    }

    // ---- get.php and the streams ---------------------------------------------------------------

    void playlist(HttpExchange ex, Map<String, String> query) throws IOException {
        String username = query.get("username"), password = query.get("password");
        if (user(username, password) == null) {
            send(ex, 401, "text/plain", "wrong user name or password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> groups = new LinkedHashMap<>();
        for (Object c : list(data.get("categories"))) {
            groups.put(obj(c).get("type") + "/" + str(obj(c).get("category_id")), str(obj(c).get("category_name")));
        }
        String base = "http://127.0.0.1:" + port + "/";
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String type : List.of("live", "movie")) {
            for (Map<String, Object> s : streams(type)) {
                String ext = type.equals("live") ? "ts" : str(s.getOrDefault("container_extension", "mp4"));
                entry(m3u, type.equals("live") ? str(s.getOrDefault("epg_channel_id", "")) : "", str(s.get("name")),
                        str(s.get("stream_icon")), groups.get(type + "/" + str(s.get("category_id"))),
                        base + type + "/" + username + "/" + password + "/" + str(s.get("stream_id")) + "." + ext);
            }
        }
        for (Map<String, Object> s : streams("series")) {
            for (Object e : list(s.get("episodes"))) {
                Map<String, Object> ep = obj(e);
                String name = String.format("%s S%02d E%02d", s.get("name"), num(ep.get("season")), num(ep.get("episode_num")));
                entry(m3u, "", name, str(s.get("cover")), groups.get("series/" + str(s.get("category_id"))),
                        base + "series/" + username + "/" + password + "/" + str(ep.get("id")) + "."
                                + str(ep.getOrDefault("container_extension", "mp4")));
            }
        }
        send(ex, 200, "audio/x-mpegurl; charset=utf-8", m3u.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void entry(StringBuilder m3u, String tvgId, String name, String logo, String group, String url) {
        m3u.append("#EXTINF:-1 tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name)
                .append("\" tvg-logo=\"").append(logo == null ? "" : logo).append("\" group-title=\"")
                .append(group == null ? "" : group).append("\",").append(name).append('\n').append(url).append('\n');
    }

    /** /live|movie|series/USER/PASS/ID.EXT: the bytes of the file the data names for it, else 404. */
    void stream(HttpExchange ex, String[] parts) throws IOException {
        if (parts.length != 5 || !List.of("live", "movie", "series").contains(parts[1])) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (user(parts[2], parts[3]) == null) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        String id = parts[4].contains(".") ? parts[4].substring(0, parts[4].lastIndexOf('.')) : parts[4];
        Map<String, Object> item = null;
        if (parts[1].equals("series")) {
            for (Map<String, Object> s : streams("series")) {
                for (Object e : list(s.get("episodes"))) if (id.equals(str(obj(e).get("id")))) item = obj(e);
            }
        } else {
            item = find(parts[1], "stream_id", id);
        }
        Path file = item == null || item.get("file") == null ? null : dataDir.resolve(str(item.get("file")));
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = parts[4].endsWith(".ts") ? "video/mp2t" : parts[4].endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    /**
     * /timeshift/USER/PASS/MINUTES/yyyy-MM-dd:HH-mm/ID.ts: the bytes of the channel's file when its
     * archive holds that time (see inArchive), else 404.
     */
    void timeshift(HttpExchange ex, String[] parts) throws IOException {
        if (parts.length != 7) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (user(parts[2], parts[3]) == null) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> live = find("live", "stream_id", parts[6].replaceFirst("\\.ts$", ""));
        Path file = live == null || live.get("file") == null ? null : dataDir.resolve(str(live.get("file")));
        if (file == null || !Files.isRegularFile(file) || !inArchive(live, LocalDateTime.parse(parts[5], TIMESHIFT_START))) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "video/mp2t", Files.readAllBytes(file));
    }

    // ---- helpers -------------------------------------------------------------------------------

    Map<String, Object> user(String name, String password) {
        for (Object u : list(data.get("users"))) {
            Map<String, Object> m = obj(u);
            if (name != null && name.equals(m.get("username")) && password != null && password.equals(m.get("password"))) {
                return m;
            }
        }
        return null;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    static Map<String, Object> pick(Map<String, Object> from, List<String> fields) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : fields) if (from.get(f) != null) out.put(f, from.get(f));
        return out;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static void json(HttpExchange ex, int status, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        Json.write(sb, value);
        send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    static int num(Object o) {
        return o == null ? 0 : Integer.parseInt(str(o));
    }

    /** A small JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    skip();
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw error();
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw error();
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw error();
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"';) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        void expect(char c) {
            if (s.charAt(i++) != c) throw error();
        }

        IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON in data file at offset " + i);
        }

        static void write(StringBuilder out, Object v) {
            if (v instanceof Map) {
                out.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    out.append(sep);
                    write(out, String.valueOf(e.getKey()));
                    out.append(':');
                    write(out, e.getValue());
                    sep = ",";
                }
                out.append('}');
            } else if (v instanceof List) {
                out.append('[');
                String sep = "";
                for (Object e : (List<?>) v) {
                    out.append(sep);
                    write(out, e);
                    sep = ",";
                }
                out.append(']');
            } else if (v instanceof String) {
                out.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') out.append('\\').append(c);
                    else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
                }
                out.append('"');
            } else {
                out.append(v);
            }
        }
    }
}
