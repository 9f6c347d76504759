// Stand-in for the app's backend server (which can't be had here): an in-process HTTP server on
// 127.0.0.1 (JDK com.sun.net.httpserver) serving the generic configuration, the one API URL every
// app call goes to (content.prefix.url), the ad URL, pages, logos, HLS playlists and the card
// payment page. Answers are computed from stubs/backend/data.json, the caller's token and the
// current time. Billing and entitlement checks always refuse; no member here grants a package or
// issues a code (only the tests' backend.Purchases does).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    // Status codes: 1413, 2201, 2410, 3803, 3995, 3998 and 7408 are the ones the app reacts to; the rest
    // only carry their description to the screen.
    static final int OK = 200, BAD_LOGIN = 1401, BAD_TOKEN = 1413, NO_DATA = 2201, AC_REFUSED = 2410,
            NOT_ENTITLED = 3403, BLACKOUT = 3998, BAD_REQUEST = 4000, CARD_NOT_FOUND = 4101,
            BILL_REFUSED = 4102, CODE_INVALID = 4201, UNPAID = 4301, UPDATE_REQUIRED = 3803, SIGNED_OUT = 7408,
            VALUE_CODE = 3995;
    static final long DAY = 86400;
    static final String JSON = "application/json; charset=utf-8";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final JSONObject data;
    private final long started = now();
    final Map<String, JSONObject> users = new LinkedHashMap<>(), channels = new LinkedHashMap<>(),
            packages = new LinkedHashMap<>(), shelves = new LinkedHashMap<>(), shows = new LinkedHashMap<>(),
            items = new LinkedHashMap<>(); // library programs (episodes and movies) by program id
    private final Map<String, String[]> sessions = new HashMap<>(); // token -> {user id, provider}
    // Filled only by the tests (src/test/java/backend), which stand for a purchase; this server only reads them.
    final Map<String, Map<String, Long>> grants = new HashMap<>(); // user -> package -> granted at
    final Map<String, Long> libraryTime = new HashMap<>();
    private final Map<String, Long> licences = new HashMap<>(); // user + "/" + movie id -> viewing period started at
    final Map<String, Integer> valueCodes = new HashMap<>(); // stored-value code -> value (tests only)
    private final Map<String, Integer> acceptedTerms = new HashMap<>();
    private final Map<String, Integer> unions = new HashMap<>(); // token -> parameterless GETs answered
    private final List<String> ended = new ArrayList<>(); // tokens of sessions ended by the service
    private final List<String> operations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String minAppVersion = "";

    public static Backend start() throws IOException { return start(0); }

    public static Backend start(int port) throws IOException { return start(port, null); }

    /** Starts on 127.0.0.1:port (0 = any free port); dataFile null = the default data.json. */
    public static Backend start(int port, File dataFile) throws IOException {
        return new Backend(port, dataFile);
    }

    private Backend(int port, File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(readAll(openData(dataFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad backend data: " + e.getMessage(), e);
        }
        for (JSONObject u : list(data, "users")) users.put(u.optString("id"), u);
        for (JSONObject c : list(data, "channels")) channels.put(c.optString("code"), c);
        for (JSONObject p : list(data, "packages")) packages.put(p.optString("code"), p);
        for (JSONObject s : list(data, "shelves")) shelves.put(s.optString("code").toUpperCase(Locale.ROOT), s);
        for (JSONObject s : list(data, "tvshows")) {
            shows.put(s.optString("code"), s);
            for (JSONObject e : list(s, "episodes"))
                items.put(e.optString("id"), with(e, "class", "tv_program", "show", s.optString("code"),
                        "package", s.optString("package")));
        }
        for (JSONObject m : list(data, "movies")) items.put(m.optString("id"), with(m, "class", "movie_program"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    private static InputStream openData(File f) throws IOException {
        if (f == null && System.getProperty("backend.data") != null) f = new File(System.getProperty("backend.data"));
        if (f != null) return new FileInputStream(f);
        InputStream in = Backend.class.getResourceAsStream("data.json");
        if (in != null) return in;
        f = new File("stubs/backend/data.json");
        if (f.isFile()) return new FileInputStream(f);
        throw new FileNotFoundException("backend data.json: not on the class path and no ./stubs/backend/data.json");
    }

    public String baseUrl() { return base; }

    public int port() { return server.getAddress().getPort(); }

    /** The generic-configuration URL to store in AppSetting.custom_generic. */
    public String genericUrl() { return base + "/generic"; }

    /** content.prefix.url: the single URL every API call goes to. */
    public String apiUrl() { return base + "/api"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For tests only: from now on refuse (status 3803) requests whose app version is below v. */
    public synchronized void requireAppVersion(String v) { minAppVersion = v; }

    /** True when the signed-in app's header (base64 JSON) names a version_apk below minAppVersion. */
    private boolean retired(String header) {
        if (header == null || minAppVersion.isEmpty()) return false;
        String[] have, need = minAppVersion.split("\\.");
        try {
            have = new JSONObject(new String(Base64.getMimeDecoder().decode(header), StandardCharsets.UTF_8))
                    .optString("version_apk").split("\\.");
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0, n = Integer.parseInt(need[i]);
            if (h != n) return h < n;
        }
        return false;
    }

    /** For tests only: ends the user's sessions, as when the account is signed out by the service. */
    public synchronized void endSessions(String userId) {
        for (Map.Entry<String, String[]> e : sessions.entrySet()) if (e.getValue()[0].equals(userId)) ended.add(e.getKey());
    }

    /** The operations the API URL has told apart so far, in arrival order (app tag names). */
    public synchronized List<String> operations() { return new ArrayList<>(operations); }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        Reply(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            List<String> bodyKeys = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), p, null);
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (post) parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p, bodyKeys);
            String token = ex.getRequestHeaders().getFirst("X-TVS-Token");
            if (token == null || token.trim().isEmpty()) token = p.get("token");
            synchronized (this) {
                r = retired(ex.getRequestHeaders().getFirst("LD_X_LIBRARY_PARAM"))
                        ? json(err(UPDATE_REQUIRED, "This version of the app is no longer supported. Please update.", "แอปเวอร์ชันนี้ไม่รองรับแล้ว กรุณาอัปเดต"))
                        : route(ex.getRequestURI().getPath(), post, p, bodyKeys, token == null ? "" : token.trim());
            }
        } catch (NoData e) {
            r = json(err(NO_DATA, e.getMessage(), e.th));
        } catch (RuntimeException e) {
            r = json(err(BAD_REQUEST, "Bad request: " + e.getMessage(), "คำขอไม่ถูกต้อง"));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    private Reply route(String path, boolean post, Map<String, String> p, List<String> bodyKeys, String token) {
        if (path.equals("/generic")) return json(generic());
        if (path.equals("/api")) return json(api(post, p, bodyKeys, token));
        if (path.equals("/ads")) return json(ads());
        if (path.equals("/payment")) return new Reply(200, "text/plain; charset=utf-8", payment(p).toString());
        if (path.startsWith("/page/")) return page(path.substring(6));
        if (path.startsWith("/stream/")) return stream(path.substring(8));
        if ((path.startsWith("/logo/") || path.startsWith("/img/")) && path.endsWith(".png"))
            return new Reply(200, "image/png", PNG);
        return new Reply(404, "text/plain", "not found");
    }

    private Reply json(JSONObject o) { return new Reply(200, JSON, o.toString().replace("{base}", base)); }

    // ---------------------------------------------------------------- telling operations apart

    /** Names the request by method, parameter names/values and order (BACKEND-CONTRACT §4). */
    static String classify(boolean post, Map<String, String> p, List<String> bodyKeys) {
        if (post) {
            if (p.containsKey("identity")) return "facebook".equals(p.get("provider")) ? "connect_facebook" : "connect_trueid";
            if (p.containsKey("smc_no")) return p.containsKey("smc") ? "verify_idcard"
                    : p.containsKey("package_code") ? "buy_by_smc" : "verify_smc";
            if (p.containsKey("subscribe_no")) return "buy_by_smc";
            if (p.containsKey("payment_ref")) return "buy_package_cc";
            if (p.containsKey("amount") && p.containsKey("channel")) return "payment";
            if (p.containsKey("access_code") && p.containsKey("package_code"))
                return bodyKeys.indexOf("package_code") < bodyKeys.indexOf("access_code") ? "buy_package_ac" : "purchase_accesscode";
            if (p.containsKey("access_code")) return "redeem_accesscode";
            if (p.containsKey("redeem_code")) return "verify_accesscode";
            if (p.containsKey("network")) return "request_notice";
            if (p.containsKey("data")) return "request_unlinktvsid";
            return "unknown";
        }
        if (p.containsKey("library_item_id") || p.containsKey("episode_id")) return "request_catchup";
        if (p.containsKey("channel")) return p.containsKey("lang") ? "request_playlist" : "request_playlist_fta";
        if (p.containsKey("channel_code"))
            return p.containsKey("start_time") ? "channel_schedule" : p.containsKey("start") ? "channel_get_title" : "request_programinfo";
        if (p.containsKey("keyword")) return p.containsKey("start") ? "search_title" : "search_channel";
        if (p.containsKey("tv_show_code")) return "request_tvshow_info";
        if (p.containsKey("tvshow_code")) return "request_user_tvshow_program";
        if (p.containsKey("program_id")) return p.containsKey("page_no") ? "request_library_item_by_program_id" : "request_canplay";
        if (p.containsKey("page_no")) return p.containsKey("user_id") ? "request_user_movie" : "request_user_tvshow";
        if (p.containsKey("shelf_code")) return "price".equals(p.get("type")) ? "request_shelve_by_price" : "request_shelvesinfo";
        if (p.containsKey("package_code")) return "request_packageinfo";
        if (p.containsKey("offset")) return "request_programlist";
        if (p.containsKey("macAddress")) return "request_whiterlist";
        if (p.containsKey("term_version")) return "request_setagreement";
        return "union"; // userinfo, authorizedlist, wcp, fta, worlds, library time, ban, promotion, signout, create_ott
    }

    private JSONObject api(boolean post, Map<String, String> p, List<String> bodyKeys, String token) {
        p.remove("seed");
        p.remove("request_time");
        String op = classify(post, p, bodyKeys);
        // search_title and search_episode carry the same parameters (BACKEND-CONTRACT §4.3); the
        // app sends the title search right after the channel search, then the episode search.
        if (op.equals("search_title") && !operations.isEmpty() && !operations.get(operations.size() - 1).equals("search_channel"))
            op = "search_episode";
        operations.add(op);
        switch (op) {
            case "connect_facebook": case "connect_trueid": return signIn(p);
            case "request_whiterlist":
                return with(ok(), "allowed", !strs(data, "blocked_device_models") // deviceModel is "android_phone,<model>"
                        .contains(p.get("deviceModel").substring(p.get("deviceModel").indexOf(',') + 1)));
            case "request_notice": unions.remove(token); return notice(p.get("sim_carrier"));
            case "payment": return payment(p);
            case "unknown": return err(BAD_REQUEST, "Unknown request", "ไม่รู้จักคำขอนี้");
        }
        String[] s = sessions.get(token);
        if (s == null) return err(BAD_TOKEN, "Your session has expired. Please sign in again.", "เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่");
        if (ended.contains(token)) return err(SIGNED_OUT, "You have been signed out. Please sign in again.", "คุณถูกออกจากระบบ กรุณาเข้าสู่ระบบใหม่");
        String uid = s[0];
        switch (op) {
            case "union":
                int n = unions.containsKey(token) ? unions.get(token) : 0;
                unions.put(token, n + 1);
                return union(uid, s[1], n < 7 ? new int[] {0, 1, 2, 0, 2, 0, 1}[n] : (n - 7) % 3);
            case "request_setagreement":
                acceptedTerms.put(uid, Integer.parseInt(p.get("term_version").trim()));
                return ok();
            case "request_unlinktvsid": return unlink(uid);
            case "channel_schedule": return schedule(p);
            case "channel_get_title": return titleList(p);
            case "request_programinfo": return programInfo(p);
            case "search_channel": return searchChannel(p.get("keyword"));
            case "search_title": case "search_episode": return searchPrograms(p, op.equals("search_title"));
            case "request_playlist": case "request_playlist_fta": return playLive(uid, p.get("channel"));
            case "request_catchup":
                return p.containsKey("library_item_id") ? playLibrary(uid, p.get("library_item_id")) : playCatchup(uid, p);
            case "request_tvshow_info": return showInfo(p.get("tv_show_code"));
            case "request_user_tvshow": return userShows(uid, p);
            case "request_user_movie": return userMovies(uid, p);
            case "request_user_tvshow_program": return showItems(uid, p);
            case "request_library_item_by_program_id": return itemByProgram(uid, p.get("program_id"));
            case "request_programlist": return programList(uid, p);
            case "request_canplay": return canPlay(uid, p.get("program_id"));
            case "request_shelvesinfo": return shelf(p);
            case "request_shelve_by_price": return shelvesByPrice(p);
            case "request_packageinfo": return packageInfo(p.get("package_code"));
            case "verify_accesscode":
                Integer value = valueCodes.get(p.get("redeem_code"));
                if (value != null) return with(err(VALUE_CODE, "This code has a value: choose a package.", "รหัสนี้มีมูลค่า กรุณาเลือกแพ็กเกจ"),
                        "access_code", p.get("redeem_code"), "package_code", "", "price", value, "attributes", o("price", value));
                return refuse(op, p);
            default: return refuse(op, p);
        }
    }

    // ---------------------------------------------------------------- account

    private JSONObject signIn(Map<String, String> p) {
        String provider = p.containsKey("provider") ? p.get("provider") : "";
        String id = p.containsKey("identity") ? p.get("identity").trim() : "";
        String cred = p.containsKey("credential") ? p.get("credential") : "";
        if (!provider.equals("facebook") && !provider.equals("trueid"))
            return err(BAD_REQUEST, "Unknown sign-in provider", "ไม่รู้จักผู้ให้บริการเข้าสู่ระบบ");
        JSONObject found = null;
        for (JSONObject u : users.values()) {
            boolean match = provider.equals("facebook") ? id.equals(u.optString("facebook_token"))
                    : cred.isEmpty() ? id.equals(u.optString("trueid_token"))
                    : (id.equalsIgnoreCase(u.optString("email")) || id.equals(u.optString("id")))
                      && cred.equals(u.optString("password"));
            if (match && !id.isEmpty()) found = u;
        }
        if (found == null) return err(BAD_LOGIN, "Incorrect user ID or password.", "รหัสผู้ใช้หรือรหัสผ่านไม่ถูกต้อง");
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        sessions.put(token.toString(), new String[]{found.optString("id"), provider});
        return with(ok(), "access_token", token.toString(), "display_name", found.optString("display_name"),
                "user_id", found.optString("id"));
    }

    private Map<String, Long> granted(String uid) {
        Map<String, Long> g = grants.get(uid);
        return g == null ? Collections.<String, Long>emptyMap() : g;
    }

    private boolean owns(String uid, String packageCode) {
        return packageCode == null || packageCode.isEmpty() || granted(uid).containsKey(packageCode);
    }

    private boolean entitled(String uid, JSONObject channel) {
        if (channel.optBoolean("free")) return true;
        for (String pk : granted(uid).keySet())
            if (strs(packages.get(pk), "channels").contains(channel.optString("code"))) return true;
        return false;
    }

    /**
     * One answer for every parameterless GET: user info, channels, worlds, library time. They
     * differ only in their order (BACKEND-CONTRACT §4), which picks channel_codes: after sign-in
     * (or the splash's notice) come user info, promotion, authorized list, worlds, ban service,
     * the channel list with current programs and the FTA list; from then on they come in threes,
     * the two lists and the ban service each minute, or user info, promotion and authorized list.
     * Phase 0 lists every channel, 1 the free ones, 2 those the user may watch.
     */
    private JSONObject union(String uid, String provider, int phase) {
        JSONObject u = users.get(uid), active = new JSONObject();
        JSONObject main = o("name_en", "Free TV", "name_th", "ฟรีทีวี");
        for (Map.Entry<String, Long> g : granted(uid).entrySet()) {
            JSONObject pk = packages.get(g.getKey());
            with(active, pk.optString("product", g.getKey()), o("expiration_time", g.getValue() + 30 * DAY));
            main = o("name_en", pk.optString("name_en"), "name_th", pk.optString("name_th"));
        }
        int terms = data.optInt("terms_version", 1);
        JSONArray codes = new JSONArray(), worlds = new JSONArray();
        JSONObject map = new JSONObject(), worldMap = new JSONObject();
        for (JSONObject c : channels.values()) {
            with(map, c.optString("code"), channelEntry(c));
            if (phase == 0 || (phase == 1 ? c.optBoolean("free") : entitled(uid, c))) codes.put(c.optString("code"));
        }
        for (JSONObject w : list(data, "worlds")) {
            worlds.put(w.optString("code"));
            with(worldMap, w.optString("code"), o("world_code", w.optString("code"), "name_en", w.optString("name_en"),
                    "name_th", w.optString("name_th"), "color", w.optString("color")));
        }
        Integer accepted = acceptedTerms.get(uid);
        return with(ok(), "user_id", uid, "display_name", u.optString("display_name"), "email", u.optString("email"),
                "external_system", provider, "subscriber_number", granted(uid).isEmpty() ? "" : "SUB-" + uid,
                "ott_subscriber_number", u.optString("ott"), "active_products", active, "main_package_info", main,
                "term_acceptance_info", o("accept_term_version", accepted == null ? terms : accepted, "current_term_version", terms),
                "fta_channel.hidden", false, "premium_channel.hidden", false, "privileges", new JSONObject(),
                "channel_codes", codes, "channel_map", map, "world.info.list", worlds, "world.info.map", worldMap,
                "update_time", libraryTime.containsKey(uid) ? libraryTime.get(uid) : started);
    }

    private JSONObject unlink(String uid) {
        boolean linked = false;
        for (Iterator<String> i = granted(uid).keySet().iterator(); i.hasNext(); )
            if ("OUTLET".equals(packages.get(i.next()).optString("product"))) { i.remove(); linked = true; }
        return linked ? ok() : err(NO_DATA, "No TrueVisions account is linked.", "ยังไม่ได้เชื่อมต่อบัญชีทรูวิชั่นส์");
    }

    private JSONObject notice(String carrier) {
        JSONObject n = data.optJSONObject("notice");
        boolean show = n != null && carrier != null && !carrier.isEmpty();
        if (show) {
            show = false;
            for (String c : strs(n, "carriers")) show |= c.equalsIgnoreCase(carrier.trim());
        }
        return with(ok(), "display", show, "info_text_en", n == null ? "" : n.optString("info_text_en"),
                "info_text_th", n == null ? "" : n.optString("info_text_th"));
    }

    // ---------------------------------------------------------------- channels and programs

    private JSONObject channelEntry(JSONObject c) {
        String code = c.optString("code"), logo = base + "/logo/" + code + ".png";
        long catchup = c.optLong("catchup_days") * DAY;
        JSONObject e = o("channel_code", code, "world_code", c.optString("world"), "digital", c.optString("digital"),
                "long_name", c.optString("name"), "short_name", c.optString("short"), "drm", c.optString("drm"),
                "fta", c.optBoolean("free"), "catchup_time", catchup, "timeshift_time", catchup > 0 ? 7200 : 0,
                "catchup_day", c.optLong("catchup_days"), "logo_url", logo, "logo_url@2x", logo, "thumb_url", logo,
                "thumbnail_url", logo, "thumbnail_large_url", logo);
        List<JSONObject> present = programs(c, now(), now() + 1);
        return present.isEmpty() ? e : with(e, "present", present.get(0));
    }

    /** The channel's programs overlapping [from, to): its titles repeated in fixed slots, ±7 days. */
    private List<JSONObject> programs(JSONObject c, long from, long to) {
        List<JSONObject> out = new ArrayList<>();
        List<String> titles = strs(c, "titles");
        JSONObject all = data.optJSONObject("titles");
        long slot = c.optLong("slot", 30) * 60, day0 = midnight();
        long lo = Math.max(from, day0 - 7 * DAY), hi = Math.min(to, day0 + 8 * DAY);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (long k = Math.floorDiv(lo - day0, slot); !titles.isEmpty() && day0 + k * slot < hi; k++) {
            long start = day0 + k * slot;
            String id = titles.get((int) Math.floorMod(k, (long) titles.size()));
            JSONObject t = all == null || all.optJSONObject(id) == null ? new JSONObject() : all.optJSONObject(id);
            out.add(o("channel_code", c.optString("code"), "title_id", id, "episode_id", id + "-" + start,
                    "episode_name", t.optString("en") + " " + fmt.format(new Date(start * 1000)),
                    "series", t.optBoolean("series"), "title_en", t.optString("en"), "title_th", t.optString("th"),
                    "start_time", start, "end_time", start + slot, "image", base + "/img/" + id + ".png"));
        }
        return out;
    }

    private final Map<String, long[]> testBlackouts = new java.util.concurrent.ConcurrentHashMap<>(); // channel -> {start, end}

    /** For tests only: blacks the channel out from start to end (seconds), besides its daily windows. */
    public void blackout(String channelCode, long start, long end) {
        testBlackouts.put(channelCode, new long[]{start, end});
    }

    /** Daily "HH:mm-HH:mm" blackout windows of the channel overlapping [from, to). */
    private List<JSONObject> blackouts(JSONObject c, long from, long to) {
        List<JSONObject> out = new ArrayList<>();
        for (String w : strs(c, "blackout")) {
            String[] a = w.split("[-:]");
            long s = Long.parseLong(a[0]) * 3600 + Long.parseLong(a[1]) * 60;
            long e = Long.parseLong(a[2]) * 3600 + Long.parseLong(a[3]) * 60;
            if (e <= s) e += DAY;
            for (int d = -8; d <= 8; d++) {
                long start = midnight() + d * DAY + s, end = midnight() + d * DAY + e;
                if (start < to && end > from) out.add(o("channel_code", c.optString("code"), "start", start, "end", end));
            }
        }
        long[] t = testBlackouts.get(c.optString("code"));
        if (t != null && t[0] < to && t[1] > from) out.add(o("channel_code", c.optString("code"), "start", t[0], "end", t[1]));
        return out;
    }

    private JSONObject channel(Map<String, String> p, String key) {
        JSONObject c = channels.get(p.get(key));
        if (c == null) throw new NoData("Channel not found", "ไม่พบช่องรายการ");
        return c;
    }

    private JSONObject schedule(Map<String, String> p) {
        JSONObject c = channel(p, "channel_code");
        long from = num(p, "start_time", 0), to = num(p, "end_time", 0);
        JSONArray rows = new JSONArray(programs(c, from, to));
        for (JSONObject b : blackouts(c, from, to)) rows.put(b);
        return with(ok(), "channel_code", c.optString("code"), "start", from, "end", to, "start_time", from,
                "end_time", to, "schedules", rows);
    }

    private JSONObject titleList(Map<String, String> p) {
        JSONObject c = channel(p, "channel_code");
        Map<String, JSONObject> unique = new LinkedHashMap<>();
        for (JSONObject r : programs(c, num(p, "start", 0), num(p, "end", 0)))
            if (!unique.containsKey(r.optString("title_id"))) unique.put(r.optString("title_id"), r);
        return with(ok(), "channel_code", c.optString("code"), "titles", new JSONArray(unique.values()));
    }

    private JSONObject programInfo(Map<String, String> p) {
        JSONObject c = channel(p, "channel_code");
        String id = p.containsKey("title_id") ? p.get("title_id") : "";
        JSONObject t = data.optJSONObject("titles").optJSONObject(id);
        if (t == null || !strs(c, "titles").contains(id)) return err(NO_DATA, "Program not found", "ไม่พบรายการ");
        JSONArray rows = new JSONArray();
        for (JSONObject r : programs(c, now() - 7 * DAY, now() + 7 * DAY))
            if (id.equals(r.optString("title_id"))) rows.put(r);
        return with(ok(), "channel_code", c.optString("code"), "title_id", id, "title_en", t.optString("en"),
                "title_th", t.optString("th"), "synopsis_en", t.optString("synopsis_en"),
                "synopsis_th", t.optString("synopsis_th"), "image", base + "/img/" + id + ".png", "schedules", rows);
    }

    private JSONObject searchChannel(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (JSONObject c : channels.values()) {
            String hay = (c.optString("code") + " " + c.optString("name") + " " + c.optString("short") + " "
                    + c.optString("digital")).toLowerCase(Locale.ROOT);
            if (!k.isEmpty() && hay.contains(k))
                out.put(o("channel_code", c.optString("code"), "long_name", c.optString("name"), "digital",
                        c.optString("digital"), "logo_url", base + "/logo/" + c.optString("code") + ".png",
                        "logo_url@2x", base + "/logo/" + c.optString("code") + ".png"));
        }
        return with(ok(), "keyword", keyword, "channels", out);
    }

    /** Airings matching the keyword; for a title search, one per title and channel. */
    private JSONObject searchPrograms(Map<String, String> p, boolean titles) {
        String k = p.get("keyword").trim().toLowerCase(Locale.ROOT);
        long from = num(p, "start", now()), to = num(p, "end", now() + DAY);
        JSONArray out = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JSONObject c : channels.values())
            for (JSONObject r : programs(c, from, to)) {
                String hay = (r.optString("title_en") + " " + r.optString("title_th") + " " + r.optString("episode_name"))
                        .toLowerCase(Locale.ROOT);
                if (!k.isEmpty() && hay.contains(k) && out.length() < 200
                        && (!titles || seen.add(r.optString("channel_code") + "/" + r.optString("title_id"))))
                    out.put(with(r, "start", r.optLong("start_time")));
            }
        return with(ok(), "keyword", p.get("keyword"), "schedules", out);
    }

    // ---------------------------------------------------------------- playback

    private JSONObject playLive(String uid, String code) {
        JSONObject c = channels.get(code);
        if (c == null) return err(NO_DATA, "Channel not found", "ไม่พบช่องรายการ");
        if (!entitled(uid, c)) return notEntitled();
        List<JSONObject> b = blackouts(c, now(), now() + 1);
        if (!b.isEmpty()) return blackout(c, b.get(0));
        return with(ok(), "channel_code", code, "drm", c.optString("drm"),
                "http_url", base + "/stream/live/" + code + ".m3u8");
    }

    private JSONObject playCatchup(String uid, Map<String, String> p) {
        JSONObject c = channel(p, "channel");
        if (!entitled(uid, c)) return notEntitled();
        long start = num(p, "start_time", 0);
        JSONObject prog = null;
        for (JSONObject r : programs(c, start, start + 1))
            if (r.optLong("start_time") == start && r.optString("episode_id").equals(p.get("episode_id"))) prog = r;
        JSONObject title = prog == null ? null : data.optJSONObject("titles").optJSONObject(prog.optString("title_id"));
        if (prog == null || start > now() || start < now() - c.optLong("catchup_days") * DAY
                || (title != null && !title.optBoolean("catchup", true))) // live rights only: nothing recorded
            return err(NO_DATA, "No recording of this program is available.", "ไม่มีรายการย้อนหลังนี้");
        List<JSONObject> b = blackouts(c, start, prog.optLong("end_time"));
        if (!b.isEmpty()) return blackout(c, b.get(0));
        return with(ok(), "channel_code", c.optString("code"), "drm", c.optString("drm"),
                "http_url", base + "/stream/catchup/" + c.optString("code") + "-" + start + ".m3u8");
    }

    private JSONObject playLibrary(String uid, String libraryItemId) {
        JSONObject it = items.get(libraryItemId.replaceFirst("^LI-", ""));
        if (it == null) return err(NO_DATA, "Item not found", "ไม่พบรายการ");
        if (!owns(uid, it.optString("package"))) return notEntitled();
        if (it.optString("class").equals("movie_program")) { // the first play starts the movie's viewing period
            Long started = licenceStart(uid, it);
            if (started == null) {
                licences.put(uid + "/" + it.optString("id"), now());
                libraryTime.put(uid, now()); // its expiry changed
            } else if (started + it.optInt("active_days", 2) * DAY < now())
                return err(NOT_ENTITLED, "The viewing period of this title has ended.", "หมดระยะเวลารับชมรายการนี้แล้ว");
        }
        return with(ok(), "drm", "", "http_url", base + "/stream/vod/" + it.optString("id") + ".m3u8");
    }

    private JSONObject notEntitled() {
        return err(NOT_ENTITLED, "This content is not in your package.", "รายการนี้ไม่อยู่ในแพ็กเกจของคุณ");
    }

    private JSONObject blackout(JSONObject c, JSONObject b) {
        return with(err(BLACKOUT, "This program cannot be shown on this service.", "รายการนี้งดออกอากาศทางบริการนี้"),
                "attributes", o("channelCode", c.optString("code"), "start", b.optLong("start"), "end", b.optLong("end")));
    }

    static final int BANDWIDTH = 1500000; // the one variant's bits per second

    /**
     * kind/NAME.m3u8 is a master playlist naming one variant, kind/NAME/BANDWIDTH.m3u8, whose media
     * playlist names its segments relative to itself (the segments themselves are not served).
     */
    private Reply stream(String rest) {
        String[] a = rest.split("/", 3);
        if (a.length < 2 || !a[a.length - 1].endsWith(".m3u8")) return new Reply(404, "text/plain", "not found");
        String name = a.length == 3 ? a[1] : a[1].substring(0, a[1].length() - 5);
        boolean live = a[0].equals("live");
        boolean known = live ? channels.containsKey(name) : a[0].equals("vod") ? items.containsKey(name)
                : a[0].equals("catchup") && channels.containsKey(name.replaceFirst("-\\d+$", ""));
        if (!known || a.length == 3 && !a[2].equals(BANDWIDTH + ".m3u8")) return new Reply(404, "text/plain", "not found");
        if (a.length == 2)
            return new Reply(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH="
                    + BANDWIDTH + "\n" + name + "/" + BANDWIDTH + ".m3u8\n");
        long seq = live ? now() / 6 : 0;
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (long i = seq; i < seq + 4; i++) m.append("#EXTINF:6.0,\n").append(i).append(".ts\n");
        if (!live) m.append("#EXT-X-ENDLIST\n");
        return new Reply(200, "application/vnd.apple.mpegurl", m.toString());
    }

    // ---------------------------------------------------------------- library

    private List<JSONObject> ownedItems(String uid, String cls, String show) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject it : items.values())
            if ((cls == null || cls.equals(it.optString("class"))) && (show == null || show.equals(it.optString("show")))
                    && owns(uid, it.optString("package"))) out.add(libraryItem(uid, it));
        return out;
    }

    private JSONObject libraryItem(String uid, JSONObject it) {
        String id = it.optString("id"), pk = it.optString("package");
        long content = midnight() - it.optLong("days_ago") * DAY;
        long created = pk.isEmpty() ? content : granted(uid).get(pk);
        long expires = pk.isEmpty() ? content + 365 * DAY : created + 30 * DAY;
        boolean movie = it.optString("class").equals("movie_program");
        Long started = movie ? licenceStart(uid, it) : Long.valueOf(created);
        if (movie && started != null) expires = started + it.optInt("active_days", 2) * DAY;
        JSONObject program = o("program_id", id, "content_date", content, "title_name_en", it.optString("en"),
                "title_name_th", it.optString("th"), "DRM", "");
        JSONObject lp = o("class", it.optString("class"), "tv_show_code", it.optString("show"), "title_en", it.optString("en"),
                "title_th", it.optString("th"), "image", base + "/img/" + id + ".png",
                "movie_license", o("active_duration", it.optInt("active_days", 2)),
                "streaminginfo", o("streaming", o("start_time", content)), "program", program);
        return o("library_item_id", "LI-" + id, "tv_show_code", it.optString("show"), "created", created,
                "activated", started == null ? JSONObject.NULL : started, "expiration", expires, "library_program", lp);
    }

    /** When the user's viewing period of the movie began (data: licence_started_days_ago), or null if never played. */
    private Long licenceStart(String uid, JSONObject movie) {
        Long t = licences.get(uid + "/" + movie.optString("id"));
        return t != null || !movie.has("licence_started_days_ago") ? t : Long.valueOf(now() - movie.optLong("licence_started_days_ago") * DAY);
    }

    private static List<JSONObject> page(List<JSONObject> all, int pageNo, int limit) {
        int from = Math.min(all.size(), (pageNo - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    private JSONObject userShows(String uid, Map<String, String> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : shows.values())
            if (owns(uid, s.optString("package"))) list.add(showObject(s));
        int no = (int) Math.max(1, num(p, "page_no", 1)), limit = (int) Math.max(1, num(p, "limit", 10));
        return with(ok(), "page_no", no, "limit", limit, "tvshow_count", list.size(),
                "tvshows", new JSONArray(page(list, no, limit)));
    }

    private JSONObject userMovies(String uid, Map<String, String> p) {
        if (!uid.equals(p.get("user_id").trim())) return err(BAD_REQUEST, "User does not match the session", "ผู้ใช้ไม่ตรงกับเซสชัน");
        List<JSONObject> list = ownedItems(uid, "movie_program", null);
        int no = (int) Math.max(1, num(p, "page_no", 1)), limit = (int) Math.max(1, num(p, "limit", 10));
        return with(ok(), "page_no", no, "limit", limit, "total_record", list.size(),
                "libraries", new JSONArray(page(list, no, limit)));
    }

    private JSONObject showItems(String uid, Map<String, String> p) {
        JSONObject s = shows.get(p.get("tvshow_code"));
        if (s == null) return err(NO_DATA, "TV show not found", "ไม่พบรายการ");
        if (!owns(uid, s.optString("package"))) return notEntitled();
        List<JSONObject> list = ownedItems(uid, null, s.optString("code"));
        int no = (int) Math.max(1, num(p, "page_no", 1)), limit = (int) Math.max(1, num(p, "limit", 100));
        return with(ok(), "tvshow_code", s.optString("code"), "page_no", no, "limit", limit,
                "total_record", list.size(), "libraries", new JSONArray(page(list, no, limit)));
    }

    private JSONObject itemByProgram(String uid, String programId) {
        JSONObject it = items.get(programId);
        if (it == null || !owns(uid, it.optString("package"))) return err(NO_DATA, "Not in your library", "ไม่มีในคลังของคุณ");
        return with(ok(), "page_no", 1, "limit", 100, "total_record", 1,
                "libraries", new JSONArray().put(libraryItem(uid, it)));
    }

    private JSONObject programList(String uid, Map<String, String> p) {
        List<JSONObject> list = ownedItems(uid, null, null);
        int offset = (int) Math.max(1, num(p, "offset", 1));
        JSONObject r = with(ok(), "libraries", new JSONArray(page(list.subList(Math.min(list.size(), offset - 1), list.size()), 1, 20)));
        return offset - 1 + 20 < list.size() ? with(r, "next_offset", offset + 20) : r;
    }

    private JSONObject canPlay(String uid, String programId) {
        JSONObject it = items.get(programId);
        if (it == null) return err(NO_DATA, "Item not found", "ไม่พบรายการ");
        long content = midnight() - it.optLong("days_ago") * DAY;
        return with(ok(), "can_play", owns(uid, it.optString("package")), "live", false, "future", false,
                "stream_info", o("start_time", content, "end_time", content + 3600));
    }

    private JSONObject showObject(JSONObject s) {
        String img = base + "/img/" + s.optString("code") + ".png";
        return o("tv_show_code", s.optString("code"), "name_en", s.optString("name_en"), "name_th", s.optString("name_th"),
                "main_shelf", "ROOT", "image", img, "displayable", images(img), "episode_count", list(s, "episodes").size());
    }

    private JSONObject showInfo(String code) {
        JSONObject s = shows.get(code);
        if (s == null) return err(NO_DATA, "TV show not found", "ไม่พบรายการ");
        JSONObject r = ok(), info = showObject(s);
        for (Iterator<String> k = info.keys(); k.hasNext(); ) { String key = k.next(); with(r, key, info.opt(key)); }
        return r;
    }

    // ---------------------------------------------------------------- store

    private static JSONObject images(String img) {
        return o("landscape_image", img, "portrait_image", img, "square_image", img, "box", img);
    }

    private JSONObject storeItem(String code, int depth) {
        JSONObject pk = packages.get(code), sh = shelves.get(code.toUpperCase(Locale.ROOT));
        String img = base + "/img/" + code + ".png";
        if (pk != null)
            return o("class", "package", "package_code", code, "name_en", pk.optString("name_en"), "name_th",
                    pk.optString("name_th"), "price", pk.optInt("price"), "displayable", images(img), "sub_items", new JSONArray());
        JSONArray sub = new JSONArray();
        if (sh != null && depth > 0) for (String c : strs(sh, "items")) sub.put(storeItem(c, depth - 1));
        return o("class", "shelf", "shelf_code", code, "name_en", sh == null ? code : sh.optString("name_en"),
                "name_th", sh == null ? code : sh.optString("name_th"), "displayable", images(img), "sub_items", sub);
    }

    private JSONObject shelf(Map<String, String> p) {
        JSONObject sh = shelves.get(p.get("shelf_code").trim().toUpperCase(Locale.ROOT));
        if (sh == null) return err(NO_DATA, "Shelf not found", "ไม่พบชั้นสินค้า");
        List<String> codes = strs(sh, "items");
        int offset = (int) Math.max(1, num(p, "offset", 1));
        JSONArray sub = new JSONArray();
        for (int i = offset - 1; i < codes.size() && i < offset - 1 + 100; i++) sub.put(storeItem(codes.get(i), 1));
        return with(ok(), "shelf_code", sh.optString("code"), "template", sh.optString("template", "1-row"),
                "name_en", sh.optString("name_en"), "name_th", sh.optString("name_th"), "sub_items", sub);
    }

    private JSONObject shelvesByPrice(Map<String, String> p) {
        double value = Double.parseDouble(p.containsKey("value") ? p.get("value").trim() : "0");
        JSONArray sub = new JSONArray();
        for (JSONObject pk : packages.values())
            if (pk.optInt("price") > 0 && pk.optInt("price") <= value) sub.put(storeItem(pk.optString("code"), 0));
        return with(ok(), "shelf", new JSONArray().put(o("shelf_code", "root", "sub_items", sub)));
    }

    private JSONObject packageInfo(String code) {
        JSONObject pk = packages.get(code);
        if (pk == null) return err(NO_DATA, "Package not found", "ไม่พบแพ็กเกจ");
        long cutoff = midnight() + 90 * DAY;
        JSONArray programs = new JSONArray();
        for (JSONObject it : items.values())
            if (code.equals(it.optString("package"))) {
                long content = midnight() - it.optLong("days_ago") * DAY;
                programs.put(o("class", it.optString("class"), "title_en", it.optString("en"), "title_th", it.optString("th"),
                        "tag", "", "program", o("program_id", it.optString("id"), "content_date", content),
                        "library_program", o("streaminginfo", o("streaming", o("start_time", content))),
                        "tv_license", o("cutoff", cutoff)));
            }
        for (String ch : strs(pk, "channels")) {
            JSONObject c = channels.get(ch);
            programs.put(o("class", "channel", "title_en", c == null ? ch : c.optString("name"), "title_th",
                    c == null ? ch : c.optString("name"), "tag", "", "program", o("program_id", "CH-" + ch, "content_date", now()),
                    "library_program", o("streaminginfo", o("streaming", o("start_time", now()))), "tv_license", o("cutoff", cutoff)));
        }
        JSONObject payments = new JSONObject();
        for (String m : strs(pk, "payments"))
            with(payments, m, m.equals("CC") ? o("amount", String.valueOf(pk.optInt("price")), "unit", pk.optString("unit")) : new JSONObject());
        String img = base + "/img/" + code + ".png";
        return with(ok(), "package_code", code, "name_en", pk.optString("name_en"), "name_th", pk.optString("name_th"),
                "package_description_en", pk.optString("description_en"), "package_description_th", pk.optString("description_th"),
                "displayable", images(img), "products", new JSONArray().put(pk.optString("product")), "programs", programs,
                "off_shelf", cutoff, "payments", payments, "price", pk.optInt("price"), "unit", pk.optString("unit"));
    }

    // ---------------------------------------------------------------- billing: always refused

    /** Purchases, codes and subscriber checks: the data holds no valid code, card or account. */
    private JSONObject refuse(String op, Map<String, String> p) {
        String pkg = p.get("package_code");
        if (pkg != null && !packages.containsKey(pkg.trim())) return err(NO_DATA, "Package not found", "ไม่พบแพ็กเกจ");
        switch (op) {
            case "verify_smc": case "verify_idcard":
                return err(CARD_NOT_FOUND, "No TrueVisions subscriber matches this smartcard or ID card number.",
                        "ไม่พบสมาชิกทรูวิชั่นส์ที่ตรงกับหมายเลขสมาร์ทการ์ดหรือบัตรประชาชนนี้");
            case "buy_by_smc":
                return err(BILL_REFUSED, "This subscriber account cannot be billed for the package.",
                        "ไม่สามารถเรียกเก็บค่าแพ็กเกจผ่านบัญชีสมาชิกนี้ได้");
            case "buy_package_ac":
                return err(AC_REFUSED, "This access code is not valid for the package.", "รหัสนี้ไม่สามารถใช้ซื้อแพ็กเกจนี้ได้");
            case "buy_package_cc":
                return with(err(UNPAID, "The card payment was not completed; nothing was charged.", "การชำระเงินด้วยบัตรไม่สำเร็จ ไม่มีการเรียกเก็บเงิน"),
                        "payment_status", "unpaid");
            default: // verify_accesscode, redeem_accesscode, purchase_accesscode
                return err(CODE_INVALID, "This code is not valid.", "รหัสไม่ถูกต้อง");
        }
    }

    /** The card payment page (POST user_id, package_code, channel, amount...): unpaid, as plain text. */
    private JSONObject payment(Map<String, String> p) {
        JSONObject pk = packages.get(p.get("package_code"));
        if (!users.containsKey(p.get("user_id")) || pk == null)
            return err(NO_DATA, "Unknown user or package.", "ไม่พบผู้ใช้หรือแพ็กเกจ");
        if (!strs(pk, "payments").contains(p.get("channel")))
            return err(BAD_REQUEST, "This payment method is not offered for the package.", "แพ็กเกจนี้ไม่รองรับวิธีชำระเงินนี้");
        return with(err(UNPAID, "The card payment was refused; nothing was charged.", "การชำระเงินด้วยบัตรถูกปฏิเสธ ไม่มีการเรียกเก็บเงิน"),
                "payment_status", "unpaid", "package_code", pk.optString("code"));
    }

    // ---------------------------------------------------------------- generic, ads, pages

    private JSONObject generic() {
        JSONObject g;
        try {
            g = new JSONObject(data.optJSONObject("generic").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return with(g, "status", OK, "now", now(), "content.prefix.url", apiUrl(), "content.prefix.ad.url", base + "/ads");
    }

    private JSONObject ads() {
        JSONObject a = data.optJSONObject("ads"), zone = new JSONObject(), r = ok();
        for (String z : strs(a, "zones")) with(zone, z, o("zone_code", z));
        JSONObject banner = a.optJSONObject("banner");
        for (Iterator<String> k = banner.keys(); k.hasNext(); ) { String key = k.next(); with(r, key, banner.opt(key)); }
        return with(r, "zone", zone);
    }

    private Reply page(String name) {
        String text = data.optJSONObject("pages").optString(name, null);
        if (text == null) return new Reply(404, "text/html; charset=utf-8", "<html><body><p>Not found</p></body></html>");
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                + "</title></head><body><h1>" + name + "</h1><p>" + text + "</p></body></html>");
    }

    // ---------------------------------------------------------------- helpers

    private static final class NoData extends RuntimeException {
        final String th;
        NoData(String en, String th) { super(en); this.th = th; }
    }

    /** Real wall-clock seconds, read through java.time so Robolectric's fake device clock (which
     *  replaces System.currentTimeMillis in app and test code) does not reach the server. */
    static long now() { return Clock.systemUTC().millis() / 1000; }

    /** Start of today in the JVM's time zone (all program slots and blackouts hang off it). */
    static long midnight() {
        long n = now();
        return n - Math.floorMod(n + TimeZone.getDefault().getOffset(n * 1000) / 1000, DAY);
    }

    static JSONObject ok() { return o("status", OK, "now", now(), "description_en", "Success", "description_th", "สำเร็จ"); }

    static JSONObject err(int code, String en, String th) {
        return o("status", code, "now", now(), "description_en", en, "description_th", th);
    }

    static JSONObject o(Object... kv) { return with(new JSONObject(), kv); }

    static JSONObject with(JSONObject j, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return j;
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    static List<String> strs(JSONObject o, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static long num(Map<String, String> p, String key, long dflt) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? dflt : Long.parseLong(v.trim());
    }

    static void parseForm(String raw, Map<String, String> into, List<String> order) {
        if (raw == null || raw.isEmpty()) return;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                if (order != null) order.add(k);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
