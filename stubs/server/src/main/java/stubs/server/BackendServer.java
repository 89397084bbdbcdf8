/*
 * Stand-in for the app's backend servers, which can't be had here: the sticker API (StickersService: v2/...,
 * sync-files/v2/...), the search API (SearchService, under search/v2/), the billing report API (BillingService,
 * under billing/), Firebase Storage's file hosting (PUT/GET storage/<path>) and the image host of the catalogue
 * (images/<name>.png). One HTTP server on 127.0.0.1 (JDK's com.sun.net.httpserver + Gson) that keeps what it is sent in
 * memory (Store), starting from the sample data beside it, and answers from what it holds.
 * Alone: java -cp <these classes>:<gson> stubs.server.BackendServer [port]; the tests start it through StartForTests.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import stubs.server.Store.Pack;
import stubs.server.Store.Profile;
import stubs.server.Store.Sticker;

/**
 * The constructor builds the routes once. serve sends each request either to file (storage/ and
 * images/ paths) or to json, which picks the first matching route, and it runs every handler while
 * holding the lock on store.
 */
public final class BackendServer {
    /** The fixed Authorization headers the app's services send. */
    private static final String API = "API_TOKEN_PLACEHOLDER", SEARCH = "YOUR_API_VERSION.YOUR_API_KEY.YOUR_API_SECRET",
            BILLING = "YOUR_BILLING_API_KEY";
    /**
     * These are the only pack fields a client can set through putPack, because merge copies just
     * these; authId, active, trashed, downloads, categories and the times stay under the server's
     * control.
     */
    private static final String[] PACK_FIELDS = {"uid", "name", "originalsFileURL", "coverFileURL", "region", "lang",
            "userStatus", "userName", "description", "color"};
    /**
     * These are the sticker fields a client can set; categories is not among them, so a sticker
     * created through the API has none and never appears in the sticker search.
     */
    private static final String[] STICKER_FIELDS = {"uid", "packUid", "fileURL", "animatedFileURL", "packOrder", "aiScore"};

    /**
     * path is the route's matched Matcher, whose group(1) is the first {} segment; body is the
     * parsed request object, empty when nothing was sent; query holds the decoded parameters; Gson
     * writes out the returned object.
     */
    interface Handler { Object handle(Matcher path, JsonObject body, Map<String, String> query); }

    /**
     * auth is the exact Authorization header value the route requires.
     */
    private record Route(String method, Pattern path, String auth, Handler handler) {}

    private final Store store;
    /**
     * Routes are tried in the order they were added; the first one whose pattern matches the whole
     * path with the same method handles the request.
     */
    private final List<Route> routes = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1:port; throws if the port can't be bound. */
    public static HttpServer start(int port) throws IOException {
        String sample;
        // sample-data.json must be a resource in this class's package, and it is read whole before
        // anything is served.
        try (InputStream in = BackendServer.class.getResourceAsStream("sample-data.json")) {
            sample = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The base URL replaces $SERVER in the sample data, so the image links point back to this
        // server and port.
        BackendServer backend = new BackendServer(Store.load(sample, "http://127.0.0.1:" + port));
        // The server listens on the loopback address only, and a backlog of 0 lets the system pick
        // its default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::serve);
        server.start();
        return server;
    }

    /**
     * Unix seconds, the unit the sync routes compare against.
     */
    private static long now() { return System.currentTimeMillis() / 1000; }

    /**
     * The success envelope that every route except the two sync-files ones answers with;
     * LinkedHashMap keeps this key order in the JSON.
     */
    private static Map<String, Object> reply(Object body) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.put("message", "");
        r.put("code", 200);
        r.put("body", body);
        return r;
    }

    /**
     * An absent value and a JSON null both give null; a number or boolean comes back as its text.
     */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * A null, empty or whitespace-only value ends the request with 400 and the message "<name>
     * missing".
     */
    private static String required(JsonObject o, String name) {
        String v = str(o, name);
        if (v == null || v.isBlank()) throw new ApiError(400, name + " missing");
        return v;
    }

