/*
 * Stand-in for the servers the app talks to, which cannot be had here:
 * - the middleware API under https://online.calsabex.tv/api/json/ (login, channel_list, epg, epg3,
 *   epg_current, get_url, vod_genres, vod_list, vod_favlist, vod_favadd, vod_favsub, vod_info,
 *   vod_geturl, settings_set, rule, vod_manage, logout and the bare /api/json/), also answered on
 *   api.tvservice.example (the Retrofit base URL);
 * - the site calsabex.tv (/api/mobile/data, /auth, /messages, /comment, /api/push/give/,
 *   /api/vodproxy/filters, /api/vodproxy/search, /api/v2/trial-account/);
 * - the stream servers its replies name (HLS playlists and audio segments, films as MP4 files), the
 *   icon, poster and still pictures, and the pages the app only links to (renewal, shop,
 *   notification, crash report).
 * Plain Java 17, no libraries. All state lives in memory and is lost when the process ends.
 * Started and stopped by start.sh and stop.sh (https on 127.0.0.1:443, http on 127.0.0.1:80).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's middleware calls, site calls, streams and pictures from maps filled by
 * initState; main binds the servers to loopback, and handle turns each exchange into a Reply.
 * parse merges the cookie's MWARE_SSID, the query (which overrides the cookie) and a JSON or form
 * body, gunzipped first if it starts with the gzip magic bytes, where body keys never override
 * earlier ones; route then dispatches by path under the one LOCK. A new login ends the account's
 * earlier session as replaced, so that id then gets ERR_ANOTHER_CLIENT.
 */
public class StandInServer {

    // ---- error codes the app handles (MainActivity.onGetError, LoginActivity, PlayerActivity) ----
    static final int ERR_BAD_SESSION = 3;      // "invalid token": unknown or ended session
    static final int ERR_WRONG_LOGIN = 4;      // wrong login or password
    static final int ERR_REFUSED = 7;          // request refused, message shown as a toast
    static final int ERR_ANOTHER_CLIENT = 11;  // the account signed in again elsewhere
    static final int ERR_EXPIRED = 13;         // package expired
    static final int ERR_WRONG_CHANNEL = 19;   // unknown or hidden channel

    static final int SEGMENT_SECONDS = 6;
    static final int ARCHIVE_DAYS = 14;
    static final String MAIN_HOST = "online.calsabex.tv";

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    // ================================ state ================================

    static final class Account {
        String login, password, packetName, packetId;
        long expire;
        int vod, archive;
        boolean trial;
        String pcode = "1234";
        String streamServer = "str1.calsabex.tv";
        String buffer = "3000";
        String bitrate = "1500";
        String timeshift = "0";
        Set<String> hidden = new TreeSet<>();
        Map<String, Integer> rates = new LinkedHashMap<>();
        LinkedHashSet<Integer> favourites = new LinkedHashSet<>();
        List<Map<String, Object>> messages = new ArrayList<>();
        String supportToken = token(16);
        String sid;

        Account(String login, String password, String packetName, String packetId, long expire, int vod, int archive) {
            this.login = login;
            this.password = password;
            this.packetName = packetName;
            this.packetId = packetId;
            this.expire = expire;
            this.vod = vod;
            this.archive = archive;
            for (String r : RATE_KEYS) rates.put(r, 4);
            addMessage(1, "Welcome to support. How can we help?");
        }

        void addMessage(int sender, String text) {
            messages.add(obj("message_id", messages.size() + 1, "sender_id", sender,
                    "timestamp", String.valueOf(now()), "message", text));
        }
    }

    static final class Channel {
        final String id, name, group;
        final int video, archive, prot;

