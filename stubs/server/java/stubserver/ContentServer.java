// Stand-in for the broadcaster's content server. It answers the app's JSON REST calls (MAM service,
// programme guide files, search) and serves one placeholder image for every other path, on http
// port 80 and https port 443 of the address the app's host names resolve to (stubs/hosts, read
// through -Djdk.net.hosts.file). Every answer is computed from stubs/server/catalog.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.Normalizer;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {
    // JVM-wide flags live in the system properties, because Robolectric loads this class once per
    // sandbox class loader while the ports can be bound only once per JVM.
    private static final String STARTED = "stubserver.started";
    private static final String OFFLINE = "stubserver.offline";
    private static final ZoneId MADRID = ZoneId.of("Europe/Madrid");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd/MM");
    private static final String MAM = "/mam/REST/ServiceMultiweb/";
    private static final Pattern EPG = Pattern.compile(".*/canal\\d+_(\\w+?)_last(-?\\d+)\\.json");
    private static final char[] PASSWORD = "changeit".toCharArray();
    // Objects read as LinkedHashMap-ordered maps, arrays as lists, whole numbers as Long.
    private static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Object> catalog;
    private final Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> playlists = new HashMap<>();
    private final Map<Long, Map<String, Object>> videos = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
    private final byte[] image;

    /** Starts the http and https servers once per JVM; later calls do nothing. */
    public static void startOnce() {
        if (System.getProperties().putIfAbsent(STARTED, "true") != null) {
            return;
        }
        try {
            String dir = System.getProperty("stubserver.dir", "stubs/server");
            ContentServer server = new ContentServer(Path.of(dir, "catalog.json"));
            InetAddress address = InetAddress.getByName("mam.broadcaster.example");
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(dir, "keystore.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", server::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "content-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The dispatcher threads inherit the daemon flag of the thread that starts them.
            Thread starter = new Thread(() -> {
                http.start();
                https.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            System.getProperties().remove(STARTED);
            throw new IllegalStateException("The content server stand-in could not start", e);
        }
    }

    /** While offline every request is answered with HTTP 503, which the app reads as an IOException. */
    public static void setOffline(boolean offline) {
        System.setProperty(OFFLINE, String.valueOf(offline));
    }

    @SuppressWarnings("unchecked")
    private ContentServer(Path file) throws Exception {
        catalog = (Map<String, Object>) JSON.fromJson(Files.readString(file), Object.class);
        for (Map<String, Object> g : maps(catalog, "groups")) {
            groups.put(num(g, "id"), g);
            for (Map<String, Object> p : maps(g, "playlists")) {
                p.put("_group", g);
                playlists.put(num(p, "id"), p);
            }
            List<Map<String, Object>> list = maps(g, "videos");
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> v = list.get(i);
                v.put("_group", g);
                v.put("_chapter", (long) (list.size() - i));
                videos.put(num(v, "id"), v);
            }
        }
        for (Map<String, Object> c : maps(catalog, "channels")) {
            List<Map<String, Object>> slots = maps(c, "slots");
            Map<String, Object> end = new LinkedHashMap<>((Map<String, Object>) catalog.get("epg_end"));
            end.put("t", "23:59");
            slots.add(end);
            channels.put((String) c.get("name"), c);
        }
        BufferedImage picture = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                picture.setRGB(x, y, 0x808080);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        image = png.toByteArray();
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            if (Boolean.getBoolean(OFFLINE)) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Object answer = answer(path, exchange.getRequestURI().getRawQuery());
            byte[] body;
            String type;
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/png";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (answer != null) {
                body = JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The answer for a path: a JSON document (Map), raw text (String), an image (byte[]) or null for 404. */
    private Object answer(String path, String query) {
        LocalDateTime now = LocalDateTime.now(MADRID);
        if (path.startsWith(MAM)) {
            String[] a = path.substring(MAM.length()).split("/");
            String last = a[a.length - 1];
            switch (a[0]) {
                case "Config":
                    return a[1].equals("ByCode") ? "\"8\"" : config(now);
                case "WebTag":
                    return list("web_tags", labels("tags", "groups"));
                case "WebClasif":
                    return list("web_clasif", labels("clasifs", "groups"));
                case "Grouplist":
                    return groupList(a[1].equals("MULTIWEBTV") ? ids(catalog.get("kutunak"))
                            : ids(find(maps(catalog, a[1].equals("ByTag") ? "tags" : "clasifs"),
                                    a[1].equals("ByTag") ? "TAG" : "CLASIFICACION", last).get("groups")));
                case "Group":
                case "Group2":
                case "Playlist2":
                    return chapters(a[0], id(last), now);
                case "Video2":
                case "Video":
                    Map<String, Object> v = videos.get(id(last));
                    return v == null ? (a[0].equals("Video") ? null : chapters("", 0, now)) : video(v, now);
                case "Security":
                    // The hmac part here is random hex, built from neither exp nor acl, unlike a
                    // signed token, and exp is set six hours after the current Madrid time.
                    return doc("token", "exp=" + (now.atZone(MADRID).toEpochSecond() + 6 * 3600) + "~acl=/*~hmac="
                            + Long.toHexString(ThreadLocalRandom.current().nextLong()));
                default:
                    return null;
            }
        }
        Matcher m = EPG.matcher(path);
        if (m.matches()) {
            int day = Integer.parseInt(m.group(2));
            Map<String, Object> c = channels.get(m.group(1));
            return c == null || day < -1 || day > 7 ? null : epg(c, now.toLocalDate().minusDays(day));
        }
        if (path.startsWith("/bilatzailea/")) {
            Map<String, String> q = new HashMap<>();
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String text = q.getOrDefault("q", "");
            if (path.startsWith("/bilatzailea/iradokizun")) {
                return doc("datuak", suggestions(text));
            }
            if (path.startsWith("/bilatzailea/bilatu")) {
                List<Object> found = search(text, "sugerida".equals(q.get("type")));
                return doc("datuak", doc("totalNumberOfElements", (long) found.size(), "webMediaList", found));
            }
            return null;
        }
        return path.startsWith("/mam/") || path.startsWith("/datuak/") ? null : image;
    }

    // ----- MAM documents -----

    private Map<String, Object> config(LocalDateTime now) {
        @SuppressWarnings("unchecked")
        Map<String, Object> c = (Map<String, Object>) JSON.fromJson(JSON.toJson(catalog.get("config")), Object.class);
        List<Object> live = new ArrayList<>();
        List<Object> guide = new ArrayList<>();
        Map<String, Object> streams = map(c, "streaming");
        for (Map<String, Object> ch : channels.values()) {
            String name = (String) ch.get("name");
            String base = catalog.get("epg_base") + "canal" + ch.get("canal") + "_" + name + "_";
            List<Object> images = List.of(doc("URL", ch.get("img")));
            if (Boolean.TRUE.equals(ch.get("live"))) {
                live.add(doc("name", name, "images", images, "hls_url_androidtv", ch.get("hls"),
                        "url_programacion", base + "last0.json"));
            }
            guide.add(doc("nombre_canal", name, "inicio_parrillaURL", base, "images", images));
            streams.put(name, doc("hls_url", ch.get("hls")));
        }
        map(c, "streaming_last").put("num", (long) live.size());
        map(c, "streaming_last").put("canales", live);
        map(c, "streaming_radios").put("num", (long) maps(map(c, "streaming_radios"), "canales").size());
        map(c, "parrilla_canales").put("numero_canales", (long) guide.size());
        map(c, "parrilla_canales").put("info_canales", guide);
        // The guide's DVR windows add gmt to Madrid wall-clock hours to get UTC hours.
        map(c, "info_general").put("gmt", (long) -now.atZone(MADRID).getOffset().getTotalSeconds() / 3600);
        return c;
    }

    /** WebTag / WebClasif entries: the catalog's tags or classifications without their group lists. */
    private List<Object> labels(String key, String drop) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : maps(catalog, key)) {
            Map<String, Object> copy = new LinkedHashMap<>(t);
            copy.remove(drop);
            out.add(copy);
        }
        return out;
    }

    private Map<String, Object> groupList(List<Long> ids) {
        List<Object> out = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> g = groups.get(id);
            List<Object> lists = new ArrayList<>();
            for (Map<String, Object> p : maps(g, "playlists")) {
                lists.add(doc("ID", p.get("id"), "NAME", p.get("name"), "SHORT_DESC", p.get("desc"),
                        "images", images("playlist/" + p.get("id"))));
            }
            out.add(doc("ID_WEB_GROUP", id, "NOMBRE_GROUP", g.get("name"), "SHORT_DESC", g.get("desc"),
                    "VIEW_MODE", g.getOrDefault("view_mode", 0L),
                    "images", Boolean.TRUE.equals(g.get("img")) ? images("group/" + id)
                            : Long.valueOf(1).equals(g.get("img")) ? images("group/" + id).subList(0, 1) : List.of(),
                    "web_playlist", lists));
        }
        Map<String, Object> d = list("web_group", out);
        d.put("vod_url", catalog.get("vod_url"));
        return d;
    }

    private List<Object> images(String name) {
        return List.of(doc("URL", name + "_0.jpg"), doc("URL", name + "_1.jpg"));
    }

    /** Group (first chapter only), Group2 and Playlist2 chapter lists; unknown ids give an empty list. */
    private Map<String, Object> chapters(String kind, long id, LocalDateTime now) {
        Map<String, Object> owner = kind.equals("Playlist2") ? playlists.get(id) : groups.get(id);
        List<Object> out = new ArrayList<>();
        if (owner != null) {
            Map<String, Object> g = kind.equals("Playlist2") ? map(owner, "_group") : owner;
            for (Map<String, Object> v : maps(g, "videos")) {
                if (!kind.equals("Playlist2") || id == num(v, "pl")) {
                    out.add(media(v, now));
                }
            }
        }
        if (kind.equals("Group")) {
            return doc("web_media", out.isEmpty() ? out : out.subList(0, 1));
        }
        Map<String, Object> d = list("web_media", out);
        if (kind.equals("Playlist2") && owner != null) {
            long group = num(map(owner, "_group"), "id");
            d.put("id_web_group", group);
            for (Map<String, Object> c : maps(catalog, "clasifs")) {
                if (ids(c.get("groups")).contains(group)) {
                    d.put("clasificacion", c.get("CLASIFICACION"));
                    break;
                }
            }
        }
        return d;
    }

    /** Video2 / Video: one chapter with its series and playlist names. */
    private Map<String, Object> video(Map<String, Object> v, LocalDateTime now) {
        Map<String, Object> g = map(v, "_group");
        Map<String, Object> p = v.containsKey("pl") ? playlists.get(num(v, "pl")) : null;
        Map<String, Object> d = doc("name_playlist", p == null ? g.get("name") : p.get("name"), "name_group", g.get("name"));
        d.putAll(list("web_media", List.of(media(v, now))));
        return d;
    }

    /** One chapter document: VOD ("ID" = its id) or DVR ("ID" = null, a recording of a channel slot). */
    private Map<String, Object> media(Map<String, Object> v, LocalDateTime now) {
        Map<String, Object> g = map(v, "_group");
        long id = num(v, "id");
        boolean dvr = v.containsKey("dvr");
        String eu = (String) v.get("eu");
        String es = (String) v.get("es");
        Map<String, Object> m = doc("ID_WEB_MEDIA", id, "ID", dvr ? null : id);
        if (dvr) {
            Map<String, Object> ch = channels.get((String) v.get("dvr"));
            List<Map<String, Object>> slots = maps(ch, "slots");
            LocalDate date = now.toLocalDate().minusDays(num(v, "day"));
            String at = (String) v.get("at");
            int i = at.equals("now") || at.equals("prev") ? slotAt(slots, now.toLocalTime()) : slotAt(slots, LocalTime.parse(at));
            if (at.equals("prev") && --i < 0) {
                date = date.minusDays(1);
                i = slots.size() - 2;
            }
            LocalDateTime start = date.atTime(time(slots.get(i)));
            LocalDateTime end = i + 1 < slots.size() ? date.atTime(time(slots.get(i + 1))) : date.plusDays(1).atStartOfDay();
            long from = start.atZone(MADRID).toEpochSecond();
            long to = end.atZone(MADRID).toEpochSecond();
            String[] t = titles(slots.get(i));
            eu = t[0] + " " + DAY_MONTH.format(date);
            es = t[1] + " " + DAY_MONTH.format(date);
            m.put("BROADCST_DATE", DATE_TIME.format(start));
            m.put("STR_START", from);
            m.put("STR_END", to);
            m.put("STR_HLS_URL", ch.get("hls"));
            m.put("HLS_SURL", ch.get("hls"));
            m.put("LENGTH", (to - from) * 1000);
            m.put("START_DATE", null);
            m.put("END_DATE", null);
        } else {
            m.put("HLS_SURL", catalog.get("vod_hls") + String.valueOf(id) + "/index.m3u8");
            m.put("LENGTH", num(v, "len") * 60000);
            m.put("START_DATE", v.get("s") == null ? null : DATE_TIME.format(now.toLocalDate().plusDays(num(v, "s")).atStartOfDay()));
            m.put("END_DATE", v.get("e") == null ? null : DATE_TIME.format(now.toLocalDate().plusDays(num(v, "e")).atTime(23, 59)));
        }
        String name = (String) g.get("name");
        String desc = g.get("desc") == null ? name : (String) g.get("desc");
        m.putAll(doc("IDIOMA", v.getOrDefault("lang", "EU"), "NAME_EU", name + " (" + eu + ")", "NAME_ES", name + " (" + es + ")",
                "CHAPTER_EU", eu, "CHAPTER_ES", es, "SHORT_DESC_EU", desc, "SHORT_DESC_ES", desc,
                "STILL_URL", catalog.get("still_url") + String.valueOf(id) + ".jpg",
                "ASSET_ID", id + 500000, "PRODUCT_CODE", id, "CHAPTER", v.get("_chapter"),
                "AUDIO_LANG_ID", "ES".equals(v.get("lang")) ? 2L : 1L, "ID_GEO_TYPE", v.getOrDefault("geo", 1L),
                "RENDITIONS", List.of()));
        return m;
    }

    // ----- programme guide -----

    /** One day file: every slot of the channel on that date, then a sentinel slot at 23:59. */
    private Map<String, Object> epg(Map<String, Object> ch, LocalDate date) {
        List<Map<String, Object>> slots = maps(ch, "slots");
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            Map<String, Object> s = slots.get(i);
            Map<String, Object> v = s.containsKey("v") ? videos.get(num(s, "v")) : null;
            String[] t = titles(s);
            Map<String, Object> e = doc("onairdate", DATE_TIME.format(date.atTime(time(s))),
                    "duration", i + 1 < slots.size() ? Duration.between(time(s), time(slots.get(i + 1))).toMillis() : 60000L);
            if (v != null) {
                e.put("id", v.get("id"));
                e.put("id_web_media", v.get("id"));
            }
            e.putAll(doc("hls_url", ch.get("hls"), "IsAllowed", true, "hls_delay", 0L, "language", ch.getOrDefault("lang", "baq"),
                    "title_baq", t[0], "title_spa", t[1], "title_chapter_baq", t[2], "title_chapter_spa", t[3],
                    "asset_id", v == null ? 0L : num(v, "id") + 500000, "product_code", v == null ? 0L : v.get("id"),
                    "chapter", v == null ? 0L : v.get("_chapter"), "geo_type", v == null ? 1L : v.getOrDefault("geo", 1L),
                    "audio_lang_id", v != null && "ES".equals(v.get("lang")) ? 2L : 1L,
                    "images", List.of(doc("URL", catalog.get("still_url") + "epg/" + ch.get("name") + "_" + s.get("t").toString().replace(":", "") + ".jpg", "WIDTH", 640L))));
            out.add(e);
        }
        return list("epg", out);
    }

    /** Programme and chapter titles of a slot (Basque, Spanish): its own, or those of its linked video. */
    private String[] titles(Map<String, Object> slot) {
        Map<String, Object> v = slot.containsKey("v") ? videos.get(num(slot, "v")) : null;
        if (v == null) {
            return new String[] {(String) slot.get("eu"), (String) slot.get("es"), (String) slot.get("eu"), (String) slot.get("es")};
        }
        String name = (String) map(v, "_group").get("name");
        return new String[] {name, name, (String) v.get("eu"), (String) v.get("es")};
    }

    private static LocalTime time(Map<String, Object> slot) {
        return LocalTime.parse((String) slot.get("t"));
    }

    /** Index of the slot on air at the given wall-clock time. */
    private static int slotAt(List<Map<String, Object>> slots, LocalTime t) {
        int i = 0;
        while (i + 1 < slots.size() && !time(slots.get(i + 1)).isAfter(t)) {
            i++;
        }
        return i;
    }

    // ----- search -----

    /** Series names, then chapter titles, that contain the text (case and accents ignored), at most 10. */
    private List<Object> suggestions(String text) {
        String q = plain(text);
        LinkedHashSet<String> found = new LinkedHashSet<>();
        for (Map<String, Object> g : groups.values()) {
            if (plain((String) g.get("name")).contains(q)) {
                found.add((String) g.get("name"));
            }
        }
        for (Map<String, Object> v : videos.values()) {
            for (String k : new String[] {"eu", "es"}) {
                if (v.get(k) != null && plain((String) v.get(k)).contains(q)) {
                    found.add((String) v.get(k));
                }
            }
        }
        List<Object> out = new ArrayList<>();
        for (String s : found) {
            if (out.size() < 10) {
                out.add(doc("suggest", s));
            }
        }
        return out;
    }

    /** VOD chapters of the series named exactly so (sugerida), or whose names contain the text. */
    private List<Object> search(String text, boolean suggested) {
        String q = plain(text);
        boolean exact = suggested && groups.values().stream().anyMatch(g -> plain((String) g.get("name")).equals(q));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : videos.values()) {
            String group = (String) map(v, "_group").get("name");
            boolean match = exact ? plain(group).equals(q)
                    : plain(group + " (" + v.get("eu") + ") " + group + " (" + v.get("es") + ")").contains(q);
            if (match && !v.containsKey("dvr")) {
                out.add(doc("id_web_media", v.get("id"), "name", group + " (" + v.get("ES".equals(v.get("lang")) ? "es" : "eu") + ")"));
            }
        }
        return out;
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    // ----- small helpers -----

    private static Map<String, Object> doc(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> list(String key, List<Object> items) {
        return doc("num", (long) items.size(), key, items);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String key) {
        return (Map<String, Object>) m.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        Object l = m.get(key);
        return l == null ? new ArrayList<>() : (List<Map<String, Object>>) l;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) {
            if (value.equals(item.get(key))) {
                return item;
            }
        }
        return doc("groups", List.of());
    }

    @SuppressWarnings("unchecked")
    private static List<Long> ids(Object list) {
        return (List<Long>) list;
    }

    private static long num(Map<String, Object> m, String key) {
        Object n = m.get(key);
        return n == null ? -1 : ((Number) n).longValue();
    }

    private static long id(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