    /**
     * Each {} becomes a group that matches one path segment: "v2/pack/{}/stickers" matches
     * "v2/pack/abc/stickers" with group(1) "abc". Paths have no leading slash because serve strips
     * it.
     */
    private void route(String method, String path, String auth, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replace("{}", "([^/]+)")), auth, handler));
    }

    private BackendServer(Store store) {
        this.store = store;
        // users
        route("POST", "v2/user", API, (m, b, q) -> {
            // The whole body becomes the profile, so every Profile field is taken as sent.
            Profile p = Store.GSON.fromJson(b, Profile.class);
            required(b, "authId");
            // This replaces any earlier profile with the same authId and maps its tokenId to it;
            // tokens from an earlier profile of that user stay mapped as well.
            store.putUser(p);
            return reply(List.of());
        });
        route("GET", "v2/user/{}", API, (m, b, q) -> reply(store.user(m.group(1))));
        route("PATCH", "v2/user/{}/name", API, (m, b, q) -> {
            Profile p = store.user(m.group(1));
            // userOf answers 401 for an unknown token before the comparison is made; a token that
            // belongs to another user gives 403.
            if (!p.authId.equals(store.userOf(str(b, "tokenId")))) throw new ApiError(403, "not this user's token");
            p.name = str(b, "name");
            // Each of the user's packs gets its copy of the name refreshed and its updatedAt
            // raised, so the updated-packs sync hands out again those that are in a category.
            for (Pack pack : store.packs.values()) if (p.authId.equals(pack.authId)) { pack.userName = p.name; pack.updatedAt = now(); }
            return reply(List.of());
        });
        // Unlike the next route, this one also leaves out private packs and packs under
        // revalidation (see Pack.isPublic).
        route("GET", "v2/user/{}/packs/public", API, (m, b, q) -> userPacks(m.group(1), true));
        route("GET", "v2/user/{}/packs", API, (m, b, q) -> userPacks(m.group(1), false));
        // Lists the uids of the user's inactive or trashed packs; an unknown user gets an empty
        // list here, not 404.
        route("GET", "v2/user/{}/packs/inactive", API, (m, b, q) -> reply(store.packs.values().stream()
                .filter(p -> m.group(1).equals(p.authId) && (!p.active || p.trashed)).map(p -> p.uid).collect(Collectors.toList())));
        // packs
        route("POST", "v2/pack", API, (m, b, q) -> {
            // The token is resolved first, so an unknown token refuses a whole batch with 401.
            String authId = store.userOf(str(b, "tokenId"));
            if (!b.has("packs")) return reply(putPack(authId, b));
            List<Pack> out = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("packs")) {
                JsonObject p = e.getAsJsonObject();
                // In a batch, a pack's blank region, lang or userName is filled from the top-level
                // field of the same name; if that field is absent too, a JSON null is added and
                // the value stays null.
                for (String f : new String[] {"region", "lang", "userName"}) {
                    if (str(p, f) == null || str(p, f).isBlank()) p.add(f, b.get(f));
                }
                // If one pack in a batch fails, the packs stored before it stay stored.
                out.add(putPack(authId, p));
            }
            return reply(out);
        });
        route("GET", "v2/pack/{}", API, (m, b, q) -> reply(store.pack(m.group(1))));
        // Answers {stickers: [...]} with only the active stickers, in packOrder.
        route("GET", "v2/pack/{}/stickers", API, (m, b, q) -> reply(Map.of("stickers", store.packStickers(store.pack(m.group(1)).uid))));
        route("PATCH", "v2/pack/{}/userstatus", API, (m, b, q) -> {
            // Only the owner's token may change the status: an unknown pack gives 404, an unknown
            // token 401 and another user's token 403.
            Pack p = store.ownPack(m.group(1), str(b, "tokenId"));
            p.userStatus = required(b, "userStatus");
            p.updatedAt = now();
            return reply(List.of());
        });
        route("PATCH", "v2/pack/{}/download", API, (m, b, q) -> {
            store.pack(m.group(1)).downloads++;
            return reply(List.of());
        });
        route("DELETE", "v2/pack/{}", API, (m, b, q) -> {
            // This is a soft delete: the pack stays in the store as inactive and trashed, and
            // removedAt makes the removed-packs sync list it.
            Pack p = store.ownPack(m.group(1), str(b, "tokenId"));
            p.active = false;
            p.trashed = true;
            p.updatedAt = p.removedAt = now();
            // The stickers get the same timestamp, so packStickers and the sticker search stop
            // returning them.
            for (Sticker st : store.packStickers(p.uid)) { st.active = false; st.updatedAt = p.updatedAt; }
            return reply(List.of());
        });
        // stickers
        route("POST", "v2/sticker", API, (m, b, q) -> {
            String authId = store.userOf(str(b, "tokenId"));
            // A body without "stickers" is treated as one sticker, the same shape as the pack
            // route.
            if (!b.has("stickers")) return reply(putSticker(authId, b));
            List<Sticker> out = new ArrayList<>();
            for (JsonElement e : b.getAsJsonArray("stickers")) out.add(putSticker(authId, e.getAsJsonObject()));
            return reply(out);
        });
        route("DELETE", "v2/sticker/{}", API, (m, b, q) -> {
            Sticker st = store.stickers.get(m.group(1));
            if (st == null) throw new ApiError(404, "no sticker " + m.group(1));
            Pack p = store.packs.get(st.packUid);
            String authId = store.userOf(str(b, "tokenId"));
            // Either the sticker's owner or its pack's owner may delete the sticker; when the pack
            // is unknown, only the sticker's owner may.
            if (!authId.equals(st.owner) && (p == null || !authId.equals(p.authId))) throw new ApiError(403, "not the owner of sticker " + st.uid);
            st.active = false;
            st.updatedAt = now();
            if (p != null) p.updatedAt = st.updatedAt;
            return reply(List.of());
        });
        // catalogue sync ({} = unix time in seconds: what changed after it)
        route("GET", "v2/sync/categories/{}", API, (m, b, q) -> reply(store.categories.values().stream()
                .filter(c -> c.updatedAt > Long.parseLong(m.group(1))).collect(Collectors.toList())));
        // A path value that is not a whole number fails to parse and gets 400 from serve.
        route("GET", "v2/sync/packs/updated/{}", API, (m, b, q) -> reply(store.catalogue(Long.parseLong(m.group(1)))));
        // removedAt is transient, so sample packs start at 0; for any time of 0 or later, only
        // packs deleted while the server runs are listed.
        route("GET", "v2/sync/packs/removed/{}", API, (m, b, q) -> reply(store.packs.values().stream()
                .filter(p -> p.removedAt > Long.parseLong(m.group(1))).map(p -> p.uid).collect(Collectors.toList())));
        route("GET", "v2/sync/accessories", API, (m, b, q) -> reply(store.accessories.stream()
                .sorted(Comparator.comparingInt(a -> a.editorOrder)).collect(Collectors.toList())));
        route("GET", "v2/region", API, (m, b, q) -> reply(store.regions));
        // The sync-files routes answer with the bare list, without the reply envelope.
        route("GET", "sync-files/v2/categories.json", API, (m, b, q) -> new ArrayList<>(store.categories.values()));
        // Passing -1 takes every catalogue pack whose updatedAt is 0 or more.
        route("GET", "sync-files/v2/packs.json", API, (m, b, q) -> store.catalogue(-1));
        // search (q: words, a trailing * matches word starts; l: limit; sa: offset)
        route("GET", "search/v2/packs", SEARCH, (m, b, q) -> page(store.packs.values().stream()
                .filter(p -> p.isPublic() && matcher(q).test(p.name))
                .sorted(Comparator.comparingInt((Pack p) -> -p.downloads).thenComparing(p -> p.name)).map(p -> store.pack(p.uid)), q));
        // An unset profileImage is sent as an empty string because Map.of refuses null values.
        route("GET", "search/v2/users", SEARCH, (m, b, q) -> page(store.users.values().stream()
                .filter(u -> u.name != null && !u.name.isBlank() && matcher(q).test(u.name))
                .sorted(Comparator.comparing(u -> u.name)).map(u -> Map.of("authId", u.authId, "name", u.name,
                        "profileImage", u.profileImage == null ? "" : u.profileImage)), q));
        // A sticker matches when any of its category words matches, and only while it is active
        // and its pack exists and is public.
        route("GET", "search/v2/stickers", SEARCH, (m, b, q) -> page(store.stickers.values().stream()
                .filter(st -> st.active && st.categories != null && store.packs.containsKey(st.packUid) && store.packs.get(st.packUid).isPublic()
                        && st.categories.stream().anyMatch(matcher(q))), q));
        route("GET", "search/v2/categories", SEARCH, (m, b, q) -> page(store.categories.values().stream()
                .filter(c -> c.active && matcher(q).test(c.name)).sorted(Comparator.comparingInt(c -> -c.priority)), q));
        // billing report
        route("POST", "billing/subscription", BILLING, (m, b, q) -> {
            // One report is kept per userId, and a later report replaces the earlier one.
            store.subscriptions.put(required(b, "userId"), b);
            return reply(List.of(b));
        });
    }

    private Object userPacks(String authId, boolean publicOnly) {
        // The user is looked up first, so an unknown authId gives 404.
        Profile u = store.user(authId);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("packs", store.userPacks(authId, publicOnly));
        body.put("userName", u.name);
        body.put("profileImage", u.profileImage);
        return reply(body);
    }

    /** Adds or updates a user's pack from a PackModel (or one PackApi of a PacksModel). */
    private Pack putPack(String authId, JsonObject in) {
        // uid is required, and an existing pack with that uid may only be replaced by its owner;
        // anyone else gets 403.
        Pack old = store.packs.get(required(in, "uid"));
        if (old != null && !authId.equals(old.authId)) throw new ApiError(403, "not the owner of pack " + old.uid);
        // Fields left out of the input keep their old values, so posting only a new name keeps the
        // old description.
        Pack p = Store.merge(old, in, Pack.class, PACK_FIELDS);
        p.authId = authId;
        p.active = true;
        p.trashed = false;
        p.updatedAt = now();
        // releasedAt is set only when the pack is first created.
        if (old == null) p.releasedAt = p.updatedAt;
        if (p.userStatus == null) p.userStatus = "default";
        // When neither the input nor the old pack has a userName, the profile's current name is
        // used.
        if (p.userName == null) p.userName = store.user(authId).name;
        store.packs.put(p.uid, p);
        return store.pack(p.uid);
    }

    /** Adds or updates a sticker from a StickerModel, unless its pack is someone else's. */
    private Sticker putSticker(String authId, JsonObject in) {
        // packUid is required, but the pack need not exist; when it doesn't, the owner check and
        // the updatedAt change are both skipped.
        Pack p = store.packs.get(required(in, "packUid"));
        if (p != null && !authId.equals(p.authId)) throw new ApiError(403, "not the owner of pack " + p.uid);
        Sticker old = store.stickers.get(required(in, "uid"));
        // An existing sticker may only be replaced by its owner, the user who stored it last.
        if (old != null && !authId.equals(old.owner)) throw new ApiError(403, "not the owner of sticker " + old.uid);
        Sticker st = Store.merge(old, in, Sticker.class, STICKER_FIELDS);
        st.owner = authId;
        st.active = true;
        st.updatedAt = now();
        if (p != null) p.updatedAt = st.updatedAt;
        store.stickers.put(st.uid, st);
        return st;
    }

    /** Search words: the app sends them URI-encoded (so decoded once more here), a trailing * for word starts. */
    private static Predicate<String> matcher(Map<String, String> query) {
        // A missing q is an empty search, and an empty search matches every name, null included.
        String q = query.getOrDefault("q", "");
        // A value that is not a valid escape sequence is kept as it came; on this second decode a
        // + becomes a space.
        try { q = URLDecoder.decode(q, StandardCharsets.UTF_8); } catch (IllegalArgumentException notEncoded) { /* as sent */ }
        // Only a * at the very end selects word-start matching; a * anywhere else is simply
        // removed on the next line.
        boolean prefix = q.trim().endsWith("*");
        q = q.replace("*", "").trim();
        if (q.isEmpty()) return name -> true;
        // The words must begin at the start of the name or after a character that is neither a
        // letter nor a digit, and without the * they must end the same way: "cat" matches "Funny
        // cat" but not "category", "cat*" matches "category" too, and neither matches "bobcat".
        // Pattern.quote keeps regex characters literal.
        Pattern p = Pattern.compile("(^|[^\\p{L}\\p{N}])" + Pattern.quote(q) + (prefix ? "" : "($|[^\\p{L}\\p{N}])"),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return name -> name != null && p.matcher(name).find();
    }

    private static Object page(Stream<?> items, Map<String, String> query) {
        // sa is the offset (default 0) and l the page size (default 20), so sa=20&l=20 gives items
        // 21 to 40; a value that is not a number, or is negative, fails and gets 400.
        long offset = Long.parseLong(query.getOrDefault("sa", "0")), limit = Long.parseLong(query.getOrDefault("l", "20"));
        return reply(items.skip(offset).limit(limit).collect(Collectors.toList()));
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            // The raw path keeps its escapes, so an encoded slash inside a storage name does not
            // split the segments; file decodes the name later.
            String path = x.getRequestURI().getRawPath().substring(1), method = x.getRequestMethod();
            byte[] in = x.getRequestBody().readAllBytes(), out;
            int status = 200;
            String type = "application/json; charset=utf-8";
            try {
                // Only one request at a time touches the data, because the store's collections are
                // not synchronized.
                synchronized (store) {
                    if (path.startsWith("storage/") || path.startsWith("images/")) {
                        Store.UserFile f = file(method, path, in);
                        out = f.bytes;
                        type = f.type;
                    } else {
                        out = Store.GSON.toJson(json(method, path, x.getRequestHeaders().getFirst("Authorization"), in,
                                x.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                    }
                }
            } catch (RuntimeException e) {
                status = e instanceof ApiError ? ((ApiError) e).code : 400;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("success", false);
                r.put("message", String.valueOf(e.getMessage()));
                r.put("code", status);
                out = Store.GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", type);
            // A length of -1 tells HttpServer there is no body, as for an empty stored file; 0
            // would mean a chunked body.
            x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
        } finally {
            x.close();
        }
    }

    private Object json(String method, String path, String auth, byte[] in, String rawQuery) {
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            // A route whose path matches but whose method differs is skipped; if no route fits,
            // the answer is 404 even when the path exists for another method.
            if (!m.matches() || !r.method.equals(method)) continue;
            // The header is checked only for the route that matched, so a wrong header gets 401
            // and no later route is tried.
            if (!r.auth.equals(auth)) throw new ApiError(401, "wrong Authorization header");
            Map<String, String> query = new HashMap<>();
            // Parameters are split at & and at the first =; a name without = gets an empty value,
            // and a repeated name keeps its last value.
            if (rawQuery != null) for (String kv : rawQuery.split("&")) {
                String[] p = kv.split("=", 2);
                query.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            // An empty body becomes an empty object; JSON that is not an object fails and gets
            // 400.
            JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return r.handler.handle(m, body, query);
        }
        throw new ApiError(404, "no route " + method + " " + path);
    }

    /** Uploaded files (storage/<path>: PUT stores, GET serves) and the sample data's images (images/<name>). */
    private Store.UserFile file(String method, String path, byte[] in) {
        // The name is everything after the first slash, decoded: "storage/packs%2Fa%20b.png" gives
        // "packs/a b.png".
        String name = URLDecoder.decode(path.substring(path.indexOf('/') + 1), StandardCharsets.UTF_8);
        if (path.startsWith("storage/") && method.equals("PUT")) {
            // The type is guessed from the name's extension, with application/octet-stream when it
            // is unknown; a PUT to an existing name replaces that file.
            String type = URLConnection.guessContentTypeFromName(name);
            store.files.put(name, new Store.UserFile(in, type == null ? "application/octet-stream" : type));
            return new Store.UserFile(Store.GSON.toJson(Map.of("name", name, "size", in.length)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }
        // Every method but GET is refused from here on, including a PUT to images/.
        if (!method.equals("GET")) throw new ApiError(405, method + " " + path);
        if (path.startsWith("storage/")) {
            Store.UserFile f = store.files.get(name);
            if (f == null) throw new ApiError(404, "no file " + name);
            return f;
        }
        // Only names made of letters, digits, _, . and - are looked up, so a name with a slash
        // gets 404; a null resource is allowed in try-with-resources and is not closed.
        try (InputStream img = name.matches("[\\w.-]+") ? BackendServer.class.getResourceAsStream("images/" + name) : null) {
            if (img == null) throw new ApiError(404, "no image " + name);
            return new Store.UserFile(img.readAllBytes(), "image/png");
        } catch (IOException e) {
            throw new ApiError(500, e.toString());
        }
    }
}

/** An error answer: HTTP status and envelope code. */
class ApiError extends RuntimeException {
    /**
     * This code serves both as the HTTP status and as the envelope's code field.
     */
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