        Channel(String id, String name, String group, int video, int archive, int prot) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.video = video;
            this.archive = archive;
            this.prot = prot;
        }
    }

    static final class Film {
        int id, year, length, daysOld, viewed;
        String name, nameOrig, country, director, actors, description;
        double imdb;
        int[] genres;
        Map<String, Integer> rates = new LinkedHashMap<>();
        String[] formats;
        int parts;
    }

    static final String[] RATE_KEYS = {"blood", "violence", "obsence", "porn", "horror"};
    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    static final Map<String, Account> SESSIONS = new HashMap<>();
    static final Map<String, String> ENDED = new HashMap<>();   // sid -> why it ended ("logout", "replaced")
    static final Map<String, String[]> GROUPS = new LinkedHashMap<>();
    static final Map<String, Channel> CHANNELS = new LinkedHashMap<>();
    static final Map<Integer, String> GENRES = new LinkedHashMap<>();
    static final Map<String, String[]> COUNTRIES = new LinkedHashMap<>(); // code -> {en, pl}
    static final List<Film> FILMS = new ArrayList<>();
    static final Map<String, Map<String, Object>> PUSH_TOKENS = new LinkedHashMap<>();
    static final Map<String, Account> TRIALS = new HashMap<>();   // device serial -> trial account
    static int crashReports;
    static int trialCounter = 9000;

    static void initState() {
        long day = 24 * 3600L;
        addAccount(new Account("1001", "1111", "Premium", "11", now() + 30 * day, 1, 1));
        addAccount(new Account("1002", "2222", "Basic", "12", now() + 30 * day, 0, 1));
        addAccount(new Account("1003", "3333", "Premium", "11", now() + 2 * day, 1, 1));
        addAccount(new Account("1004", "4444", "Premium", "11", now() - day, 1, 1));

        GROUPS.put("1", new String[]{"General"});
        GROUPS.put("2", new String[]{"Movies"});
        GROUPS.put("3", new String[]{"Sport"});
        GROUPS.put("4", new String[]{"Radio"});
        addChannel(new Channel("101", "One TV", "1", 1, 1, 0));
        addChannel(new Channel("102", "Two TV", "1", 1, 1, 0));
        addChannel(new Channel("103", "News 24", "1", 1, 0, 0));
        addChannel(new Channel("201", "Cinema Plus", "2", 1, 1, 0));
        addChannel(new Channel("202", "Night Cinema", "2", 1, 1, 1));
        addChannel(new Channel("301", "Sport 1", "3", 1, 1, 0));
        addChannel(new Channel("302", "Sport Extra", "3", 1, 0, 0));
        addChannel(new Channel("401", "Radio Wave", "4", 0, 0, 0));

        GENRES.put(1, "Comedy");
        GENRES.put(2, "Drama");
        GENRES.put(3, "Action");
        GENRES.put(4, "Documentary");
        GENRES.put(5, "Kids");
        GENRES.put(6, "Horror");
        COUNTRIES.put("pl", new String[]{"Poland", "Polska"});
        COUNTRIES.put("us", new String[]{"USA", "USA"});
        COUNTRIES.put("fr", new String[]{"France", "Francja"});
        COUNTRIES.put("de", new String[]{"Germany", "Niemcy"});
        COUNTRIES.put("gb", new String[]{"United Kingdom", "Wielka Brytania"});

        addFilm(1, "Summer on the Lake", "Lato nad jeziorem", 2019, "pl", new int[]{1, 2}, 7.1, 3, 98, "tv,dvd,hd", 1, 0, 0, 0, 0, 0);
        addFilm(2, "Iron Harbour", "Iron Harbour", 2021, "us", new int[]{3}, 6.4, 10, 121, "tv,dvd,hd", 1, 2, 3, 1, 0, 1);
        addFilm(3, "The Baker's Daughter", "La fille du boulanger", 2015, "fr", new int[]{2}, 7.8, 40, 112, "tv,dvd", 1, 0, 0, 0, 0, 0);
        addFilm(4, "Deep Forest", "Deep Forest", 2018, "gb", new int[]{4}, 8.2, 25, 54, "tv,hd", 2, 0, 0, 0, 0, 0);
        addFilm(5, "Little Fox Goes Home", "Little Fox Goes Home", 2022, "de", new int[]{5, 1}, 6.9, 2, 81, "tv,dvd,hd", 1, 0, 0, 0, 0, 0);
        addFilm(6, "The Cellar", "The Cellar", 2017, "us", new int[]{6}, 5.8, 60, 95, "tv,dvd", 1, 3, 2, 1, 0, 4);
        addFilm(7, "Old Town Detectives", "Detektywi ze Starego Miasta", 2012, "pl", new int[]{3, 1}, 6.7, 90, 104, "tv,dvd,hd", 1, 1, 2, 1, 0, 0);
        addFilm(8, "Letters from Berlin", "Briefe aus Berlin", 2009, "de", new int[]{2}, 7.4, 120, 131, "tv,dvd", 1, 1, 1, 0, 0, 0);
        addFilm(9, "Night Shift", "Night Shift", 2020, "gb", new int[]{6, 3}, 6.1, 15, 89, "tv,hd", 1, 4, 4, 2, 0, 5);
        addFilm(10, "Mountains of Tatra", "Tatry", 2016, "pl", new int[]{4}, 8.0, 33, 60, "tv,dvd,hd", 1, 0, 0, 0, 0, 0);
        addFilm(11, "Paris Kitchen", "Cuisine de Paris", 2023, "fr", new int[]{1}, 6.3, 1, 93, "tv,dvd,hd", 1, 0, 0, 1, 0, 0);
        addFilm(12, "Midnight Club", "Midnight Club", 2005, "us", new int[]{2}, 5.9, 300, 118, "tv,dvd", 1, 1, 2, 4, 5, 0);
        addFilm(13, "Robots at School", "Robots at School", 2014, "gb", new int[]{5}, 6.6, 200, 77, "tv,dvd", 1, 0, 0, 0, 0, 0);
        addFilm(14, "Last Train", "Ostatni pociag", 1998, "pl", new int[]{2, 3}, 7.6, 500, 109, "tv,dvd", 1, 2, 2, 1, 0, 0);
    }

    static void addAccount(Account a) {
        ACCOUNTS.put(a.login, a);
    }

    static void addChannel(Channel c) {
        CHANNELS.put(c.id, c);
    }

    static void addFilm(int id, String name, String nameOrig, int year, String country, int[] genres, double imdb,
                        int daysOld, int length, String formats, int parts, int... rates) {
        Film f = new Film();
        f.id = id;
        f.name = name;
        f.nameOrig = nameOrig;
        f.year = year;
        f.country = country;
        f.genres = genres;
        f.imdb = imdb;
        f.daysOld = daysOld;
        f.length = length;
        f.formats = formats.split(",");
        f.parts = parts;
        f.viewed = (id * 37) % 500;
        f.director = new String[]{"Anna Nowak", "John Miller", "Claire Dubois", "Peter Hoffmann"}[id % 4];
        f.actors = new String[]{"Jan Kowalski, Maria Wisniewska", "Tom Baker, Emily Stone",
                "Luc Martin, Julie Bernard", "Hans Weber, Eva Schmidt", "Oliver Brown, Grace Hill"}[id % 5];
        f.description = name + ": a " + GENRES.get(genres[0]).toLowerCase(Locale.ROOT) + " from " + year + ".";
        for (int i = 0; i < RATE_KEYS.length; i++) f.rates.put(RATE_KEYS[i], rates[i]);
        FILMS.add(f);
    }

    // ================================ http plumbing ================================

    static final class Req {
        HttpExchange ex;
        String host, path;
        Map<String, String> p = new HashMap<>();
        byte[] body;

        String get(String k) {
            return p.get(k);
        }

        String get(String k, String def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int getInt(String k, int def) {
            try {
                return Integer.parseInt(get(k, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(int code, Object o) {
        Reply r = json(o);
        r.code = code;
        return r;
    }

    static Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Reply error(int code, String message) {
        return json(obj("error", obj("code", code, "message", message), "servertime", now()));
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (LOCK) {
                reply = route(r);
            }
            System.out.println(ex.getRequestMethod() + " " + r.host + ex.getRequestURI() + " -> " + reply.code);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("error", obj("code", 500, "message", String.valueOf(e))));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? MAIN_HOST : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            Matcher m = Pattern.compile("MWARE_SSID=([^;\\s]+)").matcher(cookie);
            if (m.find()) r.p.put("MWARE_SSID", m.group(1));
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        byte[] b = r.body;
        if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
            b = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
        }
        String text = new String(b, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[0-9.]+|true|false)").matcher(text);
            while (m.find()) r.p.putIfAbsent(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        } else if (!text.isEmpty()) {
            Map<String, String> form = new HashMap<>();
            parseForm(text, form);
            for (Map.Entry<String, String> e : form.entrySet()) r.p.putIfAbsent(e.getKey(), e.getValue());
        }
        return r;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ================================ routing ================================

    static Reply route(Req r) throws Exception {
        String path = r.path;
        Matcher seg = Pattern.compile(".*/seg/(\\d+)\\.aac").matcher(path);
        if (seg.matches()) return new Reply(200, "audio/aac", audioSegment(Long.parseLong(seg.group(1))));
        if (path.matches("/stream/[^/]+\\.m3u8")) return streamPlaylist(r, path.substring(8, path.length() - 5));
        if (path.matches("/vod/[^/]+\\.mp4")) return vodFile(r, path.substring(5, path.length() - 4));
        if (path.matches(".*\\.(png|jpg|jpeg)")) return new Reply(200, "image/png", picture(path));

        if (path.startsWith("/api/json")) {
            String method = path.substring("/api/json".length()).replaceAll("^/+|/+$", "");
            return middleware(method, r);
        }
        switch (path.replaceAll("/+$", "")) {
            case "/api/mobile/data": return mobileData(r);
            case "/api/mobile/auth": return mobileAuth(r);
            case "/api/mobile/messages": return supportMessages(r);
            case "/api/mobile/comment": return supportComment(r);
            case "/api/push/give": return pushGive(r);
            case "/api/vodproxy/filters": return vodFilters(r);
            case "/api/vodproxy/search": return withVod(r, a -> vodList(r, a, true));
            case "/api/v2/trial-account": return trial(r);
            case "/report1.php":
                crashReports++;
                return json(obj("status", true, "reports", crashReports));
            default:
        }
        Matcher renewal = Pattern.compile("/(\\w+)/mobile/renewal/([^/]+)/?").matcher(path);
        if (renewal.matches()) {
            Account a = ACCOUNTS.get(URLDecoder.decode(renewal.group(2), StandardCharsets.UTF_8));
            if (a == null) return html("Renewal", "Unknown subscription.");
            return html("Renewal", "Subscription " + a.login + ", package " + a.packetName + ", valid until "
                    + new SimpleDateFormat("dd.MM.yyyy").format(new Date(a.expire * 1000L)) + ".");
        }
        if (path.equals("/") || path.isEmpty()) {
            if (r.host.startsWith("service.")) return json(obj("status", true, "servertime", now()));
            return html(r.host, "Stand-in page for " + r.host + ".");
        }
        if (path.startsWith("/pl/shop") || path.startsWith("/en/shop")) return html("Shop", "Packages: Basic, Premium.");
        return json(404, obj("error", obj("code", 404, "message", "Not found: " + path)));
    }

    interface AccountAction {
        Reply run(Account a) throws Exception;
    }

    static Reply middleware(String method, Req r) throws Exception {
        switch (method) {
            case "": return json(obj("success", true, "servertime", now()));
            case "login": return login(r);
            default:
        }
        Object who = session(r);
        if (who instanceof Reply) return (Reply) who;
        Account a = (Account) who;
        switch (method) {
            case "logout":
                SESSIONS.remove(a.sid);
                ENDED.put(a.sid, "logout");
                a.sid = null;
                return json(obj("success", true, "servertime", now()));
            case "channel_list": return channelList(r, a);
            case "epg": return epg(r);
            case "epg_current": return epgCurrent(r, a);
            case "epg3": return epg3(r, a);
            case "get_url": return getUrl(r, a);
            case "settings_set": return settingsSet(r, a);
            case "rule": return rule(r, a);
            case "vod_manage": return vodManage(r, a);
            case "vod_genres": return withVod(r, x -> vodGenres());
            case "vod_list": return withVod(r, x -> vodList(r, x, false));
            case "vod_favlist": return withVod(r, x -> favList(r, x));
            case "vod_favadd": return withVod(r, x -> favChange(r, x, true));
            case "vod_favsub": return withVod(r, x -> favChange(r, x, false));
            case "vod_info": return withVod(r, x -> vodInfo(r, x));
            case "vod_geturl": return withVod(r, x -> vodUrl(r, x));
            default: return error(ERR_REFUSED, "Unknown method " + method);
        }
    }

    /**
     * The account of the request's session (MWARE_SSID from the query, the form or the cookie),
     * or the error reply.
     */
    static Object session(Req r) {
        String sid = r.get("MWARE_SSID");
        if (sid == null || sid.isEmpty()) return error(ERR_BAD_SESSION, "No session");
        Account a = SESSIONS.get(sid);
        if (a == null) {
            if ("replaced".equals(ENDED.get(sid)))
                return error(ERR_ANOTHER_CLIENT, "Another client signed in with this subscription");
            return error(ERR_BAD_SESSION, "Invalid session");
        }
        if (a.expire < now()) return error(ERR_EXPIRED, "Package expired");
        return a;
    }

    static Reply withVod(Req r, AccountAction action) throws Exception {
        Object who = session(r);
        if (who instanceof Reply) return (Reply) who;
        Account a = (Account) who;
        if (a.vod != 1) return error(ERR_REFUSED, "Video on demand is not in your package");
        return action.run(a);
    }

    // ================================ middleware methods ================================

    static Reply login(Req r) {
        String login = r.get("login", "");
        String pass = r.get("pass", r.get("password", ""));
        Account a = ACCOUNTS.get(login);
        if (a == null || !a.password.equals(pass)) return error(ERR_WRONG_LOGIN, "Wrong subscription number or password");
        if (a.expire < now()) return error(ERR_EXPIRED, "Package expired");
        if (a.sid != null) {
            SESSIONS.remove(a.sid);
            ENDED.put(a.sid, "replaced");
        }
        a.sid = token(16);
        SESSIONS.put(a.sid, a);
        Map<String, Object> reply = obj("sid", a.sid, "sid_name", "MWARE_SSID",
                "account", obj("login", a.login, "packet_name", a.packetName, "packet_id", a.packetId, "packet_expire", a.expire),
                "services", obj("vod", a.vod, "archive", a.archive));
        reply.put("settings", settings(a));
        reply.put("servertime", now());
        return json(reply);
    }

    static Map<String, Object> settings(Account a) {
        List<Object> servers = new ArrayList<>();
        servers.add(obj("ip", "str1.calsabex.tv", "descr", "Warsaw"));
        servers.add(obj("ip", "str2.calsabex.tv", "descr", "Frankfurt"));
        List<Object> names = new ArrayList<>();
        names.add(obj("val", "900", "title", "Eco"));
        names.add(obj("val", "1500", "title", "Standard"));
        names.add(obj("val", "2500", "title", "HD"));
        int offset = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return obj("timeshift", obj("value", a.timeshift, "list", Arrays.asList(0, 1, 2, 3, 4, 5, 6)),
                "timezone", obj("value", String.format("%+03d%02d", offset / 60, Math.abs(offset % 60))),
                "http_caching", obj("value", a.buffer, "list", Arrays.asList(1500, 3000, 5000, 8000)),
                "stream_server", obj("value", a.streamServer, "list", servers),
                "bitrate", obj("value", a.bitrate, "list", Arrays.asList("900", "1500", "2500"), "names", names));
    }

    static Reply channelList(Req r, Account a) {
        boolean all = "all".equals(r.get("show"));
        if (all && !a.pcode.equals(r.get("protect_code"))) return error(ERR_REFUSED, "Wrong parental code");
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, String[]> g : GROUPS.entrySet()) {
            List<Object> channels = new ArrayList<>();
            for (Channel c : CHANNELS.values()) {
                if (!c.group.equals(g.getKey())) continue;
                boolean hidden = a.hidden.contains(c.id);
                if (hidden && !all) continue;
                long[] cur = programmeAt(c.id, now());
                Map<String, Object> ch = obj("id", c.id, "name", c.name, "is_video", c.video,
                        "have_archive", c.archive, "protected", c.prot, "hidden", hidden ? 1 : 0,
                        "icon", "/img/ico/" + c.id + ".png", "big_icon", "/img/ico/big/" + c.id + ".png",
                        "epg_progname", programmeName(c.id, cur[0], (int) cur[2]),
                        "epg_start", cur[0], "epg_end", cur[1]);
                channels.add(ch);
            }
            if (!channels.isEmpty()) groups.add(obj("id", g.getKey(), "name", g.getValue()[0], "channels", channels));
        }
        return json(obj("groups", groups, "servertime", now()));
    }

    // ---- EPG, made from the clock: each channel's day is cut into programmes whose lengths follow
    // a sequence seeded by the channel and the date ----

    static final int[] LENGTHS = {30, 45, 60, 90, 120};
    static final String[][] TITLES = {
            {"Morning News", "Weather", "World Report", "Evening News", "Talk of the Day", "Business Today", "Night News"},
            {"Feature Film", "Classic Cinema", "Premiere", "Film Club", "Short Films", "Director's Cut", "Late Movie"},
            {"Football Live", "Match of the Week", "Tennis", "Sports Magazine", "Cycling", "Volleyball", "Highlights"},
            {"Morning Music", "Hits", "Jazz Hour", "Request Show", "Classics", "Chart Show", "Night Sounds"}};

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    static long nextDay(long dayStart) {
        return dayStart(dayStart + 36 * 3600L);
    }

    /** Programmes of one day: {start, end, index} each, back to back from midnight to midnight. */
    static List<long[]> day(String cid, long dayStart) {
        List<long[]> list = new ArrayList<>();
        long end = nextDay(dayStart);
        long seed = cid.hashCode() * 31L + dayStart / 3600;
        long t = dayStart;
        int i = 0;
        while (t < end) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            long len = LENGTHS[(int) ((seed >>> 33) % LENGTHS.length)] * 60L;
            long e = Math.min(t + len, end);
            list.add(new long[]{t, e, i++});
            t = e;
        }
        return list;
    }

    static long[] programmeAt(String cid, long t) {
        for (long[] p : day(cid, dayStart(t))) if (p[0] <= t && t < p[1]) return p;
        return new long[]{t, t + 1800, 0};
    }

    static List<long[]> programmes(String cid, long from, long to) {
        List<long[]> list = new ArrayList<>();
        for (long d = dayStart(from); d < to; d = nextDay(d))
            for (long[] p : day(cid, d)) if (p[1] > from && p[0] < to) list.add(p);
        return list;
    }

    static String programmeName(String cid, long start, int index) {
        Channel c = CHANNELS.get(cid);
        int kind = c == null ? 0 : Math.min(Integer.parseInt(c.group) - 1, TITLES.length - 1);
        String[] titles = TITLES[kind];
        int n = (int) Math.floorMod(start / 60 + cid.hashCode(), (long) titles.length);
        return titles[n] + " (" + (index + 1) + ")";
    }

    static Map<String, Object> epgEntry(String cid, long[] p) {
        return obj("ut_start", p[0], "t_start", new SimpleDateFormat("HH:mm").format(new Date(p[0] * 1000L)),
                "progname", programmeName(cid, p[0], (int) p[2]));
    }

    static Reply epg(Req r) throws Exception {
        String cid = r.get("cid", "");
        if (!CHANNELS.containsKey(cid)) return error(ERR_WRONG_CHANNEL, "Wrong channel");
        long start = dayStart(now());
        String d = r.get("day");
        if (d != null && d.matches("\\d{6}")) {
            SimpleDateFormat f = new SimpleDateFormat("ddMMyy");
            f.setLenient(false);
            start = f.parse(d).getTime() / 1000L;
        } else if (d != null && d.matches("\\d{9,}")) {
            start = dayStart(Long.parseLong(d));
        }
        List<Object> list = new ArrayList<>();
        for (long[] p : day(cid, start)) list.add(epgEntry(cid, p));
        return json(obj("epg", list, "servertime", now()));
    }

    static Reply epgCurrent(Req r, Account a) {
        int count = Math.max(2, r.getInt("epg", 3));
        List<Object> out = new ArrayList<>();
        long t = now();
        for (String cid : r.get("cids", "").split(",")) {
            cid = cid.trim();
            if (!CHANNELS.containsKey(cid) || a.hidden.contains(cid)) continue;
            List<Object> list = new ArrayList<>();
            for (long[] p : programmes(cid, t, t + 12 * 3600L)) {
                if (list.size() == count) break;
                list.add(obj("progname", programmeName(cid, p[0], (int) p[2]), "ts", p[0]));
            }
            out.add(obj("cid", Integer.parseInt(cid), "epg", list));
        }
        return json(obj("epg", out, "servertime", t));
    }

    static Reply epg3(Req r, Account a) {
        long from = r.getInt("dtime", 0);
        String dt = r.get("dtime", "");
        if (dt.matches("\\d{12,}")) from = Long.parseLong(dt) / 1000L;       // milliseconds
        else if (dt.matches("\\d+")) from = Long.parseLong(dt);
        if (from <= 0) from = now();
        int hours = Math.max(1, Math.min(48, r.getInt("period", 3)));
        long to = from + hours * 3600L;
        List<Object> out = new ArrayList<>();
        for (Channel c : CHANNELS.values()) {
            if (a.hidden.contains(c.id)) continue;
            List<Object> list = new ArrayList<>();
            for (long[] p : programmes(c.id, from, to)) list.add(epgEntry(c.id, p));
            out.add(obj("id", Integer.parseInt(c.id), "name", c.name, "epg", list));
        }
        return json(obj("epg3", out, "servertime", now()));
    }

    static Reply getUrl(Req r, Account a) {
        String cid = r.get("cid", "");
        Channel c = CHANNELS.get(cid);
        if (c == null || a.hidden.contains(cid)) return error(ERR_WRONG_CHANNEL, "Wrong channel");
        if (c.prot == 1 && !a.pcode.equals(r.get("protect_code")))
            return json(obj("url", "protected", "servertime", now()));
        StringBuilder url = new StringBuilder("https://" + a.streamServer + "/stream/" + cid + ".m3u8?sid=" + a.sid
                + "&br=" + a.bitrate);
        String gmt = r.get("gmt");
        if (gmt != null && !gmt.isEmpty()) {
            long g;
            try {
                g = Long.parseLong(gmt.trim());
            } catch (NumberFormatException e) {
                return error(ERR_REFUSED, "Wrong archive time");
            }
            if (a.archive != 1) return error(ERR_REFUSED, "Archive is not in your package");
            if (c.archive != 1) return error(ERR_REFUSED, "This channel has no archive");
            if (g > now() || g < now() - ARCHIVE_DAYS * 24 * 3600L) return error(ERR_REFUSED, "No archive for this time");
            url.append("&gmt=").append(g);
        } else if (!"0".equals(a.timeshift)) {
            url.append("&ts=").append(a.timeshift);
        }
        return json(obj("url", url.toString(), "servertime", now()));
    }

    static Reply settingsSet(Req r, Account a) {
        String var = r.get("var", "");
        if (var.equals("pcode")) {
            String oldCode = r.get("old_code", ""), newCode = r.get("new_code", ""), confirm = r.get("confirm_code", "");
            if (!a.pcode.equals(oldCode)) return error(ERR_REFUSED, "Wrong parental code");
            if (!newCode.matches("\\d{4,8}")) return error(ERR_REFUSED, "The new code must have 4 to 8 digits");
            if (!newCode.equals(confirm)) return error(ERR_REFUSED, "The new code and its confirmation differ");
            a.pcode = newCode;
            return json(obj("success", true, "servertime", now()));
        }
        String val = r.get("val", "");
        Map<String, Object> current = settings(a);
        @SuppressWarnings("unchecked")
        Map<String, Object> section = (Map<String, Object>) current.get(var);
        if (section == null || var.equals("timezone")) return error(ERR_REFUSED, "Unknown setting " + var);
        boolean allowed = false;
        for (Object o : (List<?>) section.get("list")) {
            Object v = o instanceof Map ? ((Map<?, ?>) o).get("ip") : o;
            if (String.valueOf(v).equals(val)) allowed = true;
        }
        if (!allowed) return error(ERR_REFUSED, "Value not allowed for " + var);
        switch (var) {
            case "stream_server": a.streamServer = val; break;
            case "http_caching": a.buffer = val; break;
            case "bitrate": a.bitrate = val; break;
            default: a.timeshift = val;
        }
        return json(obj("success", true, "settings", settings(a), "servertime", now()));
    }

    static Reply rule(Req r, Account a) {
        if (!a.pcode.equals(r.get("protect_code"))) return error(ERR_REFUSED, "Wrong parental code");
        String cmd = r.get("cmd", "");
        if (!cmd.equals("show_channel") && !cmd.equals("hide_channel")) return error(ERR_REFUSED, "Unknown command");
        List<String> cids = new ArrayList<>();
        for (String cid : r.get("cid", "").split(",")) {
            cid = cid.trim();
            if (!CHANNELS.containsKey(cid)) return error(ERR_WRONG_CHANNEL, "Wrong channel " + cid);
            cids.add(cid);
        }
        if (cmd.equals("hide_channel")) a.hidden.addAll(cids);
        else a.hidden.removeAll(cids);
        return json(obj("success", true, "hidden", new ArrayList<>(a.hidden), "servertime", now()));
    }

    static Reply vodManage(Req r, Account a) {
        if (!a.pcode.equals(r.get("protect_code"))) return error(ERR_REFUSED, "Wrong parental code");
        String cmd = r.get("cmd", "");
        if (cmd.equals("set_user_rates")) {
            for (String key : RATE_KEYS) {
                String v = r.get(key);
                if (v == null) continue;
                if (!v.matches("[0-5]")) return error(ERR_REFUSED, "Rate must be 0 to 5");
                a.rates.put(key, Integer.parseInt(v));
            }
        } else if (!cmd.equals("get_user_rates")) {
            return error(ERR_REFUSED, "Unknown command");
        }
        return json(obj("rates", new LinkedHashMap<>(a.rates), "servertime", now()));
    }

    // ---- VOD ----

    static boolean allowed(Account a, Film f) {
        for (String k : RATE_KEYS) if (f.rates.get(k) > a.rates.get(k)) return false;
        return true;
    }

    static String genreStr(Film f) {
        StringBuilder sb = new StringBuilder();
        for (int g : f.genres) sb.append(sb.length() == 0 ? "" : ", ").append(GENRES.get(g));
        return sb.toString();
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t * 1000L));
    }

    static long created(Film f) {
        return dayStart(now()) - f.daysOld * 24 * 3600L + 12 * 3600L;
    }

    static Map<String, Object> row(Account a, Film f, int board, int order) {
        List<Object> videoData = new ArrayList<>();
        for (String fmt : f.formats) videoData.add(obj("format", fmt, "nums", f.parts));
        Map<String, Object> m = obj("id", f.id, "name", f.name, "name_orig", f.nameOrig, "year", f.year,
                "country", COUNTRIES.get(f.country)[0], "director", f.director, "actors", f.actors,
                "description", f.description, "rate_imdb", f.imdb, "rate_kinopoisk", 0, "rate_mpaa", 0,
                "viewed", f.viewed, "vis", "1", "poster", "/img/posters/" + f.id + ".jpg", "genre_str", genreStr(f),
                "dt_create", date(created(f)), "dt_modify", date(created(f)), "pass_protect", !allowed(a, f),
                "sortorder", order, "genreboard_genre", String.valueOf(board), "video_data", videoData,
                "scenario", "", "studio", 0, "holder", 0, "awards", 0, "budget", 0, "lenght", f.length);
        for (String k : RATE_KEYS) m.put("rate_" + k, f.rates.get(k));
        return m;
    }

    static Reply vodGenres() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> g : GENRES.entrySet()) list.add(obj("id", g.getKey(), "name", g.getValue()));
        return json(obj("genres", list, "servertime", now()));
    }

    static List<Film> sorted(String type) {
        List<Film> list = new ArrayList<>(FILMS);
        if (type.equals("best")) list.sort(Comparator.comparingDouble((Film f) -> -f.imdb));
        else list.sort(Comparator.comparingInt((Film f) -> f.daysOld).thenComparingInt(f -> -f.id));
        return list;
    }

    static boolean hasGenre(Film f, int g) {
        for (int x : f.genres) if (x == g) return true;
        return false;
    }

    /** vod_list and vodproxy/search: order (last/best/text), genre, text query, country, year, paging. */
    static Reply vodList(Req r, Account a, boolean search) {
        int nums = Math.max(1, Math.min(100, r.getInt("nums", 20)));
        String type = r.get("type", "last");
        if (r.get("genreslast") != null && !search) {
            List<Object> rows = new ArrayList<>();
            Set<Integer> listed = new TreeSet<>();   // each film once, on the first board of its genres
            for (int g : GENRES.keySet()) {
                int n = 0;
                for (Film f : sorted("last"))
                    if (hasGenre(f, g) && allowed(a, f) && n < nums && listed.add(f.id)) rows.add(row(a, f, g, n++));
            }
            return json(obj("type", "genreslast", "total", rows.size(), "count", rows.size(), "page", 1, "rows", rows,
                    "servertime", now()));
        }
        int genre = r.getInt("genre", 0);
        if (type.matches("\\d+")) {          // a genre id passed as the type
            if (genre == 0) genre = Integer.parseInt(type);
            type = "last";
        }
        String query = r.get("query", "").toLowerCase(Locale.ROOT).trim();
        String country = r.get("country", "all");
        int year = r.getInt("year", 0);
        List<Film> match = new ArrayList<>();
        for (Film f : sorted(type)) {
            if (!allowed(a, f)) continue;
            if (genre > 0 && !hasGenre(f, genre)) continue;
            if (!country.equals("all") && !f.country.equalsIgnoreCase(country)) continue;
            if (year > 0 && f.year != year) continue;
            if (!query.isEmpty()) {
                String hay = (f.name + " " + f.nameOrig + " " + f.actors + " " + f.director + " " + f.description)
                        .toLowerCase(Locale.ROOT);
                if (!hay.contains(query)) continue;
            }
            match.add(f);
        }
        int page = Math.max(1, r.getInt("page", 1));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * nums; i < Math.min(match.size(), page * nums); i++)
            rows.add(row(a, match.get(i), genre > 0 ? genre : match.get(i).genres[0], i));
        return json(obj("type", type, "total", match.size(), "count", nums, "page", page, "rows", rows,
                "servertime", now()));
    }

    static Reply favList(Req r, Account a) {
        int nums = Math.max(1, Math.min(100, r.getInt("nums", 20)));
        int page = Math.max(1, r.getInt("page", 1));
        List<Integer> ids = new ArrayList<>(a.favourites);
        Collections.reverse(ids);
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * nums; i < Math.min(ids.size(), page * nums); i++) {
            Film f = film(ids.get(i));
            rows.add(row(a, f, -1, i));
        }
        return json(obj("type", "fav", "total", ids.size(), "count", nums, "page", page, "rows", rows,
                "servertime", now()));
    }

    static Film film(int id) {
        for (Film f : FILMS) if (f.id == id) return f;
        return null;
    }

    static Film film(Req r, String key) {
        try {
            return film(Integer.parseInt(r.get(key, "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Reply favChange(Req r, Account a, boolean add) {
        Film f = film(r, "id");
        if (f == null) return error(ERR_REFUSED, "No such film");
        if (add) a.favourites.add(f.id);
        else a.favourites.remove(f.id);
        return json(obj("success", true, "servertime", now()));
    }

    static Reply vodInfo(Req r, Account a) {
        Film f = film(r, "id");
        if (f == null) return error(ERR_REFUSED, "No such film");
        Map<String, Object> film = row(a, f, f.genres[0], 0);
        film.remove("video_data");
        film.put("favorite", a.favourites.contains(f.id) ? "true" : "false");
        film.put("pass_protect", allowed(a, f) ? "false" : "true");
        List<Object> genres = new ArrayList<>();
        for (int g : f.genres) genres.add(obj("id", g, "name", GENRES.get(g)));
        film.put("genres", genres);
        List<Object> videos = new ArrayList<>();
        String[] all = {"tv", "dvd", "hd"};
        for (String fmt : f.formats) {
            int fi = Arrays.asList(all).indexOf(fmt) + 1;
            for (int part = 1; part <= f.parts; part++) {
                int h = fmt.equals("hd") ? 720 : fmt.equals("dvd") ? 576 : 360;
                videos.add(obj("id", String.valueOf(f.id * 100 + fi * 10 + part), "id_content", f.id, "num", part,
                        "title", f.parts > 1 ? "Part " + part : f.name, "size", (long) f.length * h * 20000L,
                        "width", h * 16 / 9, "height", h, "url", "", "format", fmt, "codec", "aac"));
            }
        }
        film.put("videos", videos);
        List<Object> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++)
            images.add(obj("id", f.id * 10 + i, "size", 0, "width", 320, "height", 180,
                    "url", "stills/" + f.id + "_" + i + ".jpg", "type", "2", "format", "jpg"));
        film.put("images", images);
        return json(obj("film", film, "servertime", now()));
    }

    /** Video ids are film id * 100 + format (1 tv, 2 dvd, 3 hd) * 10 + part. */
    static boolean hasVideo(Film f, int videoId) {
        int fmt = videoId / 10 % 10, part = videoId % 10;
        return fmt >= 1 && fmt <= 3 && Arrays.asList(f.formats).contains(new String[]{"tv", "dvd", "hd"}[fmt - 1])
                && part >= 1 && part <= f.parts;
    }

    static Reply vodUrl(Req r, Account a) {
        String fileId = r.get("fileid", "");
        Film f = fileId.matches("\\d{3,}") ? film(Integer.parseInt(fileId) / 100) : null;
        if (f == null || !hasVideo(f, Integer.parseInt(fileId))) return error(ERR_REFUSED, "No such file");
        if (!allowed(a, f) && !a.pcode.equals(r.get("protect_code"))) return error(ERR_REFUSED, "Protected content");
        String url = "https://" + a.streamServer + "/vod/" + fileId + ".mp4?sid=" + a.sid + "&br=" + a.bitrate;
        return json(obj("url", url, "ad_url", "", "servertime", now()));
    }

    // ================================ calsabex.tv site ================================

    static Account byPassword(Req r) {
        Account a = ACCOUNTS.get(r.get("login", ""));
        return a != null && a.password.equals(r.get("password", r.get("pass", ""))) ? a : null;
    }

    static Account bySupportToken(String token) {
        for (Account a : ACCOUNTS.values()) if (a.supportToken.equals(token)) return a;
        return null;
    }

    static Reply mobileData(Req r) {
        Account a = byPassword(r);
        if (a == null) return json(401, obj("status", false, "error", "Wrong subscription number or password"));
        return json(obj("status", true, "response", obj("token", a.supportToken, "isRenewal", !a.trial,
                "login", a.login, "packet_expire", a.expire)));
    }

    static Reply mobileAuth(Req r) {
        Account a = byPassword(r);
        if (a == null) return json(401, obj("status", false, "error", "Wrong subscription number or password"));
        return json(obj("status", true, "token", a.supportToken));
    }

    static Reply supportMessages(Req r) {
        Account a = bySupportToken(r.get("token", ""));
        if (a == null) return json(obj("status", false, "messages", new ArrayList<>()));
        return json(obj("status", true, "messages", a.messages));
    }

    static Reply supportComment(Req r) {
        Account a = bySupportToken(r.get("token", ""));
        String text = r.get("message", "").trim();
        if (a == null) return json(obj("status", false, "error", "Invalid token"));
        if (text.isEmpty()) return json(obj("status", false, "error", "Empty message"));
        a.addMessage(0, text);
        return json(obj("status", true, "message_id", a.messages.size()));
    }

    /** secretKey must be md5(token + the X-Calsabex-Auth-Token header + serialNo). */
    static Reply pushGive(Req r) throws Exception {
        String token = r.get("token", "");
        String auth = r.ex.getRequestHeaders().getFirst("X-Calsabex-Auth-Token");
        String appId = r.ex.getRequestHeaders().getFirst("X-Calsabex-App-Id");
        String serial = r.get("serialNo") == null ? "null" : r.get("serialNo");
        if (token.isEmpty() || auth == null || appId == null) return json(400, obj("status", false, "error", "Missing fields"));
        if (!md5(token + auth + serial).equalsIgnoreCase(r.get("secretKey", "")))
            return json(403, obj("status", false, "error", "Bad signature"));
        String login = r.get("login_code");
        PUSH_TOKENS.put(token, obj("login", login, "brand", r.get("brand"), "model", r.get("model"),
                "serial", serial, "app", appId));
        return json(obj("status", true, "tokens", PUSH_TOKENS.size()));
    }

    static Reply vodFilters(Req r) {
        boolean pl = "pl".equalsIgnoreCase(r.get("l", "pl"));
        Map<String, Object> countries = new LinkedHashMap<>();
        Set<Integer> years = new TreeSet<>(Comparator.reverseOrder());
        for (Film f : FILMS) {
            countries.put(f.country, COUNTRIES.get(f.country)[pl ? 1 : 0]);
            years.add(f.year);
        }
        return json(obj("status", true, "response", obj("countries", countries, "years", new ArrayList<>(years))));
    }

    /**
     * GET tells whether this device (STB_SERIAL header) had its trial; POST grants one, once per
     * device and once per e-mail/phone. A second POST answers HTTP 400 {"error": ...}.
     */
    static Reply trial(Req r) {
        String serial = r.ex.getRequestHeaders().getFirst("STB_SERIAL");
        if (serial == null) serial = r.get("serial", "unknown");
        String contact = r.get("email", r.get("phone", ""));
        boolean granted = TRIALS.containsKey(serial) || (!contact.isEmpty() && TRIALS.containsKey("contact:" + contact));
        if (r.ex.getRequestMethod().equals("GET")) return json(obj("status", true, "granted", granted));
        if (granted) return json(400, obj("status", false, "error", "Trial already granted"));
        Account a = new Account(String.valueOf(++trialCounter), String.valueOf(1000 + RANDOM.nextInt(9000)), "Trial", "99",
                now() + 3 * 24 * 3600L, 1, 1);
        a.trial = true;
        addAccount(a);
        TRIALS.put(serial, a);
        if (!contact.isEmpty()) TRIALS.put("contact:" + contact, a);
        return json(obj("status", true, "login", a.login, "password", a.password, "packet_name", a.packetName,
                "packet_expire", a.expire));
    }

    // ================================ streams and pictures ================================

    static Object streamAccount(Req r) {
        Account a = SESSIONS.get(r.get("sid", ""));
        if (a == null || a.expire < now()) return new Reply(403, "text/plain", "Invalid session\n".getBytes(StandardCharsets.UTF_8));
        return a;
    }

    static Reply streamPlaylist(Req r, String cid) {
        Object who = streamAccount(r);
        if (who instanceof Reply) return (Reply) who;
        Account a = (Account) who;
        Channel c = CHANNELS.get(cid);
        if (c == null || a.hidden.contains(cid)) return new Reply(404, "text/plain", "No such channel\n".getBytes(StandardCharsets.UTF_8));
        String gmt = r.get("gmt");
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        if (gmt != null && gmt.matches("\\d+")) {
            if (c.archive != 1 || a.archive != 1) return new Reply(403, "text/plain", "No archive\n".getBytes(StandardCharsets.UTF_8));
            long from = Long.parseLong(gmt);
            long to = Math.min(programmeAt(cid, from)[1], now());
            if (to <= from) to = Math.min(from + SEGMENT_SECONDS, now());
            long first = from / SEGMENT_SECONDS;
            sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long n = first; n * SEGMENT_SECONDS < to; n++) sb.append("#EXTINF:6.0,\nseg/").append(n).append(".aac\n");
            sb.append("#EXT-X-ENDLIST\n");
        } else {
            long shift = 3600L * r.getInt("ts", 0);
            long last = (now() - shift) / SEGMENT_SECONDS;
            sb.append("#EXT-X-MEDIA-SEQUENCE:").append(last - 4).append('\n');
            for (long n = last - 4; n <= last; n++) sb.append("#EXTINF:6.0,\nseg/").append(n).append(".aac\n");
        }
        return new Reply(200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply vodFile(Req r, String fileId) {
        Object who = streamAccount(r);
        if (who instanceof Reply) return (Reply) who;
        Film f = fileId.matches("\\d{3,}") ? film(Integer.parseInt(fileId) / 100) : null;
        if (f == null || !hasVideo(f, Integer.parseInt(fileId)) || ((Account) who).vod != 1) return new Reply(404, "text/plain", "No such file\n".getBytes(StandardCharsets.UTF_8));
        return new Reply(200, "video/mp4", filmFile(f.length * 60L * FILM_RATE));
    }

    static final int FILM_RATE = 8000;   // the films' sound: AAC-LC, mono, 8 kHz
    static final byte[] SILENT_FRAME = {0x00, (byte) 0xC8, 0x00, 0x07};   // one raw AAC-LC frame of silence

    /**
     * A progressive MP4 file (ISO BMFF) of so many audio samples: ftyp, moov with one AAC track,
     * then mdat with a silent frame for each 1024 samples, the last frame only as long as is left.
     */
    static byte[] filmFile(long samples) {
        int frames = (int) ((samples + 1023) / 1024);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) data.writeBytes(SILENT_FRAME);
        byte[] ftyp = box("ftyp", "isom", 0x200, "isom", "iso2", "mp41");
        byte[] moov = moov(samples, frames, 0);
        moov = moov(samples, frames, ftyp.length + moov.length + 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ftyp);
        out.writeBytes(moov);
        out.writeBytes(box("mdat", data.toByteArray()));
        return out.toByteArray();
    }

    /** The moov box of filmFile, its one chunk of samples at dataOffset. */
    static byte[] moov(long samples, int frames, int dataOffset) {
        int ms = (int) (samples * 1000 / FILM_RATE);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        // ES descriptor: ES_ID 1; decoder config: MPEG-4 audio, audio stream, AudioSpecificConfig
        // AAC-LC / 8 kHz / mono (0x1588); SL config: predefined 2
        byte[] esds = box("esds", 0, new byte[]{3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                5, 2, 0x15, (byte) 0x88, 6, 1, 2});
        byte[] stbl = box("stbl",
                box("stsd", 0, 1, box("mp4a", 0, 1, 0, 0, 0x10010, 0, FILM_RATE << 16, esds)),
                box("stts", 0, 2, frames - 1, 1024, 1, (int) (samples - (frames - 1) * 1024L)),
                box("stsc", 0, 1, 1, frames, 1),
                box("stsz", 0, SILENT_FRAME.length, frames),
                box("stco", 0, 1, dataOffset));
        byte[] minf = box("minf", box("smhd", 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))), stbl);
        byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, FILM_RATE, (int) samples, 0x55C40000),
                box("hdlr", 0, 0, "soun", 0, 0, 0, new byte[]{0}), minf);
        return box("moov", box("mvhd", 0, 0, 0, 1000, ms, 0x10000, 0x1000000, 0, 0, matrix, 0, 0, 0, 0, 0, 0, 2),
                box("trak", box("tkhd", 7, 0, 0, 1, 0, ms, 0, 0, 0, 0x1000000, matrix, 0, 0), mdia));
    }

    /** An ISO BMFF box: size, type, then its fields (int: 32 bits, int[], String: four letters, byte[]). */
    static byte[] box(String type, Object... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object o : fields) {
            if (o instanceof byte[]) body.writeBytes((byte[]) o);
            else if (o instanceof String) body.writeBytes(((String) o).getBytes(StandardCharsets.US_ASCII));
            else for (int v : o instanceof int[] ? (int[]) o : new int[]{(Integer) o})
                body.writeBytes(ByteBuffer.allocate(4).putInt(v).array());
        }
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    /**
     * An HLS packed-audio segment: an ID3 tag with the segment's start as the transport stream
     * timestamp (90 kHz), then 6 seconds of silent AAC-LC frames (44.1 kHz mono) in ADTS.
     */
    static byte[] audioSegment(long n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] owner = "com.apple.streaming.transportStreamTimestamp".getBytes(StandardCharsets.US_ASCII);
        int frameSize = owner.length + 1 + 8;
        out.writeBytes(new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (frameSize + 10)});
        out.writeBytes(new byte[]{'P', 'R', 'I', 'V', 0, 0, 0, (byte) frameSize, 0, 0});
        out.writeBytes(owner);
        out.write(0);
        long ts = (n * SEGMENT_SECONDS * 90000L) & ((1L << 33) - 1);
        for (int i = 7; i >= 0; i--) out.write((int) (ts >>> (8 * i)) & 0xff);
        byte[] adts = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC};
        int frames = SEGMENT_SECONDS * 44100 / 1024;
        for (int i = 0; i < frames; i++) {
            out.writeBytes(adts);
            out.writeBytes(SILENT_FRAME);
        }
        return out.toByteArray();
    }

    static final Map<String, byte[]> PICTURES = new HashMap<>();

    /** A small PNG whose colour comes from the path, so each icon and poster differs. */
    static byte[] picture(String path) throws IOException {
        synchronized (PICTURES) {
            byte[] b = PICTURES.get(path);
            if (b != null) return b;
            boolean poster = path.contains("poster");
            BufferedImage img = new BufferedImage(poster ? 40 : 32, poster ? 60 : 32, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.6f, 0.8f);
            for (int x = 0; x < img.getWidth(); x++)
                for (int y = 0; y < img.getHeight(); y++)
                    img.setRGB(x, y, (x + y) % 8 < 4 ? c.getRGB() : c.darker().getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            PICTURES.put(path, out.toByteArray());
            return out.toByteArray();
        }
    }

    // ================================ helpers ================================

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object x : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, x);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** args: keystore (PKCS12) path, its password, https port, http port (0 = none). */
    public static void main(String[] args) throws Exception {
        String keystore = args[0];
        char[] password = args[1].toCharArray();
        int httpsPort = Integer.parseInt(args[2]);
        int httpPort = Integer.parseInt(args[3]);
        initState();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        if (httpPort > 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
            http.createContext("/", StandInServer::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
        }
        System.out.println("stand-in server up: https " + httpsPort + ", http " + httpPort);
    }
}
