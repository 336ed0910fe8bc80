/*
 * Stand-in for the two servers the app talks to, which cannot be had here:
 *  - the host of tenants.json (Const.getTenantsJsonUrl: countries, partners and the "en" strings of
 *    the splash and tenant screens), served at /tenants.json;
 *  - each partner's API (tv.galderel.vod.data.DeodApiInterface), served under /p/{partnerId}/, the
 *    partner url that tenants.json hands out (api/config answers the same base as ApiBaseUri).
 * Plus what those replies point at: placeholder images and stream files under /media/ and small web
 * pages under /{lang}/ (about, terms, payment, share links).
 *
 * Listens on 127.0.0.1 only. Every reply is computed from the request and from the seed data in
 * stubs/server/data/*.json (read from the file system: system property stubserver.data, else
 * stubs/server/data relative to the working directory, i.e. the repository root). State (accounts,
 * tokens, playlists, ...) lives in memory and is lost on stop. URLs in replies are built from the
 * request's Host header, so they point back at this server whatever port it got.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each request runs handle on a pool thread, which parses headers, query and body, strips an
 * optional partner prefix and resolves the bearer user. It then calls dispatch, which finds the
 * first ROUTES row matching the method and whole path and runs the named case of call. Seed JSON,
 * indexes and account state are read and changed while holding this object's monitor, either in
 * handle's synchronized block or through the synchronized test accessors.
 */
public class StubServer implements HttpHandler {

    /** method, path pattern (after the optional p/{partnerId}/ prefix), handler name */
    private static final String[][] ROUTES = {
            {"GET", "tenants\\.json", "tenants"},
            {"GET", "media/img/(\\w+)/(\\d+)/([\\w-]+)/(\\w+)\\.png", "image"},
            {"GET", "media/v/(\\d+)/(\\w+)/([\\w-]+)\\.(mpd|m3u8)", "manifest"},
            {"GET", "media/v/(\\d+)/(\\w+)/seg\\d*\\.(ts|mp4)", "segment"},
            {"GET", "api/config", "config"},
            {"GET", "api/application", "application"},
            {"GET", "api/resourcestrings", "strings"},
            {"GET", "api/ratings", "ratings"},
            {"POST", "token", "token"},
            {"POST", "token(google|facebook)", "social"},
            {"POST", "refreshtoken", "refresh"},
            {"POST", "api/account/signup", "signup"},
            {"POST", "api/account/activate", "activate"},
            {"POST", "api/account/sendactivationcode", "sendActivation"},
            {"POST", "api/account/sendresetpasswordcode", "sendReset"},
            {"POST", "api/account/resetpassword", "resetPassword"},
            {"GET", "api/account/profile", "profile"},
            {"PUT", "api/account/profile", "editProfile"},
            {"GET", "api/account/cobiprofile", "cobi"},
            {"PUT", "api/account/password", "password"},
            {"GET", "api/account/subscriptions", "subscriptions"},
            {"POST", "api/account/subscriptions/(\\d+)/cancel", "cancel"},
            {"GET", "api/account/parentalcontrol", "parental"},
            {"PUT", "api/account/parentalcontrol", "setParental"},
            {"GET", "api/account/devices", "devices"},
            {"PUT", "api/account/devices/(\\d+)", "renameDevice"},
            {"DELETE", "api/account/devices/(\\d+)", "removeDevice"},
            {"GET", "api/account/transactions", "transactions"},
            {"GET", "api/account/useroperatordatapackages", "operatorData"},
            {"GET", "api/account/reminders", "reminders"},
            {"POST", "api/account/reminders", "addReminder"},
            {"DELETE", "api/account/reminders/(\\d+)", "deleteReminder"},
            {"POST", "api/account/starttransaction", "startTransaction"},
            {"GET", "api/account/rentedowned", "rentedOwned"},
            {"GET", "api/account/playlist", "accountPlaylist"},
            {"GET", "api/account/containers/(playlists|favorites)", "container"},
            {"POST", "api/account/containers/(playlists|favorites)", "addToContainer"},
            {"PUT", "api/account/containers/(playlists|favorites)", "updateContainer"},
            {"POST", "api/account/containers/playlists/(\\d+)", "addToPlaylist"},
            {"PUT", "api/account/containers/playlists/(\\d+)", "updatePlaylist"},
            {"POST", "api/account/containers/playlists/(\\d+)/share", "sharePlaylist"},
            {"GET", "api/collections/slug/([^/]+)(/tree)?(/details)?", "collectionBySlug"},
            {"GET", "api/collections/(\\d+)(/tree)?", "collection"},
            {"GET", "api/collections/(\\d+)/banners", "banners"},
            {"GET", "api/collections/(\\d+)/genres", "genres"},
            {"GET", "api/collections/(\\d+)/assets(/details)?", "collectionAssets"},
            {"GET", "api/collections/(\\d+)/weblinks", "webLinks"},
            {"GET", "api/assets/(\\d+)", "asset"},
            {"GET", "api/assets/(\\d+)/children", "children"},
            {"GET", "api/assets/(\\d+)/packages", "packages"},
            {"GET", "api/assets/(\\d+)/(\\w+)/(sessioninfo|downloadsessioninfo)", "session"},
            {"POST", "api/assets/(\\d+)/(\\w+)/bookmarks", "bookmark"},
            {"POST", "api/assets/(\\d+)/(\\w+)/(\\w+)/downloads", "download"},
            {"GET", "api/search", "search"},
            {"GET", "([a-z]{2})/(.+)", "page"},
    };
    /**
     * Compiled once, index for index with ROUTES; dispatch uses matches(), so a pattern must cover
     * the whole remaining path, and the first row whose method and pattern both match wins.
     */
    private static final Pattern[] PATTERNS = new Pattern[ROUTES.length];
    static {
        for (int k = 0; k < ROUTES.length; k++) PATTERNS[k] = Pattern.compile(ROUTES[k][1]);
    }
    /**
     * Group 1 is the partner id and group 2 the path the route table sees: p/7/api/config gives
     * partner 7 and path api/config.
     */
    private static final Pattern PARTNER_PREFIX = Pattern.compile("p/(\\d+)/(.*)");
    /**
     * The order is load-bearing: image() takes the pixel width as 40 * (index + 2), so s is 80 px
     * wide, m 120, l 160 and xl 200.
     */
    private static final String[] SCALES = {"s", "m", "l", "xl"};
    /**
     * Caps how many assets collectionJson inlines when details are asked for; AssetCount still
     * counts the full list.
     */
    private static final int PAGE = 20;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Source of activation and reset codes, tokens and session ids.
     */
    private final SecureRandom rnd = new SecureRandom();
    /**
     * Epoch seconds at construction; relativeDays turns the seed's day offsets into absolute times
     * against it, so seeded times move with every start.
     */
    private final long started = now();
    private final HttpServer http;
    private final ExecutorService pool;
    /**
     * The parsed seed files, kept as live JSON: publishVersion and setting edit app in place, and
     * the objects indexed below are the elements of these trees, so edits through either are seen
     * by both.
     */
    private final JsonObject tenants, app, cat;
    private final JsonObject rules;
    /**
     * Every seed asset by Id in seed order; the LinkedHashMap fixes the order of search results
     * and of Types-based collections.
     */
    private final Map<Integer, JsonObject> assets = new LinkedHashMap<>();
    /**
     * Child asset id to its containing asset, walked upward by entitlement and the packages route.
     * A Children entry always overwrites, a schedule program is added only if still absent, and
     * package children are never recorded, so a package is never a parent.
     */
    private final Map<Integer, Integer> parent = new HashMap<>();
    /**
     * Pay plans by Id, taken from every asset's PayPlans; kind() and until() look plans up here.
     */
    private final Map<Integer, JsonObject> plans = new HashMap<>();
    /**
     * Plan id to the asset whose PayPlans holds it; startTransaction rejects a plan named for
     * another asset.
     */
    private final Map<Integer, Integer> planOwner = new HashMap<>();
    /**
     * Every node of the Navigation tree by Id, filled by index; collections are looked up here by
     * id or by Slug.
     */
    private final Map<Integer, JsonObject> collections = new LinkedHashMap<>();
    /**
     * Filled by index for every node; Level is kept as a string and parsed back in collectionJson.
     */
    private final Map<Integer, String[]> location = new HashMap<>(); // Location, LocationSlug, Level
    /**
     * Seed banners by Id; collections list banner ids that are resolved here.
     */
    private final Map<Integer, JsonObject> banners = new HashMap<>();
    /**
     * User playlists by Id; their ids share the number space of asset ids, and assetJson,
     * visibleAsset and childIds check this map before the catalogue.
     */
    private final Map<Integer, JsonObject> playlists = new LinkedHashMap<>();
    /**
     * Seed users and every signup, in that order; findUser returns the first match in this order.
     */
    private final List<JsonObject> users = new ArrayList<>();
    /**
     * Both maps hold the same Tok objects; refresh and revokeTokens remove a token from both so
     * neither half outlives the other.
     */
    private final Map<String, Tok> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, int[]> sessions = new HashMap<>(); // SessionId -> {userId, assetId}
    private final Map<String, JsonObject> bookmarks = new HashMap<>(); // userId:assetId:role -> last bookmark
    private final List<String> bookmarkLog = new ArrayList<>(); // userId:assetId:role:Type, in order
    private final Map<String, Integer> requests = new HashMap<>(); // path -> requests got
    /**
     * The constructor raises each counter past the highest id in the seed, so an id handed out
     * later never repeats a seeded one.
     */
    private int nextUserId = 1, nextPlaylistId = 5000, nextTransactionId = 1, nextDeviceId = 1;

    /** Makes /tenants.json answer the single-tenant shape without ?mode=single. */
    public volatile boolean singleTenant;
    /** For tests: stream files (media/v/...) are held back while holdMedia is set, and fail while failMedia is set. */
    public volatile boolean holdMedia, failMedia;

    /**
     * One issued token pair for a user's device; expires is epoch seconds and handle ignores an
     * access token once now() passes it.
     */
    private static class Tok {
        String access, refresh;
        int userId, deviceId;
        long expires;
    }

    /**
     * Thrown anywhere under handle to end the request; handle turns it into {Status, Error:{Key}}
     * with the given HTTP status.
     */
    private static class Fail extends RuntimeException {
        final int status;
        final String key;

        Fail(int status, String key) {
            super(key);
            this.status = status;
            this.key = key;
        }
    }

    /**
     * A reply sent as-is, bypassing the {Status, Result, MetaData} envelope that dispatch puts
     * around JSON results.
     */
    private static class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Per-request state; user stays null when the bearer token is missing, unknown or expired, and
     * meta, once a handler sets it, becomes the reply's MetaData.
     */
    private class Req {
        String method, base, lang = "en", version;
        int partner;
        Matcher m;
        Map<String, List<String>> query = new HashMap<>(), form = new HashMap<>();
        JsonObject json = new JsonObject();
        JsonObject user, meta;

        /**
         * First value of a possibly repeated query key, or null when the key is absent.
         */
        String q(String k) {
            List<String> v = query.get(k);
            return v == null ? null : v.get(0);
        }

        String f(String k) {
            List<String> v = form.get(k);
            return v == null ? null : v.get(0);
        }

        /**
         * A missing or empty value gives dflt; a non-number throws NumberFormatException, which
         * handle answers with 400.
         */
        int qi(String k, int dflt) {
            String v = q(k);
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        }

        /**
         * A required integer form field: missing or empty is a 400 Fail, a non-number a 400
         * through NumberFormatException.
         */
        int fi(String k) {
            String v = f(k);
            if (v == null || v.isEmpty()) throw new Fail(400, "_msg_invalid_request_");
            return Integer.parseInt(v);
        }

        /**
         * The group URL-decoded, or null when an optional group took no part, which is how the
         * /tree and /details suffixes are detected.
         */
        String g(int group) {
            return m.group(group) == null ? null : decode(m.group(group));
        }

