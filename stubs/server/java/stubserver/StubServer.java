/*
 * Stand-in for the app's server (the hosts api.example, status-service.example and
 * videoserver.example in the code), which can't be had. It serves the Retrofit calls at
 * POST /api2/<method> and the Utility.post calls at POST /<path>/<page>, plus the thumbnails,
 * video files and About page its data points at. Every reply is computed from the request and
 * from the data file stubserver/data.json on the class path; what the app sends (language
 * choices, ratings, reports, feedback, statistics) is kept in the public fields below.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

    public static final int PAGE_SIZE = 10;
    public static final int SLIDER_SIZE = 3;
    public static final int RELATED_SIZE = 6;

    /** The data file as parsed; replies read it on every request, so a test may change it. */
    public final JsonObject data;
    /** The "home" objects received by report, feedback, getRating and updateStatistics. */
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> ratings = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> statistics = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** udid ("" when none was sent) → the language_ids last sent by setUserLanguage. */
    public final Map<String, String> userLanguages = new ConcurrentHashMap<String, String>();

    private final HttpServer http;
    private final ExecutorService executor;

    private StubServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 on a free port, with the data file from the class path. */
    public static StubServer start() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) throw new IOException("stubserver/data.json not on the class path");
            JsonObject data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new StubServer(data);
        }
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equalsIgnoreCase("GET")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            if (path.startsWith("/api2/")) {
                JsonObject reply = api(path.substring("/api2/".length()), decodeHome(form.get("data")));
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        (reply == null ? failed("Unknown method") : reply).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] seg = path.substring(1).split("/");
            int page = 1;
            if (seg.length > 1) {
                try {
                    page = Integer.parseInt(seg[1]);
                } catch (NumberFormatException e) {
                    page = 0;
                }
            }
            JsonObject reply = post(seg[0], page, form);
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] b64 = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
                send(ex, 200, "text/plain; charset=utf-8", b64);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- Retrofit calls (/api2/)

    /** Reply for one APIInterface method, or null for a method the app does not have. */
    private JsonObject api(String method, JsonObject home) {
        if (home == null) return failed("Invalid request");
        String langs = str(home, "language_ids");
        JsonObject d = new JsonObject();
        switch (method) {
            case "getAlertData":
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet()) {
                    d.add(e.getKey(), e.getValue());
                }
                d.addProperty("BASE_URL", url() + "/");
                d.addProperty("DOMAIN", url() + "/");
                d.addProperty("about", url() + "/about.html");
                d.add("languages", data.getAsJsonArray("languages"));
                JsonArray categories = new JsonArray();
                for (JsonObject item : objects(data.getAsJsonArray("menu"))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", str(item, "id"));
                    c.addProperty("name", str(item, "name"));
                    categories.add(c);
                }
                d.add("categories", categories);
                JsonObject alert = data.getAsJsonObject("alert").deepCopy();
                alert.addProperty("url", abs(str(alert, "url")));
                d.add("alert", alert);
                return success("Configuration", d);
            case "doGetListResourcesMenu":
                d.add("menuitem", menuItems(null, langs));
                return success("Menu", d);
            case "doGetSubcategoryMenu":
                JsonArray children = menuItems(str(home, "id"), langs);
                if (str(home, "id").isEmpty() || children.size() == 0) return failed("No sub categories found");
                d.add("menuitem", children);
                return success("Sub categories", d);
            case "setUserLanguage":
                for (String id : ids(langs)) {
                    if (find(data.getAsJsonArray("languages"), "id", id) == null) return failed("Unknown language " + id);
                }
                userLanguages.put(str(home, "udid"), langs);
                return success("Languages saved", null);
            case "getMoreApps":
                JsonObject apps = find(data.getAsJsonArray("more_apps"), "id", str(home, "id"));
                if (apps == null) return failed("No apps found");
                return success("More apps", apps);
            case "getRating":
                float rate;
                try {
                    rate = Float.parseFloat(str(home, "rates"));
                } catch (NumberFormatException e) {
                    rate = 0;
                }
                if (rate < 1 || rate > 5) return failed("Please give a rating from 1 to 5");
                ratings.add(home);
                return success(rate >= 4 ? "RedirectOn" : "Thank you for your rating, we will do better.", null);
            case "report":
                if (video(str(home, "video_id")) == null) return failed("Video not found");
                reports.add(home);
                return success("Report received", null);
            case "feedback":
                feedback.add(home);
                return success("Feedback received", null);
            case "updateStatistics":
                if (video(str(home, "video_id")) == null) return failed("Video not found");
                statistics.add(home);
                return success("Statistics updated", null);
            default:
                return null;
        }
    }

    /** Menu items whose parent is parentId (top level when null) and that hold videos in langs. */
    private JsonArray menuItems(String parentId, String langs) {
        JsonArray out = new JsonArray();
        for (JsonObject item : objects(data.getAsJsonArray("menu"))) {
            String parent = str(item, "parent");
            if (parentId == null ? !parent.isEmpty() : !parent.equals(parentId)) continue;
            boolean hasVideos = false;
            for (JsonObject v : objects(data.getAsJsonArray("videos"))) {
                hasVideos |= inCategory(v, str(item, "id")) && inLanguages(v, langs);
            }
            if (!hasVideos) continue;
            JsonObject m = new JsonObject();
            m.addProperty("id", str(item, "id"));
            m.addProperty("name", str(item, "name"));
            m.addProperty("icon", abs(str(item, "icon")));
            m.addProperty("type", str(item, "type"));
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- Utility.post calls

    /** Reply (before Base64) for POST /<name>/<page>, or null for a path the app does not use. */
    private JsonObject post(String name, int page, Map<String, String> p) {
        boolean list = name.equals("getLatestVideos") || name.equals("getPopularVideos") || name.equals("getSearchResults");
        if (!list && !name.equals("getVideoById") && !name.equals("getAppUpdate")) return null;

        if (name.equals("getAppUpdate")) {
            JsonObject update = data.getAsJsonObject("app_update");
            int sent;
            try {
                sent = Integer.parseInt(p.getOrDefault("version_code", ""));
            } catch (NumberFormatException e) {
                sent = 0;
            }
            JsonObject reply = new JsonObject();
            if (update.get("version_code").getAsInt() > sent) {
                reply.addProperty("link", abs(str(update, "link")));
                reply.addProperty("message", "A new version " + str(update, "version_name") + " is available.");
            } else {
                reply.addProperty("message", "Your application is up to date\nCurrent version is " + p.getOrDefault("version_name", ""));
            }
            return reply;
        }

        if (name.equals("getVideoById")) {
            JsonObject v = video(p.get("VideoID"));
            if (v == null) return listReply(false, "No data found", 0, null, null, null);
            List<JsonObject> related = new ArrayList<JsonObject>();
            for (JsonObject o : objects(data.getAsJsonArray("videos"))) {
                if (o != v && topCategory(str(o, "cat")).equals(topCategory(str(v, "cat")))) related.add(o);
            }
            related.sort(byViews().reversed());
            return listReply(true, "Video details", 1, Collections.singletonList(v),
                    new ArrayList<JsonObject>(), related.subList(0, Math.min(RELATED_SIZE, related.size())));
        }

        // Filter: search words (all must appear in title, tags or category names), category, languages.
        String search = p.getOrDefault("SearchString", "").trim().toLowerCase(Locale.ROOT);
        String cat = p.getOrDefault("cat_id", "").trim();
        // Without language_ids, the languages this udid last sent by setUserLanguage.
        String langs = p.containsKey("language_ids") ? p.get("language_ids") : userLanguages.get(p.getOrDefault("udid", ""));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject v : objects(data.getAsJsonArray("videos"))) {
            if (!cat.isEmpty() && !inCategory(v, cat)) continue;
            if (!inLanguages(v, langs)) continue;
            String text = (str(v, "Title") + " " + str(v, "Tags") + " " + categoryNames(str(v, "cat"))).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : search.split("\\s+")) {
                match &= text.contains(word);
            }
            if (match) found.add(v);
        }

        // Order: sortpopular (asc|desc by views) wins over sortby (newtoold|oldtonew by date);
        // without either, popular lists go by views (most first) and the others newest first.
        Comparator<JsonObject> byDate = Comparator.comparing((JsonObject v) -> str(v, "date"))
                .thenComparing(v -> Integer.parseInt(str(v, "VideoID")));
        String popular = p.getOrDefault("sortpopular", "");
        String sortby = p.getOrDefault("sortby", "");
        if (popular.equals("asc")) found.sort(byViews());
        else if (popular.equals("desc")) found.sort(byViews().reversed());
        else if (sortby.equals("oldtonew")) found.sort(byDate);
        else if (sortby.equals("newtoold")) found.sort(byDate.reversed());
        else found.sort(name.equals("getPopularVideos") ? byViews().reversed() : byDate.reversed());

        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= found.size()) return listReply(false, "No data found", found.size(), null, null, null);
        List<JsonObject> slider = new ArrayList<JsonObject>();
        if (page == 1 && !name.equals("getSearchResults")) {
            slider.addAll(found);
            slider.sort(byViews().reversed());
            slider = slider.subList(0, Math.min(SLIDER_SIZE, slider.size()));
        }
        return listReply(true, "Videos", found.size(), found.subList(from, Math.min(from + PAGE_SIZE, found.size())),
                slider, new ArrayList<JsonObject>());
    }

    private JsonObject listReply(boolean ok, String message, int total, List<JsonObject> items,
                                 List<JsonObject> slider, List<JsonObject> related) {
        JsonObject r = new JsonObject();
        r.addProperty("success", ok ? "true" : "false");
        r.addProperty("message", message);
        r.addProperty("total_videos", total);
        r.add("data", videos(items));
        r.add("slider", videos(slider));
        r.add("related", videos(related));
        return r;
    }

    /** Videos as ModelVideo's JSON, with ThumbImage and VideoPath on this server. */
    private JsonArray videos(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        if (list == null) return out;
        for (JsonObject v : list) {
            String id = str(v, "VideoID");
            JsonObject o = new JsonObject();
            o.addProperty("VideoID", id);
            o.addProperty("Title", str(v, "Title"));
            o.addProperty("ThumbImage", url() + "/thumbs/" + id + ".png");
            o.addProperty("VideoPath", url() + "/videos/" + id + ".mp4");
            o.addProperty("Tags", str(v, "Tags"));
            o.addProperty("Language", str(v, "Language"));
            o.addProperty("View", str(v, "View"));
            o.addProperty("length", str(v, "length"));
            o.addProperty("File_Size", v.get("File_Size").getAsLong());
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- files

    private void serveFile(HttpExchange ex, String path) throws IOException {
        if (path.equals("/about.html")) {
            send(ex, 200, "text/html; charset=utf-8", str(data, "about_html").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/thumbs/") && path.endsWith(".png")) {
            // Every thumbnail is one flat colour taken from the path's hashCode, so the same path
            // always gives the same image and no picture content is ever sent, unlike real
            // thumbnail images.
            send(ex, 200, "image/png", png(path.hashCode()));
        } else if (path.startsWith("/videos/") && path.endsWith(".mp4")
                && video(path.substring("/videos/".length(), path.length() - 4)) != null) {
            JsonObject v = video(path.substring("/videos/".length(), path.length() - 4));
            // The body is File_Size bytes of filler, byte i being (i * 31 + VideoID) truncated to
            // a byte, so it has the advertised length but is not a playable MP4 file, unlike the
            // video files a video server sends.
            byte[] bytes = new byte[(int) v.get("File_Size").getAsLong()];
            int seed = Integer.parseInt(str(v, "VideoID"));
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 31 + seed);
            }
            send(ex, 200, "video/mp4", bytes);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 32x18 PNG of one colour taken from seed. */
    private static byte[] png(int seed) throws IOException {
        int w = 32, h = 18;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (seed >> 16);
                raw[i++] = (byte) (seed >> 8);
                raw[i++] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(body.length));
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int n) {
        return new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    // ---------------------------------------------------------------- helpers

    /** The "home" object of a Retrofit payload (form field data, already URL-decoded), or null. */
    private static JsonObject decodeHome(String data) {
        if (data == null) return null;
        try {
            String json = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("home");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject success(String message, JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.addProperty("message", message);
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject failed(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "failed");
        r.addProperty("message", message);
        return r;
    }

    private JsonObject video(String id) {
        return find(data.getAsJsonArray("videos"), "VideoID", id);
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonObject o : objects(array)) {
            if (str(o, key).equals(value)) return o;
        }
        return null;
    }

    /** True when the video's category is cat or a child of cat. */
    private boolean inCategory(JsonObject video, String cat) {
        String own = str(video, "cat");
        JsonObject item = find(data.getAsJsonArray("menu"), "id", own);
        return own.equals(cat) || (item != null && str(item, "parent").equals(cat));
    }

    private String topCategory(String cat) {
        JsonObject item = find(data.getAsJsonArray("menu"), "id", cat);
        return item == null || str(item, "parent").isEmpty() ? cat : str(item, "parent");
    }

    private String categoryNames(String cat) {
        JsonObject item = find(data.getAsJsonArray("menu"), "id", cat);
        if (item == null) return "";
        JsonObject parent = find(data.getAsJsonArray("menu"), "id", str(item, "parent"));
        return str(item, "name") + (parent == null ? "" : " " + str(parent, "name"));
    }

    /** No or empty language_ids means every language. */
    private static boolean inLanguages(JsonObject video, String langs) {
        List<String> ids = ids(langs);
        return ids.isEmpty() || ids.contains(str(video, "Language"));
    }

    private static List<String> ids(String commaList) {
        List<String> out = new ArrayList<String>();
        if (commaList == null) return out;
        for (String s : commaList.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private static Comparator<JsonObject> byViews() {
        return Comparator.comparingLong((JsonObject v) -> v.get("View").getAsLong())
                .thenComparing(v -> Integer.parseInt(str(v, "VideoID")));
    }

    private String abs(String path) {
        return path.startsWith("/") ? url() + path : path;
    }

    /** A member as a string; "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