        /**
         * Parsed without decoding; each call site uses it on a \d+ group, and a value too large
         * for int ends in a 400 through NumberFormatException.
         */
        int gi(int group) {
            return Integer.parseInt(m.group(group));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start / stop
    // ---------------------------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed data. */
    public static StubServer start(int port) {
        // The system property comes first so a test run from another directory can point at the
        // seed; the default is resolved against the working directory.
        String dir = System.getProperty("stubserver.data", "stubs/server/data");
        try {
            // The constructor already starts listening, so the returned server is ready for
            // requests.
            return new StubServer(port, Paths.get(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        // The bound port, which differs from the argument when 0 asked for any free port.
        return http.getAddress().getPort();
    }

    public void stop() {
        // Stops with no grace delay, then interrupts the pool's running handler threads; all
        // in-memory state goes with the instance.
        http.stop(0);
        pool.shutdownNow();
    }

    /** The download status the user last reported for an asset's video role, or null, for tests. */
    public synchronized String downloadStatus(String username, int assetId, String role) {
        // Downloads is keyed assetId:role, as download() writes it, e.g. 42:main.
        JsonObject d = findUser(username).getAsJsonObject("Downloads");
        return d.has(assetId + ":" + role) ? s(d, assetId + ":" + role) : null;
    }

    /** The activation or reset code last "sent" to a user (also printed), for tests. */
    public synchronized String codeFor(String username) {
        JsonObject u = findUser(username);
        // A reset code, when set, is returned in preference to an activation code; null for an
        // unknown user or when neither is set.
        return u == null ? null : u.has("ResetCode") ? s(u, "ResetCode") : s(u, "Code");
    }

    /** Publishes a release, as the store does: the latest version and the oldest one still allowed (api/application). */
    public synchronized void publishVersion(String latest, String min) {
        // application() reads these on every call, so the next api/application reply reports the
        // new latest version and recomputes ForceUpdate against the new minimum.
        app.getAsJsonObject("Application").addProperty("LatestVersion", latest);
        app.getAsJsonObject("Application").addProperty("MinVersion", min);
    }

    /** The Types of the bookmarks a user has sent for an asset's video role, in order, for tests. */
    public synchronized List<String> bookmarksSent(String username, int assetId, String role) {
        List<String> out = new ArrayList<>();
        // The trailing colon keeps asset 1 from matching entries of asset 12: with key 3:1:main:,
        // the entry 3:1:main:stop yields stop and 3:12:main:stop is skipped.
        String key = i(findUser(username), "Id") + ":" + assetId + ":" + role + ":";
        for (String b : bookmarkLog) if (b.startsWith(key)) out.add(b.substring(key.length()));
        return out;
    }

    /** How many requests the server has got for a path (e.g. a stream's manifest, which keep-alives ask for), for tests. */
    public synchronized int requests(String path) {
        // Keys are raw paths without leading slashes and before the partner prefix is stripped,
        // e.g. p/7/api/config.
        return requests.getOrDefault(path, 0);
    }

    /** Sets an application setting that api/application then serves, e.g. ("reminder-offset", "300"). */
    public synchronized void setting(String key, String value) {
        // Stored as a string property; application() lists each setting as Key and Value.
        app.getAsJsonObject("Settings").addProperty(key, value);
    }

    /** Usage: StubServer [port (default 8089)] [--single] */
    public static void main(String[] args) {
        // Any argument other than --single is read as the port, so a non-number stops startup with
        // NumberFormatException.
        int port = 8089;
        boolean single = false;
        for (String a : args) {
            if (a.equals("--single")) single = true;
            else port = Integer.parseInt(a);
        }
        StubServer server = start(port);
        // Set after start, so a request served in between gets the multi-tenant reply unless it
        // asks for mode=single.
        server.singleTenant = single;
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.out.println("Stub server (tenants.json host + partner API) on " + base);
        System.out.println("  tenants:      " + base + "tenants.json" + (single ? " (single tenant)" : "  (" + base + "tenants.json?mode=single)"));
        System.out.println("  partner API:  " + base + "p/{partnerId}/api/...");
        // At this point users holds only the seed users; inactive ones are printed with their
        // activation code.
        for (JsonObject u : server.users)
            System.out.println("  user " + s(u, "Username") + " / " + s(u, "Password") + (b(u, "Active") ? "" : " (not activated, code " + s(u, "Code") + ")"));
        try {
            // Joining the current thread never returns on its own; only an interrupt ends it and
            // stops the server.
            Thread.currentThread().join(); // serve until the process is stopped
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    /**
     * The order is needed: seed files are parsed, user times rewritten, the catalogue and tree
     * indexed and users added before the HTTP server starts, so no request sees partly loaded
     * state.
     */
    private StubServer(int port, Path dir) throws IOException {
        tenants = read(dir.resolve("tenants.json"));
        app = read(dir.resolve("app.json"));
        cat = read(dir.resolve("catalogue.json"));
        JsonObject people = read(dir.resolve("users.json"));
        rules = app.getAsJsonObject("Rules");
        // Only users.json gets the Day-to-At rewrite; catalogue times are read as they are.
        relativeDays(people);

        // First pass: assets and their pay plans, so the second pass can resolve any child id
        // regardless of seed order.
        for (JsonElement e : a(cat, "Assets")) {
            JsonObject o = e.getAsJsonObject();
            assets.put(i(o, "Id"), o);
            for (JsonElement p : a(o, "PayPlans")) {
                plans.put(i(p.getAsJsonObject(), "Id"), p.getAsJsonObject());
                planOwner.put(i(p.getAsJsonObject(), "Id"), i(o, "Id"));
            }
        }
        for (JsonObject o : assets.values()) {
            // Package children are skipped so a package never becomes anyone's parent; packages
            // are found by scanning instead (the packages route).
            if (!s(o, "Type").equals("package"))
                for (JsonElement c : a(o, "Children")) parent.put(c.getAsInt(), i(o, "Id"));
            // A channel's scheduled programs get it as parent only when no Children list already
            // claimed them.
            if (o.has("Schedule"))
                for (JsonElement p : a(o.getAsJsonObject("Schedule"), "Programs")) parent.putIfAbsent(p.getAsInt(), i(o, "Id"));
        }
        for (JsonElement e : a(cat, "Banners")) banners.put(i(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        // The root is indexed with empty Location and LocationSlug; its direct children start the
        // paths with their own Name and Slug.
        index(cat.getAsJsonObject("Navigation"), "", "", 0);

        for (JsonElement e : a(people, "Users")) {
            JsonObject u = e.getAsJsonObject();
            addUser(u);
            // Device and transaction counters move past the largest seeded id of any user.
            for (JsonElement d : a(u, "Devices")) nextDeviceId = Math.max(nextDeviceId, i(d.getAsJsonObject(), "Id") + 1);
            for (JsonElement t : a(u, "Transactions")) nextTransactionId = Math.max(nextTransactionId, i(t.getAsJsonObject(), "Id") + 1);
        }
        for (JsonElement e : a(people, "Playlists")) {
            JsonObject p = e.getAsJsonObject();
            playlists.put(i(p, "Id"), p);
            // New playlists start at 5000 or above the largest seeded playlist id, whichever is
            // higher.
            nextPlaylistId = Math.max(nextPlaylistId, i(p, "Id") + 1);
        }

        // Daemon threads, so the pool never keeps the JVM alive; a cached pool grows per
        // concurrent request, which a request parked by holdMedia needs as it keeps its thread.
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        // The app's OkHttp pool keeps idle connections for 5 minutes and reuses them for GETs unchecked; the
        // JDK server's own 30 s would close them under it, and the next call fails with "unexpected end of stream".
        if (System.getProperty("sun.net.httpserver.idleInterval") == null) {
            // Set ahead of HttpServer.create and only when absent, so a value given on the command
            // line wins; the value is in seconds.
            System.setProperty("sun.net.httpserver.idleInterval", "600");
        }
        // Bound to the loopback address only; a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // One context takes every path; routing is done by dispatch, not by contexts.
        http.createContext("/", this);
        // Requests run on the pool rather than on the dispatcher thread, so a parked media request
        // does not stall others.
        http.setExecutor(pool);
        // The dispatcher thread inherits daemon status from the thread that starts it, so a server started
        // in-process never keeps a test JVM alive; main() blocks by itself.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            // Waiting here makes the constructor return only after http.start() has run.
            starter.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gives every account the containers later code appends to, so handlers can add without
     * checks, and keeps nextUserId above the largest user id; signup also comes through here.
     */
    private void addUser(JsonObject u) {
        for (String k : new String[]{"Devices", "Transactions", "Favorites", "Reminders", "OperatorData"})
            if (!u.has(k)) u.add(k, new JsonArray());
        if (!u.has("Downloads")) u.add("Downloads", new JsonObject());
        users.add(u);
        nextUserId = Math.max(nextUserId, i(u, "Id") + 1);
    }

    /** Seed times are given as "...Day": days from the server start; they become "...At" epoch seconds. */
    private void relativeDays(JsonElement e) {
        // Recurses through arrays and objects of any depth; primitives end the recursion.
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) relativeDays(x);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        // Iterates over a copy of the keys because the loop adds and removes keys of the same
        // object.
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("Day") && o.get(k).isJsonPrimitive()) {
                // Fractional days are allowed: "ExpiryDay": 1.5 becomes "ExpiryAt": started +
                // 129600, and negative values land in the past.
                o.addProperty(k.substring(0, k.length() - 3) + "At", started + (long) (o.get(k).getAsDouble() * 86400));
                o.remove(k);
            } else relativeDays(o.get(k));
        }
    }

    /** Indexes the tree; a collection's Level counts up from its leaves (0 for an entry, 1 for a group of entries: GenericAdapter). */
    private int index(JsonObject c, String locSlug, String loc, int depth) {
        // Returns the node's Level: with root, a group and its entries, each entry gets 0, the
        // group 1 and the root 2, the greatest depth below each node.
        collections.put(i(c, "Id"), c);
        int level = 0;
        for (JsonElement e : a(c, "Children")) {
            JsonObject ch = e.getAsJsonObject();
            // Depth 0 is the root, whose children start the path; deeper nodes append to the
            // parent's, e.g. movies/drama for a Drama node under Movies.
            level = Math.max(level, 1 + index(ch, depth == 0 ? s(ch, "Slug") : locSlug + "/" + s(ch, "Slug"), depth == 0 ? s(ch, "Name") : loc + "/" + s(ch, "Name"), depth + 1));
        }
        location.put(i(c, "Id"), new String[]{loc, locSlug, String.valueOf(level)});
        return level;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Raw out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            // URLs in replies are built from the address the client actually used, so they work
            // from any host that can reach this port.
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            String lang = ex.getRequestHeaders().getFirst("Accept-Language");
            // Only the first two letters count: "el-GR,el;q=0.9" gives el; a shorter or missing
            // header keeps en.
            if (lang != null && lang.length() >= 2) r.lang = lang.substring(0, 2).toLowerCase(Locale.ROOT);
            r.version = ex.getRequestHeaders().getFirst("x-app-version");
            // The query is kept raw here and decoded pair by pair by parseParams.
            parseParams(ex.getRequestURI().getRawQuery(), r.query);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            // The body is JSON only when Content-Type mentions json; a JSON body that is not an
            // object throws IllegalStateException and is answered with 400, and any other body is
            // read as form fields.
            if (body.length > 0 && ctype != null && ctype.contains("json"))
                r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            else if (body.length > 0)
                parseParams(new String(body, StandardCharsets.UTF_8), r.form);
            // The raw, still percent-encoded path; route groups are decoded later by Req.g.
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            // Counted before the media hold and failure checks, so held or failed stream requests
            // are counted too.
            synchronized (this) { requests.merge(path, 1, Integer::sum); }
            while (holdMedia && path.startsWith("media/v/")) java.util.concurrent.locks.LockSupport.parkNanos(50000000L);
            // With failMedia set, every media/v/ request gets a 503 error reply, after being
            // counted.
            if (failMedia && path.startsWith("media/v/")) throw new Fail(503, "_msg_server_error_");
            // Partner lookup, token check and the handler run under the server's lock, so handlers
            // need no locking of their own and requests past the media checks are served one at a
            // time.
            synchronized (this) {
                Matcher pm = PARTNER_PREFIX.matcher(path);
                // Paths without a p/{id}/ prefix are served for the first Active partner in
                // tenants.json order, or partner 0 when none is active.
                r.partner = firstActivePartner();
                if (pm.matches()) {
                    r.partner = Integer.parseInt(pm.group(1));
                    // An unknown partner id is a 404 whatever the rest of the path is.
                    if (partner(r.partner) == null) throw new Fail(404, "_msg_not_found_");
                    path = pm.group(2);
                }
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                // An unknown or expired token is not an error here; it leaves user null, and
                // handlers that need an account then fail with 401 through me().
                if (auth != null && auth.startsWith("Bearer ")) {
                    Tok t = accessTokens.get(auth.substring(7).trim());
                    if (t != null && t.expires > now()) r.user = userById(t.userId);
                }
                out = dispatch(r, path);
            }
        } catch (Fail f) {
            // A Fail becomes the error envelope with its own status and key.
            out = json(f.status, obj("Status", f.status, "Error", obj("Key", f.key)));
        } catch (NumberFormatException | IllegalStateException | com.google.gson.JsonParseException e) {
            // Malformed numbers, wrong JSON shapes and unparsable JSON all become 400 invalid
            // request.
            out = json(400, obj("Status", 400, "Error", obj("Key", "_msg_invalid_request_")));
        } catch (RuntimeException e) {
            // Any other RuntimeException is printed and answered with 500.
            e.printStackTrace();
            out = json(500, obj("Status", 500, "Error", obj("Key", "_msg_server_error_")));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        // Length -1 tells HttpExchange to send no body, which is how an empty Raw body is sent.
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    /**
     * Tries rows in table order; a path whose pattern matches only under another method still ends
     * in 404, not 405. For GET api/account/profile the profile case runs and its object is
     * returned as {Status: 200, Result: {...}}.
     */
    private Raw dispatch(Req r, String path) {
        for (int k = 0; k < ROUTES.length; k++) {
            if (!ROUTES[k][0].equals(r.method)) continue;
            Matcher m = PATTERNS[k].matcher(path);
            if (!m.matches()) continue;
            r.m = m;
            // Handlers return either a Raw, sent unchanged, or a JsonElement that becomes Result.
            Object result = call(ROUTES[k][2], r);
            if (result instanceof Raw) return (Raw) result;
            JsonObject reply = obj("Status", 200, "Result", (JsonElement) result);
            // MetaData appears only when the handler called list() or set meta itself.
            if (r.meta != null) reply.add("MetaData", r.meta);
            return json(200, reply);
        }
        throw new Fail(404, "_msg_not_found_");
    }

    /**
     * Each case returns a JsonElement or a Raw, or throws Fail; the case names are those in the
     * third column of ROUTES.
     */
    private Object call(String name, Req r) {
        switch (name) {
            // tenants.json host, media and pages
            case "tenants": return json(200, tenantsJson(r));
            // Groups: kind, id, template and scale, e.g. media/img/movie/42/poster/m.png.
            case "image": return image(r.g(1), r.gi(2), r.g(3), r.g(4));
            case "manifest": return manifest(r);
            case "segment": return segment(r);
            case "page": return page(r);

            // application bootstrap
            case "config": return obj("ApiBaseUri", r.base + "p/" + r.partner + "/");
            // The Name in the reply is the partner the request was routed to.
            case "application": return application(r);
            // Strings for the Accept-Language prefix, or en when that language has none.
            case "strings": return keyValues(strings(r.lang));
            // Returned as the stored seed array, so later edits to it would show here too.
            case "ratings": return a(app, "Ratings");

            // tokens and accounts
            case "token": {
                // The login name may be username, e-mail or mobile, matched case-insensitively;
                // the password must match exactly.
                JsonObject u = findUser(r.f("Username"));
                if (u == null || r.f("Password") == null || !r.f("Password").equals(s(u, "Password")))
                    throw new Fail(400, "_msg_invalid_username_or_password_");
                // An inactive account gets only its User object and no tokens.
                return issue(r, u);
            }
            case "social": {
                // Group 1 picks the user field, Google or Facebook, whose value must equal the
                // AccessToken sent; the first user with an equal value is logged in.
                String provider = r.g(1).equals("google") ? "Google" : "Facebook", token = r.f("AccessToken");
                for (JsonObject u : users)
                    if (token != null && token.equals(s(u, provider))) return issue(r, u);
                throw new Fail(400, "_msg_social_login_failed_");
            }
            case "refresh": {
                // A missing RefreshToken becomes the string "null" and so is unknown, giving 401;
                // a refresh token works once, as it is removed here along with its access token.
                Tok old = refreshTokens.remove(String.valueOf(r.f("RefreshToken")));
                if (old == null) throw new Fail(401, "_invalid_refresh_token_");
                accessTokens.remove(old.access);
                // The new pair keeps the old device, so the device's token and LastLoginAt are not
                // touched.
                return tokenJson(r, userById(old.userId), device(userById(old.userId), old.deviceId), newToken(old.userId, old.deviceId));
            }
            case "signup": return signup(r);
            case "activate": {
                JsonObject u = accountUser(r.f("Username"));
                if (b(u, "Active")) throw new Fail(400, "_msg_account_already_active_");
                // The code is compared after trimming, and removed on success so it cannot
                // activate the account twice.
                if (r.f("Code") == null || !r.f("Code").trim().equals(s(u, "Code"))) throw new Fail(400, "_msg_invalid_activation_code_");
                u.addProperty("Active", true);
                u.remove("Code");
                return new JsonPrimitive("OK");
            }
            case "sendActivation": {
                // This route reads Username from the query string, not the form.
                JsonObject u = accountUser(r.q("Username"));
                if (b(u, "Active")) throw new Fail(400, "_msg_account_already_active_");
                send(u, "Code", "activation");
                return new JsonPrimitive("OK");
            }
            // No check on the account's state; the code lands in ResetCode, separate from any
            // activation Code.
            case "sendReset": send(accountUser(r.q("Username")), "ResetCode", "password reset"); return new JsonPrimitive("OK");
            case "resetPassword": {
                JsonObject u = accountUser(r.f("Username"));
                // Needs a ResetCode issued by sendReset; after the change every token of the user
                // is revoked and ResetCode removed.
                if (r.f("Code") == null || !r.f("Code").trim().equals(s(u, "ResetCode"))) throw new Fail(400, "_msg_invalid_reset_code_");
                checkNewPassword(r.f("Password"), r.f("ConfirmPassword"));
                u.addProperty("Password", r.f("Password"));
                u.remove("ResetCode");
                revokeTokens(i(u, "Id"), -1);
                return new JsonPrimitive("OK");
            }
            case "profile": return profileJson(me(r));
            case "editProfile": return editProfile(r, me(r));
            // me(r) is called only for its 401 check; the result is a web page URL under the
            // caller's language.
            case "cobi": me(r); return new JsonPrimitive(r.base + r.lang + "/my-account/edit-cobi-profile");
            case "password": {
                JsonObject u = me(r);
                // A missing OldPassword compares as the string "null".
                if (!String.valueOf(r.f("OldPassword")).equals(s(u, "Password"))) throw new Fail(400, "_msg_invalid_old_password_");
                checkNewPassword(r.f("NewPassword"), r.f("ConfirmNewPassword"));
                // Unlike resetPassword, tokens already issued stay valid.
                u.addProperty("Password", r.f("NewPassword"));
                return new JsonPrimitive("OK");
            }

            // purchases
            case "subscriptions": {
                JsonObject u = me(r);
                JsonArray out = new JsonArray();
                // Cancelled subscriptions are still listed, with a CancelDate and no RenewalDate.
                for (JsonObject t : transactions(u))
                    if (paid(t) && kind(t).equals("subscription")) out.add(subscriptionJson(t));
                return list(r, out, out.size());
            }
            case "cancel": {
                JsonObject t = null;
                for (JsonObject x : transactions(me(r)))
                    if (i(x, "Id") == r.gi(1) && paid(x) && kind(x).equals("subscription")) t = x;
                if (t == null) throw new Fail(404, "_msg_not_found_");
                if (t.has("CancelAt")) throw new Fail(400, "_msg_subscription_already_cancelled_");
                // Cancelling keeps access until the end of the period containing CancelAt, as
                // until() computes it.
                t.addProperty("CancelAt", now());
                return new JsonPrimitive("OK");
            }
            case "transactions": {
                JsonArray out = new JsonArray();
                List<JsonObject> ts = transactions(me(r));
                // Walked backwards, so the newest transaction comes first; page() then applies
                // skip and take.
                for (int k = ts.size() - 1; k >= 0; k--) out.add(transactionJson(ts.get(k)));
                return page(r, out);
            }
            case "startTransaction": {
                JsonObject u = me(r);
                int assetId = r.fi("AssetId"), planId = r.fi("PayPlanId");
                // The plan must exist and belong to the named asset; planOwner holds that link.
                if (!plans.containsKey(planId) || planOwner.get(planId) != assetId) throw new Fail(400, "_msg_invalid_pay_plan_");
                // Starts as pending; no handler here changes Status, so only a seeded paid
                // transaction grants anything.
                JsonObject t = obj("Id", nextTransactionId++, "AssetId", assetId, "PayPlanId", planId, "DateAt", now(), "Status", "pending", "Location", r.f("Location"));
                a(u, "Transactions").add(t);
                // The reply is the payment page URL, which page() serves from the transaction id.
                return new JsonPrimitive(r.base + r.lang + "/payment/" + i(t, "Id"));
            }
            case "rentedOwned": {
                JsonObject u = me(r);
                Set<Integer> ids = new LinkedHashSet<>();
                for (JsonObject t : transactions(u))
                    if (paid(t) && !kind(t).equals("subscription") && until(t) > now()) ids.add(i(t, "AssetId"));
                return assetPage(r, new ArrayList<>(ids), false);
            }
            case "operatorData": {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(me(r), "OperatorData")) {
                    JsonObject o = e.getAsJsonObject();
                    // Dates in day.month.year form; DataBytes is passed through as text.
                    out.add(obj("Description", s(o, "Description"), "StartDate", day(l(o, "StartAt")), "EndDate", day(l(o, "EndAt")), "DataBytesText", s(o, "DataBytes")));
                }
                return obj("UserOperators", out);
            }

            // settings
            case "parental": return parentalJson(me(r));
            case "setParental": {
                JsonObject u = me(r);
                // Changes need the account password; a missing one compares as "null" and fails.
                if (!String.valueOf(r.f("ValidatePassword")).equals(s(u, "Password"))) throw new Fail(400, "_msg_invalid_password_");
                if (r.f("ParentalRatingId") != null) {
                    // The rating id must exist in app.json's Ratings, otherwise 400.
                    if (rating(r.fi("ParentalRatingId")) == null) throw new Fail(400, "_msg_invalid_rating_");
                    u.addProperty("ParentalRatingId", r.fi("ParentalRatingId"));
                }
                // Boolean.parseBoolean makes any value other than "true" (ignoring case) turn
                // control off.
                if (r.f("ParentalControl") != null) u.addProperty("ParentalControl", Boolean.parseBoolean(r.f("ParentalControl")));
                // A PIN that is not all digits is ignored without an error.
                if (r.f("ParentalPin") != null && r.f("ParentalPin").matches("\\d+")) u.addProperty("ParentalPin", Integer.parseInt(r.f("ParentalPin")));
                return parentalJson(u);
            }
            case "devices": {
                JsonObject u = me(r);
                JsonArray out = new JsonArray();
                for (JsonElement e : a(u, "Devices")) {
                    JsonObject d = e.getAsJsonObject();
                    out.add(obj("Id", i(d, "Id"), "Name", s(d, "Name"), "Type", s(d, "Type"), "RegistrationDate", iso(l(d, "RegisteredAt")), "LastLoginDate", iso(l(d, "LastLoginAt"))));
                }
                // Called for its side effect: it sets r.meta, which the next lines extend.
                list(r, out, out.size());
                // The next allowed deletion is the last deletion plus DeviceDeleteIntervalDays;
                // with an interval of 30 and a deletion at T it is T + 2592000, and 0 when nothing
                // was ever deleted, making Delete true.
                long next = u.has("LastDeviceDeleteAt") ? l(u, "LastDeviceDeleteAt") + i(rules, "DeviceDeleteIntervalDays") * 86400L : 0;
                r.meta.addProperty("Delete", next <= now());
                if (next > 0) {
                    r.meta.addProperty("LastDeleteDate", iso(l(u, "LastDeviceDeleteAt")));
                    r.meta.addProperty("NextDeleteDate", iso(next));
                }
                return out;
            }
            case "renameDevice": {
                JsonObject d = device(me(r), r.gi(1));
                if (r.f("Name") == null || r.f("Name").trim().isEmpty()) throw new Fail(400, "_msg_invalid_request_");
                d.addProperty("Name", r.f("Name").trim());
                return new JsonPrimitive("OK");
            }
            case "removeDevice": {
                JsonObject u = me(r), d = device(u, r.gi(1));
                // The same interval rule as the devices listing: a second removal inside it is
                // refused.
                if (u.has("LastDeviceDeleteAt") && l(u, "LastDeviceDeleteAt") + i(rules, "DeviceDeleteIntervalDays") * 86400L > now())
                    throw new Fail(400, "_msg_device_remove_not_allowed_");
                a(u, "Devices").remove(d);
                u.addProperty("LastDeviceDeleteAt", now());
                // Only tokens of the removed device are revoked; the user's other devices stay
                // logged in.
                revokeTokens(i(u, "Id"), i(d, "Id"));
                return new JsonPrimitive("OK");
            }

            // reminders
            case "reminders": {
                JsonArray out = new JsonArray();
                for (JsonElement e : a(me(r), "Reminders")) {
                    // Reminders whose event has ended, or lies beyond event()'s one-month range,
                    // stay stored but are not listed.
                    JsonObject ev = event(r, e.getAsInt());
                    if (ev != null && parseIso(s(ev, "EndDate")) > now()) out.add(ev);
                }
                return out;
            }
            case "addReminder": {
                JsonObject u = me(r);
                int id = r.fi("EventId");
                JsonObject ev = event(r, id);
                if (ev == null) throw new Fail(404, "_msg_not_found_");
                // Only events that have not started can get a reminder.
                if (parseIso(s(ev, "StartDate")) <= now()) throw new Fail(400, "_msg_event_already_started_");
                // JsonArray.contains compares by value, so a JsonPrimitive of the id finds the
                // stored number.
                if (a(u, "Reminders").contains(new JsonPrimitive(id))) throw new Fail(400, "_msg_reminder_exists_");
                a(u, "Reminders").add(id);
                return new JsonPrimitive("OK");
            }
            case "deleteReminder": {
                // remove returns false when the id is not among the reminders, giving 404.
                if (!a(me(r), "Reminders").remove(new JsonPrimitive(r.gi(1)))) throw new Fail(404, "_msg_not_found_");
                return new JsonPrimitive("OK");
            }

            // library: playlists and favourites
            case "accountPlaylist": {
                Set<Integer> ids = new LinkedHashSet<>();
                // Only playlists the caller owns count, not shared ones; the set keeps each asset
                // once in first-seen order.
                for (JsonObject p : playlistsOf(me(r)))
                    if (i(p, "Owner") == r.user.get("Id").getAsInt()) for (JsonElement e : a(p, "Items")) ids.add(e.getAsInt());
                return assetPage(r, new ArrayList<>(ids), false);
            }
            case "container": return containerJson(r, me(r), r.g(1));
            case "addToContainer": {
                JsonObject u = me(r);
                if (r.g(1).equals("playlists")) {
                    String title = r.f("Title");
                    if (title == null || title.trim().isEmpty()) throw new Fail(400, "_msg_invalid_request_");
                    JsonArray items = new JsonArray();
                    // ChildIds may repeat or hold comma-joined ids: ChildIds=1,2&ChildIds=3 gives
                    // [1, 2, 3]; non-numbers and ids not in the catalogue are dropped silently.
                    if (r.form.containsKey("ChildIds"))
                        for (String v : r.form.get("ChildIds")) for (String id : v.split(","))
                            if (id.trim().matches("\\d+") && assets.containsKey(Integer.parseInt(id.trim()))) items.add(Integer.parseInt(id.trim()));
                    // The new playlist is in no PlaylistOrder yet, so playlistsOf lists it after
                    // the ordered ones.
                    JsonObject p = obj("Id", nextPlaylistId++, "Owner", i(u, "Id"), "Title", title.trim(), "Items", items, "SharedWith", new JsonArray());
                    playlists.put(i(p, "Id"), p);
                } else {
                    int id = r.fi("AssetId");
                    // Favourites must name a catalogue asset, otherwise 404; playlists cannot be
                    // favourited.
                    catalogueAsset(id);
                    if (a(u, "Favorites").contains(new JsonPrimitive(id))) throw new Fail(400, "_msg_already_in_container_");
                    a(u, "Favorites").add(id);
                }
                return containerJson(r, u, r.g(1));
            }
            case "updateContainer": {
                JsonObject u = me(r);
                // AssetIds is the complete new list; a body without it reads as an empty list.
                List<Integer> order = ints(a(r.json, "AssetIds"));
                if (r.g(1).equals("playlists")) {
                    for (JsonObject p : playlistsOf(u)) {
                        // Each playlist missing from the list is dropped: deleted if the caller
                        // owns it, otherwise just unshared from the caller.
                        if (order.contains(i(p, "Id"))) continue;
                        if (i(p, "Owner") == i(u, "Id")) playlists.remove(i(p, "Id"));
                        else a(p, "SharedWith").remove(new JsonPrimitive(i(u, "Id")));
                    }
                    // Kept on the user for playlistsOf to order by.
                    u.add("PlaylistOrder", gson.toJsonTree(order));
                } else {
                    JsonArray kept = new JsonArray();
                    // Favourites are only reordered or removed here: ids not already present are
                    // ignored and duplicates kept once.
                    for (Integer id : order) if (a(u, "Favorites").contains(new JsonPrimitive(id)) && !kept.contains(new JsonPrimitive(id))) kept.add(id);
                    u.add("Favorites", kept);
                }
                return containerJson(r, u, r.g(1));
            }
            case "addToPlaylist": {
                // ownPlaylist gives 404 for a playlist the caller cannot see and 403 for one only
                // shared with them.
                JsonObject p = ownPlaylist(r, r.gi(1));
                int id = r.fi("ChildId");
                catalogueAsset(id);
                if (a(p, "Items").contains(new JsonPrimitive(id))) throw new Fail(400, "_msg_already_in_container_");
                a(p, "Items").add(id);
                return playlistJson(r, p, true);
            }
            case "updatePlaylist": {
                JsonObject p = ownPlaylist(r, r.gi(1));
                // The title changes only when a non-blank one is sent.
                if (s(r.json, "Title") != null && !s(r.json, "Title").trim().isEmpty()) p.addProperty("Title", s(r.json, "Title").trim());
                if (r.json.has("ChildIds")) {
                    JsonArray items = new JsonArray();
                    // ChildIds replaces the items; ids not in the catalogue are dropped.
                    for (Integer id : ints(a(r.json, "ChildIds"))) if (assets.containsKey(id)) items.add(id);
                    p.add("Items", items);
                }
                return playlistJson(r, p, true);
            }
            case "sharePlaylist": {
                // The target user must exist, else 404; sharing with the owner is refused and
                // sharing twice changes nothing.
                JsonObject p = ownPlaylist(r, r.gi(1)), other = existingUser(r.f("Username"));
                if (i(other, "Id") == i(p, "Owner")) throw new Fail(400, "_msg_invalid_request_");
                if (!a(p, "SharedWith").contains(new JsonPrimitive(i(other, "Id")))) a(p, "SharedWith").add(i(other, "Id"));
                return new JsonPrimitive("OK");
            }

            // catalogue
            case "collectionBySlug": {
                JsonObject c = null;
                // The slug is compared after URL decoding; if two collections share a slug, the
                // last in tree order wins.
                for (JsonObject x : collections.values()) if (s(x, "Slug").equals(r.g(1))) c = x;
                if (c == null) throw new Fail(404, "_msg_not_found_");
                // Groups 2 and 3 are the optional /tree and /details suffixes, e.g.
                // slug/movies/tree/details asks for both, slug/movies/details for details only.
                return collectionJson(r, c, r.g(2) != null, r.g(3) != null);
            }
            // By id, only /tree is possible; details stay off.
            case "collection": return collectionJson(r, collection(r.gi(1)), r.g(2) != null, false);
            case "banners": {
                JsonArray out = new JsonArray();
                // Banner ids of the collection are resolved through the banners map.
                for (JsonElement e : a(collection(r.gi(1)), "Banners")) out.add(bannerJson(r, banners.get(e.getAsInt())));
                return list(r, out, out.size());
            }
            case "genres": {
                Set<String> names = new LinkedHashSet<>();
                // Genre names across every asset of the collection, each once in first-seen order,
                // with no genre filter applied.
                for (int id : collectionAssetIds(collection(r.gi(1)), null))
                    for (JsonElement g : a(assets.get(id), "Genres")) names.add(g.getAsString());
                JsonArray out = new JsonArray();
                for (String g : names) out.add(obj("Name", g, "Slug", slug(g)));
                return list(r, out, out.size());
            }
            case "collectionAssets": {
                JsonObject c = collection(r.gi(1));
                // w is null when the channels carry no events, yet the reply still reports a span,
                // falling back to the guide window.
                long[] w = eventWindow(r, s(c, "Type")), span = w != null ? w : guideWindow();
                // The app names its "all" entry by this server's _All_Genres_ / _All_Channels_ strings: no filter.
                String genre = r.q("genre");
                // Either localized all entry means no genre filter.
                if (genre != null && (genre.equals(s(strings(r.lang), "_All_Genres_")) || genre.equals(s(strings(r.lang), "_All_Channels_")))) genre = null;
                // Group 2 is /details, which inlines each asset's children one level deep.
                JsonArray out = assetPage(r, collectionAssetIds(c, genre), r.g(2) != null, w);
                r.meta.addProperty("EventMinStartDate", iso(span[0]));
                r.meta.addProperty("EventMaxEndDate", iso(span[1]));
                return out;
            }
            case "webLinks": return assetPage(r, ints(a(collection(r.gi(1)), "WebLinks")), false);
            // visibleAsset also admits the caller's playlists, which assetJson then renders as
            // playlists.
            case "asset": return assetJson(r, visibleAsset(r, r.gi(1)), true, null);
            case "children": {
                int id = visibleAsset(r, r.gi(1));
                return assetPage(r, childIds(id), false);
            }
            case "packages": {
                List<Integer> out = new ArrayList<>();
                // Each package is listed once if it contains the asset or any of its ancestors:
                // for episode 12 in season 11 in show 10, a package with Children [10] is found on
                // the walk 12, 11, 10.
                for (JsonObject o : assets.values())
                    if (s(o, "Type").equals("package"))
                        for (Integer x = catalogueAssetId(r.gi(1)); x != null; x = parent.get(x))
                            if (a(o, "Children").contains(new JsonPrimitive(x)) && !out.contains(i(o, "Id"))) out.add(i(o, "Id"));
                return assetPage(r, out, true);
            }
            // Group 2 is the video role; the download variant requires login and lists only
            // download videos.
            case "session": return session(r, r.gi(1), r.g(2), r.g(3).startsWith("download"));
            case "bookmark": {
                // The SessionId must come from session() for the same asset, else 400; a missing
                // one reads as "null".
                int[] s = sessions.get(String.valueOf(r.f("SessionId")));
                if (s == null || s[1] != r.gi(1)) throw new Fail(400, "_msg_invalid_session_");
                // Every bookmark is logged in order, while bookmarks keeps only the latest for the
                // user, asset and role; a missing SeekTime is stored as 0.
                bookmarkLog.add(s[0] + ":" + r.gi(1) + ":" + r.g(2) + ":" + r.f("Type"));
                bookmarks.put(s[0] + ":" + r.gi(1) + ":" + r.g(2), obj("Type", r.f("Type"), "SeekTime", r.f("SeekTime") == null ? 0 : Double.parseDouble(r.f("SeekTime"))));
                return new JsonPrimitive("OK");
            }
            // Path order is assets/{id}/{status}/{role}/downloads, so group 2 is the status and
            // group 3 the role.
            case "download": return download(r, r.gi(1), r.g(2), r.g(3));
            case "search": {
                // A blank phrase returns no assets but still a Total of 0; matching is a
                // lower-case substring test.
                String phrase = r.q("phrase") == null ? "" : r.q("phrase").trim().toLowerCase(Locale.ROOT);
                List<Integer> ids = new ArrayList<>();
                if (!phrase.isEmpty())
                    for (JsonObject o : assets.values())
                        if (Arrays.asList("movie", "show", "episode", "music", "channel", "program").contains(s(o, "Type")) && matches(o, phrase))
                            ids.add(i(o, "Id"));
                return assetPage(r, ids, false);
            }
        }
        throw new Fail(404, "_msg_not_found_");
    }

    // ---------------------------------------------------------------------------------------------
    // tenants.json, application, strings
    // ---------------------------------------------------------------------------------------------

    private JsonObject tenantsJson(Req r) {
        // Either the server flag or ?mode=single narrows the reply to the Country and Partner
        // named under Single in tenants.json.
        boolean single = singleTenant || "single".equals(r.q("mode"));
        JsonObject pick = tenants.getAsJsonObject("Single");
        JsonArray countries = new JsonArray();
        for (JsonElement ce : a(tenants, "Countries")) {
            JsonObject c = ce.getAsJsonObject();
            if (single && i(c, "Id") != i(pick, "Country")) continue;
            JsonArray partners = new JsonArray();
            for (JsonElement pe : a(c, "Partners")) {
                JsonObject p = pe.getAsJsonObject();
                int id = i(p, "Id");
                if (single && id != i(pick, "Partner")) continue;
                // Url is the partner's API base under this server, p/{id}/, which the prefix
                // handling in handle accepts.
                partners.add(obj("Id", id, "Name", s(p, "Name"), "Status", s(p, "Status"), "Url", r.base + "p/" + id + "/",
                        "AppLogo", imageUrl(r, "partner", id, "logo", "m"), "LogoLrg", imageUrl(r, "partner", id, "logo", "xl")));
            }
            countries.add(obj("Id", i(c, "Id"), "Name", s(c, "Name"), "Partners", partners));
        }
        JsonArray sets = new JsonArray();
        // One set per language in tenants.json's ResourceStrings, each as a Key/Value list.
        for (Map.Entry<String, JsonElement> e : tenants.getAsJsonObject("ResourceStrings").entrySet())
            sets.add(obj("Language", e.getKey(), "Children", keyValues(e.getValue().getAsJsonObject())));
        return obj("ResourceStrings", sets, "Countries", countries);
    }

    /**
     * Searches every country; null for an unknown id, which handle turns into 404.
     */
    private JsonObject partner(int id) {
        for (JsonElement c : a(tenants, "Countries"))
            for (JsonElement p : a(c.getAsJsonObject(), "Partners"))
                if (i(p.getAsJsonObject(), "Id") == id) return p.getAsJsonObject();
        return null;
    }

    /**
     * Default for requests without a partner prefix: the first partner in file order whose Status
     * is Active.
     */
    private int firstActivePartner() {
        for (JsonElement c : a(tenants, "Countries"))
            for (JsonElement p : a(c.getAsJsonObject(), "Partners"))
                if ("Active".equals(s(p.getAsJsonObject(), "Status"))) return i(p.getAsJsonObject(), "Id");
        return 0;
    }

    /** Version is the caller's x-app-version; NewVersion and ForceUpdate come from the seed's latest and minimum versions. */
    private JsonObject application(Req r) {
        // ForceUpdate is true only when the caller sends x-app-version and it is below MinVersion;
        // without the header Version echoes the latest.
        JsonObject a = app.getAsJsonObject("Application");
        String latest = s(a, "LatestVersion"), mine = r.version;
        JsonArray settings = new JsonArray();
        for (Map.Entry<String, JsonElement> e : app.getAsJsonObject("Settings").entrySet())
            settings.add(obj("Key", e.getKey(), "Value", e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : gson.toJson(e.getValue())));
        // An unknown partner gives a null name, which obj leaves out.
        return obj("Name", s(partner(r.partner), "Name"), "Version", mine != null ? mine : latest, "NewVersion", latest,
                "ForceUpdate", mine != null && compareVersions(mine, s(a, "MinVersion")) < 0, "Settings", settings);
    }

    private JsonObject strings(String lang) {
        JsonObject all = app.getAsJsonObject("ResourceStrings");
        // Languages without strings fall back to en.
        return all.has(lang) ? all.getAsJsonObject(lang) : all.getAsJsonObject("en");
    }

    private static JsonArray keyValues(JsonObject o) {
        JsonArray out = new JsonArray();
        // Every value must be a JSON primitive, as getAsString is applied.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) out.add(obj("Key", e.getKey(), "Value", e.getValue().getAsString()));
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts and tokens
    // ---------------------------------------------------------------------------------------------

    private JsonObject me(Req r) {
        // Every account route calls this first; an anonymous or expired caller gets 401.
        if (r.user == null) throw new Fail(401, "_msg_session_expired_");
        return r.user;
    }

    private JsonObject userById(int id) {
        // Linear scan; null for an unknown id.
        for (JsonObject u : users) if (i(u, "Id") == id) return u;
        return null;
    }

    /** By username, e-mail or mobile number. */
    private JsonObject findUser(String name) {
        // The name is trimmed and compared case-insensitively with Username, Email and Mobile; the
        // first user in list order that matches on any of them is returned, and a blank name gives
        // null.
        if (name == null || name.trim().isEmpty()) return null;
        for (JsonObject u : users)
            for (String k : new String[]{"Username", "Email", "Mobile"})
                if (name.trim().equalsIgnoreCase(s(u, k))) return u;
        return null;
    }

    /** The account the activation and password-reset forms name; unknown: 400, as the app shows the key of a 400. */
    private JsonObject accountUser(String name) {
        JsonObject u = findUser(name);
        if (u == null) throw new Fail(400, "_msg_user_not_found_");
        return u;
    }

    private JsonObject existingUser(String name) {
        // Unlike accountUser, an unknown name here is a 404.
        JsonObject u = findUser(name);
        if (u == null) throw new Fail(404, "_msg_user_not_found_");
        return u;
    }

    /** Stands in for the mail/SMS gateway: the code is kept on the account and printed. */
    private void send(JsonObject u, String field, String what) {
        // Six digits, zero-padded: 4821 becomes 004821.
        String code = String.format("%06d", rnd.nextInt(1000000));
        u.addProperty(field, code);
        System.out.println("[stub-server] " + what + " code for " + s(u, "Username") + ": " + code);
    }

    private JsonPrimitive signup(Req r) {
        // The username defaults to the e-mail when missing or empty.
        String email = r.f("Email"), username = r.f("Username") == null || r.f("Username").isEmpty() ? email : r.f("Username");
        if (email == null || email.trim().isEmpty()) throw new Fail(400, "_msg_invalid_request_");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "_msg_invalid_email_");
        // Username, e-mail and mobile must each be unused across all three fields of every
        // account.
        if (findUser(username) != null || findUser(email) != null || (r.f("Mobile") != null && findUser(r.f("Mobile")) != null))
            throw new Fail(400, "_msg_user_already_exists_");
        // The password is passed as its own confirmation, so only the length rule applies.
        checkNewPassword(r.f("Password"), r.f("Password"));
        // The new account is inactive; ParentalRatingId starts at the number of ratings in
        // app.json.
        JsonObject u = obj("Id", nextUserId, "Username", username.trim(), "Email", email.trim(), "Mobile", r.f("Mobile"), "Password", r.f("Password"),
                "Name", r.f("Name"), "Surname", r.f("Surname"), "Age", r.f("Age"), "Gender", r.f("Gender"), "AddressLine1", r.f("AddressLine1"),
                "AddressLine2", r.f("AddressLine2"), "CampaignsAccepted", Boolean.parseBoolean(r.f("CampaignsAccepted")), "Active", false,
                "ParentalControl", false, "ParentalRatingId", a(app, "Ratings").size());
        addUser(u);
        send(u, "Code", "activation");
        return new JsonPrimitive("OK");
    }

    private void checkNewPassword(String password, String confirm) {
        // A missing password counts as too short; the minimum comes from Rules.PasswordMinLength.
        if (password == null || password.length() < i(rules, "PasswordMinLength")) throw new Fail(400, "_msg_password_too_short_");
        if (!password.equals(confirm)) throw new Fail(400, "_msg_confirm_password_error_");
    }

    /** An inactive account gets its user (Active false) and no tokens. */
    private JsonObject issue(Req r, JsonObject u) {
        // Devices are matched by DeviceFingerprint; without one every login registers a new
        // device.
        if (!b(u, "Active")) return obj("User", userJson(r, u));
        JsonObject d = null;
        String fingerprint = r.f("DeviceFingerprint");
        for (JsonElement e : a(u, "Devices"))
            if (fingerprint != null && fingerprint.equals(s(e.getAsJsonObject(), "Fingerprint"))) d = e.getAsJsonObject();
        if (d == null) {
            // The device name falls back to DeviceModel when DeviceName is not sent.
            d = obj("Id", nextDeviceId++, "Name", r.f("DeviceName") != null ? r.f("DeviceName") : r.f("DeviceModel"), "Type", r.f("DeviceType"),
                    "Fingerprint", fingerprint, "RegisteredAt", now());
            a(u, "Devices").add(d);
        }
        d.addProperty("LastLoginAt", now());
        // Each device gets one token on its first login and keeps it on later logins.
        if (!d.has("Token")) d.addProperty("Token", randomToken());
        return tokenJson(r, u, d, newToken(i(u, "Id"), i(d, "Id")));
    }

    private JsonObject tokenJson(Req r, JsonObject u, JsonObject d, Tok t) {
        // Url is present only for users with a LoginUrl, made absolute against this server.
        return obj("AccessToken", t.access, "RefreshToken", t.refresh, "ExpiresIn", i(rules, "TokenLifetimeSeconds"),
                "DeviceToken", d == null ? null : s(d, "Token"), "User", userJson(r, u),
                "Url", s(u, "LoginUrl") == null ? null : r.base + s(u, "LoginUrl"));
    }

    private JsonObject userJson(Req r, JsonObject u) {
        // PartnerId is the partner the request was routed to, not one stored on the user.
        return obj("Id", i(u, "Id"), "PartnerId", r.partner, "Username", s(u, "Username"), "Active", b(u, "Active"));
    }

    /**
     * Each call makes a fresh pair and registers it in both maps; older pairs of the same device
     * stay valid until they expire.
     */
    private Tok newToken(int userId, int deviceId) {
        Tok t = new Tok();
        t.access = randomToken();
        t.refresh = randomToken();
        t.userId = userId;
        t.deviceId = deviceId;
        t.expires = now() + i(rules, "TokenLifetimeSeconds");
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    /** deviceId -1 = every device of the user. */
    private void revokeTokens(int userId, int deviceId) {
        // Removes through the iterator so entries can be dropped during the loop; a deviceId of -1
        // matches every token of the user.
        for (Iterator<Tok> it = accessTokens.values().iterator(); it.hasNext(); ) {
            Tok t = it.next();
            if (t.userId == userId && (deviceId < 0 || t.deviceId == deviceId)) {
                it.remove();
                refreshTokens.remove(t.refresh);
            }
        }
    }

    private JsonObject device(JsonObject u, int id) {
        // 404 when the id is not one of this user's devices.
        for (JsonElement e : a(u, "Devices")) if (i(e.getAsJsonObject(), "Id") == id) return e.getAsJsonObject();
        throw new Fail(404, "_msg_not_found_");
    }

    private JsonObject profileJson(JsonObject u) {
        return obj("Username", s(u, "Username"), "Email", s(u, "Email"), "Mobile", s(u, "Mobile"));
    }

    /** A new e-mail address (also the username) makes the account inactive until it is activated again. */
    private JsonObject editProfile(Req r, JsonObject u) {
        // Blank values count as not sent and leave the field unchanged.
        String email = r.f("Email") != null && !r.f("Email").trim().isEmpty() ? r.f("Email").trim() : null;
        String mobile = r.f("Mobile") != null && !r.f("Mobile").trim().isEmpty() ? r.f("Mobile").trim() : null;
        // A changed address also becomes the username and deactivates the account until the new
        // code is entered; tokens already issued keep working.
        if (email != null && !email.equalsIgnoreCase(s(u, "Email"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "_msg_invalid_email_");
            if (findUser(email) != null) throw new Fail(400, "_msg_user_already_exists_");
            u.addProperty("Email", email);
            u.addProperty("Username", email);
            u.addProperty("Active", false);
            send(u, "Code", "activation");
        }
        if (mobile != null) {
            JsonObject other = findUser(mobile);
            // The mobile may not belong to another account; re-sending one's own is allowed.
            if (other != null && other != u) throw new Fail(400, "_msg_user_already_exists_");
            u.addProperty("Mobile", mobile);
        }
        return profileJson(u);
    }

    private JsonObject parentalJson(JsonObject u) {
        // A missing PIN or rating id is reported as 0.
        return obj("ParentalControl", b(u, "ParentalControl"), "ParentalRatingId", i(u, "ParentalRatingId"), "ParentalPin", i(u, "ParentalPin"));
    }

    // ---------------------------------------------------------------------------------------------
    // Purchases and entitlements
    // ---------------------------------------------------------------------------------------------

    private List<JsonObject> transactions(JsonObject u) {
        // Copied into a list, as the callers iterate and filter the user's Transactions.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a(u, "Transactions")) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean paid(JsonObject t) {
        // Status must be exactly paid; pending transactions grant nothing.
        return "paid".equals(s(t, "Status"));
    }

    private String kind(JsonObject t) {
        // The Kind of the transaction's pay plan: buy, rent or subscription.
        return s(plans.get(i(t, "PayPlanId")), "Kind");
    }

    /** End of what a transaction grants: rent = hours, buy = its plan's days (years), subscription = current period (renews until cancelled). */
    private long until(JsonObject t) {
        // All times in epoch seconds from the transaction's DateAt.
        JsonObject plan = plans.get(i(t, "PayPlanId"));
        long start = l(t, "DateAt");
        switch (s(plan, "Kind")) {
            case "buy": return start + i(plan, "Days") * 86400L;
            case "rent": return start + i(plan, "Hours") * 3600L;
            default:
                // A subscription runs in whole periods up to the one containing now, or CancelAt
                // once cancelled: with 30-day periods, now 45 days after start gives start + 60
                // days, and a cancel on day 10 ends it at start + 30 days.
                long period = i(plan, "Days") * 86400L, ref = t.has("CancelAt") ? l(t, "CancelAt") : now();
                return start + ((ref - start) / period + 1) * period;
        }
    }

    /** ServiceTypeId of the caller's right to an asset: 1 free, 2 subscription, 3 rent, 4 own; 0 none. */
    private int entitlement(JsonObject u, int id) {
        // Free on the asset or any ancestor grants level 1 to everyone, even without an account.
        for (Integer x = id; x != null; x = parent.get(x)) if (b(assets.get(x), "Free")) return 1;
        if (u == null) return 0;
        int best = 0;
        // Walks the asset and its ancestors and keeps the best live right: a subscription covers
        // its target and the target's direct children, while a rental or purchase covers only its
        // exact asset.
        for (Integer x = id; x != null; x = parent.get(x)) {
            for (JsonObject t : transactions(u)) {
                if (!paid(t) || until(t) <= now()) continue;
                int target = i(t, "AssetId");
                String kind = kind(t);
                // Walking upward is what lets a subscription reach deeper assets: an episode of a
                // show listed in a subscribed package matches once x reaches the show.
                if (kind.equals("subscription") && (target == x || a(assets.get(target), "Children").contains(new JsonPrimitive(x))))
                    best = Math.max(best, 2);
                else if (!kind.equals("subscription") && target == x) best = Math.max(best, kind.equals("buy") ? 4 : 3);
            }
        }
        return best;
    }

    private boolean restricted(JsonObject u, JsonObject asset) {
        JsonObject rating = ratingOf(asset);
        // Anonymous callers and users with control off are never restricted; an asset whose rating
        // is unknown is judged by the first rating in app.json.
        return u != null && b(u, "ParentalControl") && i(rating, "Id") > i(u, "ParentalRatingId");
    }

    private JsonObject transactionJson(JsonObject t) {
        JsonObject plan = plans.get(i(t, "PayPlanId"));
        // Status text is Paid or Pending payment; other statuses read as pending.
        return obj("Id", i(t, "Id"), "Date", iso(l(t, "DateAt")), "Description", s(assets.get(i(t, "AssetId")), "Title") + " - " + s(plan, "Name"),
                "AmountText", s(plan, "PriceText"), "StatusMessage", paid(t) ? "Paid" : "Pending payment");
    }

    private JsonObject subscriptionJson(JsonObject t) {
        JsonObject plan = plans.get(i(t, "PayPlanId"));
        boolean cancelled = t.has("CancelAt");
        // A cancelled subscription shows the end of the period holding CancelAt and no renewal
        // date.
        return obj("Id", i(t, "Id"), "AssetName", s(assets.get(i(t, "AssetId")), "Title"), "PayPlanName", s(plan, "Name"),
                "PayPlanPriceText", s(plan, "PriceText"), "StartDate", iso(l(t, "DateAt")), "EndDate", iso(until(t)),
                "RenewalDate", cancelled ? null : iso(until(t)), "CancelDate", cancelled ? iso(l(t, "CancelAt")) : null);
    }

    private JsonObject session(Req r, int id, String role, boolean download) {
        // Plain playback allows anonymous callers; a download session requires login.
        JsonObject a = catalogueAsset(id), u = download ? me(r) : r.user;
        JsonArray videos = videos(r, a, role, download ? "download" : null);
        // A role with no matching video is a 404 before any rights are checked.
        if (videos.size() == 0) throw new Fail(404, "_msg_not_found_");
        int ent = entitlement(u, id);
        String reason = null;
        // Checks in order: rights for the main role, then parental rating, then the download
        // limit; the first failure is returned as Continue false with its key, not as an HTTP
        // error.
        if (role.equals("main") && ent == 0) reason = u == null ? "_msg_login_required_" : "_msg_not_entitled_";
        else if (restricted(u, a)) reason = "_msg_parental_control_restricted_";
        else if (download && downloadsFull(u, id + ":" + role)) reason = "_msg_download_limit_reached_";
        if (reason != null) return obj("Continue", false, "Reason", obj("Key", reason));
        int uid = u == null ? 0 : i(u, "Id");
        String sid = randomToken();
        // Anonymous sessions are recorded with user id 0.
        sessions.put(sid, new int[]{uid, id});
        // Playback resumes from the last bookmark of the same user, asset and role.
        JsonObject bm = bookmarks.get(uid + ":" + id + ":" + role);
        // For the main role the name comes from the entitlement level; main with level 0 has
        // already returned above, so the empty name is never used for it.
        String serviceType = !role.equals("main") ? role : new String[]{"", "free", "subscription", "rent", "own"}[ent];
        // The auth XML is valid for six hours and sent Base64-encoded.
        String auth = "<Auth><Session>" + sid + "</Session><User>" + uid + "</User><Asset>" + id + "</Asset><Role>" + role
                + "</Role><Expires>" + iso(now() + 6 * 3600) + "</Expires></Auth>";
        return obj("SessionId", sid, "ServiceType", serviceType, "Videos", videos, "SeekTime", bm == null ? 0 : d(bm, "SeekTime"),
                "TimeShiftOffset", 0, "EncodedAuthXml", Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)),
                "artworkUrl", s(a, "Type").equals("music") ? imageUrl(r, "music", id, "poster", "xl") : null, "Continue", true);
    }

    private boolean downloadsFull(JsonObject u, String key) {
        int n = 0;
        // The entry for key itself is not counted, so asking again for a download already tracked
        // does not hit the limit: with MaxDownloads 3, three other entries make it full.
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("Downloads").entrySet())
            if (!e.getKey().equals(key)) n++;
        return n >= i(rules, "MaxDownloads");
    }

    private JsonObject download(Req r, int id, String status, String role) {
        // Requires login and a catalogue asset; the status is one of downloading, downloaded or
        // removed.
        JsonObject u = me(r), a = catalogueAsset(id), downloads = u.getAsJsonObject("Downloads");
        String key = id + ":" + role;
        switch (status) {
            case "downloading":
                if (role.equals("main") && entitlement(u, id) == 0) return obj("Continue", false, "Reason", obj("Key", "_msg_not_entitled_"));
                if (restricted(u, a)) return obj("Continue", false, "Reason", obj("Key", "_msg_parental_control_restricted_"));
                // The limit applies only to a new entry; an asset already tracked may report
                // downloading again.
                if (!downloads.has(key) && downloadsFull(u, key)) return obj("Continue", false, "Reason", obj("Key", "_msg_download_limit_reached_"));
                downloads.addProperty(key, status);
                break;
            case "downloaded":
                // downloaded is stored with no checks; removed frees the slot for downloadsFull.
                downloads.addProperty(key, status);
                break;
            case "removed":
                downloads.remove(key);
                break;
            default:
                throw new Fail(400, "_msg_invalid_download_status_");
        }
        return obj("Continue", true);
    }

    // ---------------------------------------------------------------------------------------------
    // Catalogue
    // ---------------------------------------------------------------------------------------------

    private JsonObject collection(int id) {
        JsonObject c = collections.get(id);
        // 404 for an id not in the navigation tree.
        if (c == null) throw new Fail(404, "_msg_not_found_");
        return c;
    }

    /** A collection's assets: its "Assets" ids, or every asset of its "Types" (optionally of its "Genre"); then the genre filter. */
    private List<Integer> collectionAssetIds(JsonObject c, String genre) {
        List<Integer> ids = new ArrayList<>();
        // An explicit Assets list wins; otherwise every asset whose Type is in Types, and of its
        // Genre when one is given, in catalogue order.
        if (c.has("Assets")) ids.addAll(ints(a(c, "Assets")));
        else if (c.has("Types"))
            for (JsonObject o : assets.values())
                if (a(c, "Types").contains(o.get("Type")) && (!c.has("Genre") || a(o, "Genres").contains(c.get("Genre")))) ids.add(i(o, "Id"));
        // The filter needs the exact genre name; a collection with neither Assets nor Types yields
        // an empty list.
        if (genre != null && !genre.isEmpty())
            for (Iterator<Integer> it = ids.iterator(); it.hasNext(); )
                if (!a(assets.get(it.next()), "Genres").contains(new JsonPrimitive(genre))) it.remove();
        return ids;
    }

    private JsonObject collectionJson(Req r, JsonObject c, boolean tree, boolean details) {
        int id = i(c, "Id");
        // Set by index for every node of the tree, so any collection found here has one.
        String[] loc = location.get(id);
        List<Integer> assetIds = collectionAssetIds(c, null);
        // The counts describe the whole collection even when only part of it is inlined below.
        JsonObject o = obj("Id", id, "Name", s(c, "Name"), "Slug", s(c, "Slug"), "Type", s(c, "Type"), "Level", Integer.parseInt(loc[2]),
                "Location", loc[0], "LocationSlug", loc[1], "Summary", s(c, "Summary"), "Url", s(c, "Url") == null ? null : r.base + s(c, "Url").replaceFirst("^/", ""),
                "UrlNewPage", b(c, "UrlNewPage"), "GenreFilter", b(c, "GenreFilter"), "BannerCount", a(c, "Banners").size(),
                "AssetCount", assetIds.size(), "WebLinkCount", a(c, "WebLinks").size(), "VideoBannerCount", 0, "PageCount", 0,
                "Images", b(c, "Icon") ? images(r, "icon", id) : new JsonArray());
        if (details) {
            JsonArray bs = new JsonArray(), as = new JsonArray(), ws = new JsonArray(), gs = new JsonArray();
            for (JsonElement e : a(c, "Banners")) bs.add(bannerJson(r, banners.get(e.getAsInt())));
            // With no request passed, only tv-now-next collections get events inside a tree.
            long[] w = eventWindow(null, s(c, "Type"));
            for (int k = 0; k < assetIds.size() && k < PAGE; k++) as.add(assetJson(r, assetIds.get(k), false, w));
            for (JsonElement e : a(c, "WebLinks")) ws.add(assetJson(r, e.getAsInt(), false, null));
            Set<String> genres = new LinkedHashSet<>();
            for (int a : assetIds) for (JsonElement g : a(assets.get(a), "Genres")) genres.add(g.getAsString());
            for (String g : genres) gs.add(obj("Name", g, "Slug", slug(g)));
            o.add("Banners", bs);
            o.add("Assets", as);
            o.add("WebLinks", ws);
            o.add("Genres", gs);
        }
        JsonArray children = new JsonArray();
        // Without tree, Children is sent as an empty array; with it, every subtree repeats the
        // same details choice.
        if (tree) for (JsonElement e : a(c, "Children")) children.add(collectionJson(r, e.getAsJsonObject(), true, details));
        o.add("Children", children);
        return o;
    }

    private JsonObject bannerJson(Req r, JsonObject b) {
        JsonObject o = obj("Id", i(b, "Id"), "Name", s(b, "Name"), "Images", images(r, "banner", i(b, "Id")), "LinkTitle", s(b, "LinkTitle"),
                "Url", s(b, "Url"), "UrlNewPage", b(b, "UrlNewPage"));
        // Only the Title1 to Title5 keys the seed banner has are copied.
        for (int k = 1; k <= 5; k++) if (b.has("Title" + k)) o.addProperty("Title" + k, s(b, "Title" + k));
        return o;
    }

    private JsonObject catalogueAsset(int id) {
        JsonObject a = assets.get(id);
        if (a == null) throw new Fail(404, "_msg_not_found_");
        return a;
    }

    private int catalogueAssetId(int id) {
        // Used inside loop headers where a validated id is needed; throws 404 like catalogueAsset.
        catalogueAsset(id);
        return id;
    }

    /** A catalogue asset, or a playlist the caller owns or was given. */
    private int visibleAsset(Req r, int id) {
        JsonObject p = playlists.get(id);
        // Playlist ids are checked first: one the caller owns or was given is returned; otherwise
        // the id must be a catalogue asset.
        if (p != null && r.user != null && (i(p, "Owner") == i(r.user, "Id") || a(p, "SharedWith").contains(r.user.get("Id")))) return id;
        return catalogueAssetId(id);
    }

    private List<Integer> childIds(int id) {
        JsonObject p = playlists.get(id);
        // A playlist's Items or an asset's Children.
        return ints(a(p != null ? p : assets.get(id), p != null ? "Items" : "Children"));
    }

    /** A page (take/skip) of assets as the list reply, with MetaData.Total. */
    private JsonArray assetPage(Req r, List<Integer> ids, boolean children) {
        // skip and take come from the query; MetaData.Total is the full count.
        return assetPage(r, ids, children, null);
    }

    private JsonArray assetPage(Req r, List<Integer> ids, boolean children, long[] events) {
        // take defaults to the whole list: with 45 ids, skip=40&take=20 yields 5 assets and Total
        // 45.
        int skip = r.qi("skip", 0), take = r.qi("take", ids.size());
        JsonArray out = new JsonArray();
        for (int k = skip; k < ids.size() && k < skip + take; k++) out.add(assetJson(r, ids.get(k), children, events));
        list(r, out, ids.size());
        return out;
    }

    private JsonArray page(Req r, JsonArray all) {
        // The same paging as assetPage, for an array that is already built.
        int skip = r.qi("skip", 0), take = r.qi("take", all.size());
        JsonArray out = new JsonArray();
        for (int k = skip; k < all.size() && k < skip + take; k++) out.add(all.get(k));
        list(r, out, all.size());
        return out;
    }

    private JsonArray list(Req r, JsonArray out, int total) {
        // Replaces any earlier meta, so the last list call of a request sets the reply's MetaData.
        r.meta = obj("Total", total);
        return out;
    }

    /**
     * The EPG window [from, to, take] for a collection's channels, or null when they carry no events. Events come
     * with events=true and with a tv-guide collection's assets (yesterday 00:00 UTC to three days later, all
     * events), and always for tv-now-next (from now, 2 events; also inside the tree); eventStartDate, eventEndDate
     * and eventTake override those bounds. r is null for the assets inside a tree.
     */
    private long[] eventWindow(Req r, String type) {
        // tv-now-next gets events even with no request; other types need one that is tv-guide or
        // asks events=true.
        boolean nowNext = type.equals("tv-now-next");
        if (!nowNext && (r == null || !(type.equals("tv-guide") || "true".equals(r.q("events"))))) return null;
        long[] w = guideWindow();
        if (nowNext) {
            w[0] = now();
            // The third slot caps the event count per channel, 0 meaning no cap.
            w[2] = 2;
        }
        if (r != null && r.q("eventStartDate") != null) w[0] = parseIso(r.q("eventStartDate"));
        if (r != null && r.q("eventEndDate") != null) w[1] = parseIso(r.q("eventEndDate"));
        if (r != null && r.q("eventTake") != null) w[2] = r.qi("eventTake", 0);
        return w;
    }

    private static long[] guideWindow() {
        // Floors to UTC midnight: with now = 100000 the window is [0, 259200, 0], yesterday's
        // start to three days later.
        long day = now() / 86400 * 86400;
        return new long[]{day - 86400, day + 2 * 86400, 0};
    }

    private JsonObject assetJson(Req r, int id, boolean children, long[] events) {
        // Playlist ids are rendered as playlists before any catalogue lookup.
        if (playlists.containsKey(id)) return playlistJson(r, playlists.get(id), children);
        JsonObject a = catalogueAsset(id);
        String type = s(a, "Type"), title = s(a, "Title"), summary = s(a, "Summary") == null ? "" : s(a, "Summary");
        // TitleSortName drops a leading The, A or An; TitleBrief cuts titles over 20 characters to
        // 20, trimmed, plus an ellipsis.
        JsonObject o = obj("Id", id, "Slug", slug(title), "Name", title, "Type", type, "Title", title,
                "TitleSortName", title.replaceFirst("^(The|A|An) ", ""), "TitleBrief", title.length() > 20 ? title.substring(0, 20).trim() + "…" : title,
                "Heading", a.has("Heading") ? s(a, "Heading") : heading(a), "CountryOfOrigin", s(a, "Country"), "Year", i(a, "Year"), "Duration", i(a, "Duration"),
                "Summary", summary, "SummaryShort", summary.replaceFirst("(?s)(.*?[.!?])\\s.*", "$1"), "SummaryLong", summary,
                "Images", images(r, type, id), "Persons", a(a, "Persons"), "Advisories", a(a, "Advisories"), "Rating", ratingOf(a),
                "ChildCount", childIds(id).size(), "Videos", videos(r, a, null, null));
        JsonArray genres = new JsonArray(), payPlans = new JsonArray(), ents = new JsonArray(), kids = new JsonArray();
        for (JsonElement g : a(a, "Genres")) genres.add(obj("Name", g.getAsString(), "Slug", slug(g.getAsString())));
        for (JsonElement p : a(a, "PayPlans")) {
            JsonObject plan = p.getAsJsonObject();
            payPlans.add(obj("Id", i(plan, "Id"), "Name", s(plan, "Name"), "PriceText", s(plan, "PriceText")));
        }
        // Rights are computed for the caller, so the same asset shows different Entitlements per
        // user.
        int ent = entitlement(r.user, id);
        if (ent > 0) ents.add(obj("ServiceTypeId", ent));
        o.add("Genres", genres);
        o.add("PayPlans", payPlans);
        o.add("Entitlements", ents);
        // ExpiresIn is the seconds left on the caller's longest-running rental or purchase of this
        // exact asset, 0 when none.
        long expires = 0;
        if (r.user != null)
            for (JsonObject t : transactions(r.user))
                if (paid(t) && i(t, "AssetId") == id && !"subscription".equals(kind(t))) expires = Math.max(expires, until(t) - now());
        o.addProperty("ExpiresIn", expires);
        if (s(a, "Url") != null) {
            // A seed Url starting with / is made absolute against this server; others pass
            // through.
            o.addProperty("Url", s(a, "Url").startsWith("/") ? r.base + s(a, "Url").substring(1) : s(a, "Url"));
            o.addProperty("UrlNewPage", b(a, "UrlNewPage"));
        }
        // Channels always carry an Events array, empty unless a window was passed.
        if (type.equals("channel")) o.add("Events", events == null ? new JsonArray() : events(r, a, events));
        // Children are inlined one level only: each child is rendered without its own children.
        if (children) for (int c : childIds(id)) kids.add(assetJson(r, c, false, null));
        o.add("Children", kids);
        return o;
    }

    /** "2021 · Drama · 45 min" from whatever of year, first genre and duration the seed has. */
    private static String heading(JsonObject a) {
        List<String> parts = new ArrayList<>();
        if (i(a, "Year") > 0) parts.add(String.valueOf(i(a, "Year")));
        if (a(a, "Genres").size() > 0) parts.add(a(a, "Genres").get(0).getAsString());
        // Duration is in seconds, so 2700 becomes 45 min.
        if (i(a, "Duration") > 0) parts.add(i(a, "Duration") / 60 + " min");
        return parts.isEmpty() ? null : String.join(" · ", parts);
    }

    /** Seed videos are "role:identifier:format:quality"; the url points at this server's placeholder stream. */
    private JsonArray videos(Req r, JsonObject a, String role, String identifier) {
        JsonArray out = new JsonArray();
        JsonArray seed = a(a, "Videos");
        for (int k = 0; k < seed.size(); k++) {
            String[] v = seed.get(k).getAsString().split(":");
            // A null role or identifier matches every video.
            if ((role != null && !role.equals(v[0])) || (identifier != null && !identifier.equals(v[1]))) continue;
            // Id is assetId * 100 + index, so asset 42's second entry gets 4201; main:web:dash:HD
            // on asset 42 points at media/v/42/main/web-hd.mpd, and any other format gets .m3u8.
            out.add(obj("Id", i(a, "Id") * 100 + k, "Role", v[0], "Identifier", v[1], "Format", v[2], "Quality", v[3],
                    "QualityLevel", v[3].equals("HD") ? 2 : 1, "Url", r.base + "media/v/" + i(a, "Id") + "/" + v[0] + "/" + v[1] + "-" + v[3].toLowerCase(Locale.ROOT) + (v[2].equals("dash") ? ".mpd" : ".m3u8")));
        }
        return out;
    }

    private JsonObject ratingOf(JsonObject asset) {
        JsonArray ratings = a(app, "Ratings");
        for (JsonElement e : ratings) if (s(e.getAsJsonObject(), "Code").equals(s(asset, "Rating"))) return e.getAsJsonObject();
        // Assets with no or an unknown Rating code get the first rating in app.json.
        return ratings.get(0).getAsJsonObject();
    }

    private JsonObject rating(int id) {
        for (JsonElement e : a(app, "Ratings")) if (i(e.getAsJsonObject(), "Id") == id) return e.getAsJsonObject();
        return null;
    }

    /**
     * The caller passes the phrase already trimmed and lower-cased; titles, person names and
     * genres are each tested as substrings.
     */
    private boolean matches(JsonObject o, String phrase) {
        if (s(o, "Title").toLowerCase(Locale.ROOT).contains(phrase)) return true;
        for (JsonElement p : a(o, "Persons")) if (s(p.getAsJsonObject(), "Name").toLowerCase(Locale.ROOT).contains(phrase)) return true;
        for (JsonElement g : a(o, "Genres")) if (g.getAsString().toLowerCase(Locale.ROOT).contains(phrase)) return true;
        return false;
    }

    // EPG: a channel's "Schedule" repeats its programs in slots of SlotMinutes since the epoch. The event id is
    // slotNumber * 100 + channelId % 100, so an id alone tells the channel, the start and the program.

    private JsonArray events(Req r, JsonObject channel, long[] w) {
        JsonObject sch = channel.getAsJsonObject("Schedule");
        // SlotMinutes 30 gives 1800-second slots; slot n spans n * 1800 to (n + 1) * 1800 since
        // the epoch.
        long slot = i(sch, "SlotMinutes") * 60L;
        JsonArray out = new JsonArray();
        // Starts at the slot containing w[0], even if it began earlier, and stops at w[1] or when
        // the cap in w[2] is reached.
        for (long n = w[0] / slot; n * slot < w[1] && (w[2] <= 0 || out.size() < w[2]); n++)
            out.add(eventJson(r, channel, n, false));
        return out;
    }

    private JsonObject eventJson(Req r, JsonObject channel, long n, boolean asReminder) {
        JsonObject sch = channel.getAsJsonObject("Schedule");
        long slot = i(sch, "SlotMinutes") * 60L;
        JsonArray progs = a(sch, "Programs");
        // Programs repeat in order: slot n plays entry n mod the program count.
        JsonObject p = assets.get(progs.get((int) (n % progs.size())).getAsInt());
        JsonObject program = obj("Id", i(p, "Id"), "Title", s(p, "Title"), "ProgramTypes", a(p, "ProgramTypes"));
        // Channel 305 in slot 12 gives event 1205, from which event() recovers both.
        int id = (int) (n * 100 + i(channel, "Id") % 100);
        if (asReminder)
            return obj("Id", id, "IsNotified", false, "StartDate", iso(n * slot), "EndDate", iso((n + 1) * slot), "Channel", assetJson(r, i(channel, "Id"), false, null), "Program", program);
        return obj("Id", id, "StartDate", iso(n * slot), "EndDate", iso((n + 1) * slot), "Program", program);
    }

    /** The reminder view of an event id (null when the id names no event within a month of now). */
    private JsonObject event(Req r, int id) {
        // The first scheduled channel, in catalogue order, whose Id mod 100 matches is taken:
        // event 1205 gives channel suffix 5 and slot 12, starting at 12 * SlotMinutes * 60.
        for (JsonObject c : assets.values()) {
            if (!c.has("Schedule") || i(c, "Id") % 100 != id % 100) continue;
            long n = id / 100, start = n * i(c.getAsJsonObject("Schedule"), "SlotMinutes") * 60L;
            // Events more than 31 days from now, either way, are treated as unknown.
            return Math.abs(start - now()) < 31 * 86400L ? eventJson(r, c, n, true) : null;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Playlists
    // ---------------------------------------------------------------------------------------------

    /** The caller's own and shared playlists, in the order the caller last set. */
    private List<JsonObject> playlistsOf(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        // Ids in PlaylistOrder that are gone or no longer visible to the user are skipped.
        for (Integer id : ints(a(u, "PlaylistOrder"))) {
            JsonObject p = playlists.get(id);
            if (p != null && (i(p, "Owner") == i(u, "Id") || a(p, "SharedWith").contains(u.get("Id")))) out.add(p);
        }
        // Visible playlists missing from the order follow in the map's insertion order.
        for (JsonObject p : playlists.values())
            if (!out.contains(p) && (i(p, "Owner") == i(u, "Id") || a(p, "SharedWith").contains(u.get("Id")))) out.add(p);
        return out;
    }

    private JsonObject ownPlaylist(Req r, int id) {
        JsonObject p = playlists.get(id), u = me(r);
        // A playlist the caller cannot see is 404, one only shared with them 403, so editing stays
        // with the owner.
        if (p == null || !(i(p, "Owner") == i(u, "Id") || a(p, "SharedWith").contains(u.get("Id")))) throw new Fail(404, "_msg_not_found_");
        if (i(p, "Owner") != i(u, "Id")) throw new Fail(403, "_msg_not_playlist_owner_");
        return p;
    }

    private JsonArray containerJson(Req r, JsonObject u, String slug) {
        // Favourites are paged assets; playlists come as one full list with their items inlined.
        if (slug.equals("favorites")) return assetPage(r, ints(a(u, "Favorites")), false);
        JsonArray out = new JsonArray();
        for (JsonObject p : playlistsOf(u)) out.add(playlistJson(r, p, true));
        return list(r, out, out.size());
    }

    private JsonObject playlistJson(Req r, JsonObject p, boolean children) {
        JsonObject owner = userById(i(p, "Owner"));
        // The display name is Name plus Surname when a Name is set, otherwise the username.
        String name = (s(owner, "Name") == null ? s(owner, "Username") : s(owner, "Name") + (s(owner, "Surname") == null ? "" : " " + s(owner, "Surname")));
        JsonArray kids = new JsonArray();
        if (children) for (JsonElement e : a(p, "Items")) kids.add(assetJson(r, e.getAsInt(), false, null));
        int id = i(p, "Id");
        // Shaped like an asset so the same list views can show it; Rating is the first rating in
        // app.json.
        return obj("Id", id, "Slug", slug(s(p, "Title")), "Name", s(p, "Title"), "Title", s(p, "Title"), "Type", "playlist",
                "CreatedBy", obj("Id", i(owner, "Id"), "DisplayName", name), "ChildCount", a(p, "Items").size(), "Images", images(r, "playlist", id),
                "Rating", a(app, "Ratings").get(0), "Genres", new JsonArray(), "Persons", new JsonArray(), "Advisories", new JsonArray(),
                "Videos", new JsonArray(), "PayPlans", new JsonArray(), "Entitlements", new JsonArray(), "Children", kids);
    }

    // ---------------------------------------------------------------------------------------------
    // Placeholder media and web pages
    // ---------------------------------------------------------------------------------------------

    private static final String[][] TEMPLATES = {
            {"banner", "banner-s", "banner-m", "banner-xl"}, {"channel", "logo", "poster"}, {"partner", "logo"},
            {"icon", "icon"}, {"web-link", "poster-landscape", "poster"}};

    private JsonArray images(Req r, String kind, int id) {
        String[] templates = {"poster", "poster-landscape"};
        // Kinds not in TEMPLATES get poster and poster-landscape.
        for (String[] t : TEMPLATES) if (t[0].equals(kind)) templates = Arrays.copyOfRange(t, 1, t.length);
        JsonArray out = new JsonArray();
        for (String t : templates) {
            JsonArray sizes = new JsonArray();
            for (String scale : SCALES) sizes.add(obj("Scale", scale, "Url", imageUrl(r, kind, id, t, scale)));
            // Each template lists all four scales, and its own Url is the xl one.
            out.add(obj("Template", t, "Url", imageUrl(r, kind, id, t, "xl"), "Sizes", sizes));
        }
        return out;
    }

    private static String imageUrl(Req r, String kind, int id, String template, String scale) {
        // Produces the paths the image route parses, e.g. media/img/movie/42/poster/m.png.
        return r.base + "media/img/" + kind + "/" + id + "/" + template + "/" + scale + ".png";
    }

    /** A solid PNG: hue by kind (what it is), shade by id (which one), shape by template and scale. */
    private Raw image(String kind, int id, String template, String scale) {
        // A scale not in SCALES gives index -1, so 40 px wide.
        int w = 40 * (Arrays.asList(SCALES).indexOf(scale) + 2);
        // With scale m and template poster the image is 120 px wide and 168 high, 120 divided by
        // 5/7.
        double aspect = template.startsWith("poster-landscape") || template.equals("banner-m") ? 16 / 9.0 : template.equals("poster") ? 5 / 7.0
                : template.equals("banner-xl") ? 21 / 9.0 : template.equals("icon") ? 1 : 4 / 3.0;
        String[] kinds = {"movie", "show", "season", "episode", "music", "channel", "program", "package", "banner", "web-link", "icon", "partner", "playlist"};
        int[] colors = {0x2E5A88, 0x6A3D9A, 0x7B52AB, 0x8E6CBF, 0x1F8A70, 0xD9822B, 0xC9A227, 0x3C8D2F, 0x8C2D3A, 0x5F6B73, 0xE0E0E0, 0x1B4F72, 0x996633};
        // A kind not in the list gets a fixed fallback color.
        int idx = Arrays.asList(kinds).indexOf(kind), rgb = idx < 0 ? 0x808080 : colors[idx];
        // id % 5 picks a factor from 0.70 to 1.02 in steps of 0.08; each channel is capped at 255.
        double shade = 0.7 + (id % 5) * 0.08;
        rgb = ((int) Math.min(255, (rgb >> 16 & 255) * shade) << 16) | ((int) Math.min(255, (rgb >> 8 & 255) * shade) << 8) | (int) Math.min(255, (rgb & 255) * shade);
        BufferedImage img = new BufferedImage(w, (int) Math.round(w / aspect), BufferedImage.TYPE_INT_RGB);
        int[] px = new int[img.getWidth() * img.getHeight()];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, img.getWidth(), img.getHeight(), px, 0, img.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Raw(200, "image/png", out.toByteArray());
    }

    /** A minimal DASH or HLS manifest for an asset's video, referring to one placeholder segment. Channels are live (no end). */
    private Raw manifest(Req r) {
        // The asset must exist and have a video in the path's role, else 404.
        JsonObject a = catalogueAsset(r.gi(1));
        if (videos(r, a, r.g(2), null).size() == 0) throw new Fail(404, "_msg_not_found_");
        // DASH is static: one 2-second segment, seg.mp4, with two audio tracks, en and el.
        if (r.g(4).equals("mpd"))
            return new Raw(200, "application/dash+xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" "
                    + "mediaPresentationDuration=\"PT2S\" minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n <Period>\n"
                    + "  <AdaptationSet mimeType=\"video/mp4\">\n   <Representation id=\"" + r.g(3) + "\" bandwidth=\"100000\" width=\"16\" height=\"16\" codecs=\"avc1.42c00a\">\n"
                    + "    <BaseURL>seg.mp4</BaseURL>\n   </Representation>\n  </AdaptationSet>\n" + audioSet("en") + audioSet("el") + " </Period>\n</MPD>\n").getBytes(StandardCharsets.UTF_8));
        boolean live = s(a, "Type").equals("channel");
        // For a live channel the sequence is now / 2, so the single segment name changes every two
        // seconds: now = 1000 gives seg500.ts; on-demand streams stay at 0 and end with ENDLIST.
        long seq = live ? now() / 2 : 0;
        return new Raw(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + seq
                + "\n#EXTINF:2.0,\nseg" + seq + ".ts\n" + (live ? "" : "#EXT-X-ENDLIST\n")).getBytes(StandardCharsets.UTF_8));
    }

    /** A DASH audio track in the given language, on the same placeholder segment. */
    private static String audioSet(String lang) {
        // Points at the same seg.mp4 as the video, so every track resolves to the one placeholder
        // file.
        return "  <AdaptationSet mimeType=\"audio/mp4\" lang=\"" + lang + "\">\n   <Representation id=\"audio-" + lang
                + "\" bandwidth=\"64000\" codecs=\"mp4a.40.2\">\n    <BaseURL>seg.mp4</BaseURL>\n   </Representation>\n  </AdaptationSet>\n";
    }

    /** Placeholder segments: two MPEG-TS null packets, or an MP4 holding only its ftyp box. */
    private Raw segment(Req r) {
        // Only the asset is checked; any segment number serves the same bytes.
        catalogueAsset(r.gi(1));
        if (r.g(3).equals("mp4"))
            return new Raw(200, "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'i', 's', 'o', '2'});
        byte[] ts = new byte[376];
        Arrays.fill(ts, (byte) 0xFF);
        // Two packets of 188 bytes, the MPEG-TS packet size; the loop sets the header bytes of
        // each and the rest stays 0xFF fill.
        for (int k = 0; k < ts.length; k += 188) {
            ts[k] = 0x47;
            ts[k + 1] = 0x1F;
            ts[k + 3] = 0x10;
        }
        return new Raw(200, "video/mp2t", ts);
    }

    /** Web pages the app opens: /{lang}/about/{slug}, /{lang}/{locationSlug}, /{lang}/search/{id}/{slug}, /{lang}/payment/{id}. */
    private Raw page(Req r) {
        // The first path part picks the page kind; p[1] is a transaction or asset id where one is
        // expected.
        String[] p = r.g(2).split("/");
        String title = null, text = null;
        // Any user's transaction may be shown; the text depends on whether it is paid.
        if (p[0].equals("payment") && p.length > 1) {
            for (JsonObject u : users)
                for (JsonObject t : transactions(u))
                    if (String.valueOf(i(t, "Id")).equals(p[1])) {
                        JsonObject j = transactionJson(t);
                        title = "Payment";
                        text = s(j, "Description") + " (" + s(j, "AmountText") + "): " + (paid(t) ? "paid." :
                                "this stand-in takes no payments, so the transaction stays pending and grants nothing.");
                    }
        } else if (p[0].equals("search") && p.length > 1 && p[1].matches("\\d+") && assets.containsKey(Integer.parseInt(p[1]))) {
            JsonObject a = assets.get(Integer.parseInt(p[1]));
            title = s(a, "Title");
            text = s(a, "Summary");
        } else {
            // Otherwise the last path part is taken as a collection slug or the tail of an asset
            // Url; a later match overrides an earlier one, assets after collections.
            for (JsonObject c : collections.values())
                if (s(c, "Slug").equals(p[p.length - 1])) {
                    title = s(c, "Name");
                    text = s(c, "Summary");
                }
            for (JsonObject a : assets.values())
                if (s(a, "Url") != null && s(a, "Url").endsWith("/" + p[p.length - 1])) {
                    title = s(a, "Title");
                    text = s(a, "Summary");
                }
        }
        // Unknown pages get an HTML 404, not the JSON error envelope.
        if (title == null) return new Raw(404, "text/html; charset=utf-8", html("Not found", "No page at /" + r.g(1) + "/" + r.g(2)));
        return new Raw(200, "text/html; charset=utf-8", html(title, text == null ? "" : text));
    }

    private static byte[] html(String title, String text) {
        // & is escaped before <, so a < becomes &lt; rather than &amp;lt;.
        String t = title.replace("&", "&amp;").replace("<", "&lt;"), x = text.replace("&", "&amp;").replace("<", "&lt;");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
                + "</title></head><body><h1>" + t + "</h1><p>" + x + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------------------------------------
    // Small helpers
    // ---------------------------------------------------------------------------------------------

    private Raw json(int status, JsonObject o) {
        // Every JSON reply, error or not, goes through here with this status.
        return new Raw(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** obj(key, value, key, value, ...): null values are left out. */
    private static JsonObject obj(Object... kv) {
        // Arguments alternate key and value: obj("A", 1, "B", null) gives {"A":1}; values that are
        // not JSON, numbers or booleans are stored via toString.
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else o.addProperty((String) kv[k], v.toString());
        }
        return o;
    }

    private static String s(JsonObject o, String k) {
        // A missing key or JSON null gives null; a number is returned as its text.
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static int i(JsonObject o, String k) {
        // Missing and null read as 0, which callers use as a neutral default.
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
    }

    private static long l(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
    }

    private static double d(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    private static boolean b(JsonObject o, String k) {
        // Missing and null read as false.
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    /** The array under k (added empty to o when missing, so it can be filled). */
    private static JsonArray a(JsonObject o, String k) {
        if (o == null) return new JsonArray();
        // Reading also writes: a missing or non-array value is replaced by an empty array in o, so
        // callers can append to what they get, and seed or request objects gain empty arrays.
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static List<Integer> ints(JsonArray arr) {
        List<Integer> out = new ArrayList<>();
        // Every element must be numeric; anything else ends the request in 400.
        for (JsonElement e : arr) out.add(e.getAsInt());
        return out;
    }

    private static String slug(String s) {
        // "The Matrix: Reloaded" becomes the-matrix-reloaded.
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static long now() {
        // Epoch seconds, the unit of every At field and token expiry.
        return System.currentTimeMillis() / 1000;
    }

    private static String iso(long sec) {
        // A new formatter per call, as SimpleDateFormat instances hold mutable state and requests
        // run on several threads.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(sec * 1000));
    }

    private static String day(long sec) {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(sec * 1000));
    }

    /** ISO-8601 UTC with or without fraction and zone ("2024-01-02T03:04:05", "…05.123Z", "…05+00:00"). */
    private static long parseIso(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Only the first 19 characters are read, so fractions are dropped and any zone or
            // offset is ignored; the time is always read as UTC.
            return f.parse(s.length() > 19 ? s.substring(0, 19) : s).getTime() / 1000;
        } catch (Exception e) {
            throw new Fail(400, "_msg_invalid_request_");
        }
    }

    private static int compareVersions(String x, String y) {
        String[] a = x.split("\\."), b = y.split("\\.");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            // Non-digits become 0 and missing parts count as 0: 1.2 against 1.10 compares 2 with
            // 10 and returns -1, while 2 and 2.0 are equal.
            int p = k < a.length ? Integer.parseInt(a[k].replaceAll("\\D", "0")) : 0, q = k < b.length ? Integer.parseInt(b[k].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private String randomToken() {
        byte[] b = new byte[24];
        rnd.nextBytes(b);
        // 24 random bytes become 32 URL-safe characters with no padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String decode(String s) {
        try {
            // A + is turned into %2B first so it survives as +; parseParams turns + into space
            // before calling, so only path groups keep a literal +.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void parseParams(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // a=1&a=2&b gives a: [1, 2] and b: [""].
            String k = decode(eq < 0 ? pair : pair.substring(0, eq).replace('+', ' ')), v = eq < 0 ? "" : decode(pair.substring(eq + 1).replace('+', ' '));
            List<String> vs = into.get(k);
            if (vs == null) into.put(k, vs = new ArrayList<>());
            vs.add(v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream reports no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject read(Path p) throws IOException {
        // The file's top level must be a JSON object.
        return new JsonParser().parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
