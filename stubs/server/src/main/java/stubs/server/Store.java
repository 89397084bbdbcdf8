/*
 * Stand-in for the app's backend data store (part of the backend stand-in, see BackendServer): the categories, packs,
 * stickers, accessories, regions, users, subscription reports and uploaded files it holds in memory, starting from
 * sample-data.json. Field names are the JSON names the app's models read and send.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Store holds no lock of its own; BackendServer synchronizes on the instance around every request.
 * Gson fills and writes the nested classes field by field, so their field names are the JSON
 * names.
 */
final class Store {
    /**
     * With default Gson settings, transient fields are neither read nor written, and null fields
     * are left out of the output.
     */
    static final Gson GSON = new Gson();

    static class Category { String uid, name, color, coverFileUrl; int priority; boolean active; long createdAt, updatedAt; }

    static class Pack {
        String uid, name, originalsFileURL, coverFileURL, color, userStatus, authId, userName, region, lang, description, humanAnalysis;
        /**
         * categories stays empty unless the sample data gives some; merge never copies them from a
         * client, so packs created through the API never enter catalogue().
         */
        List<String> categories = new ArrayList<>();
        /**
         * pack() recomputes stickers on each read.
         */
        int stickers, downloads, priority;
        long updatedAt, releasedAt;
        boolean active, revalidate, trashed, dailyPack;
        /**
         * removedAt is transient, so merge's round trip drops it, and re-posting a deleted pack
         * resets it to 0.
         */
        transient long removedAt;

        /**
         * A pack that is active, not trashed, not under revalidation and has userStatus "default"
         * or null is public; userStatus "private" makes it not public.
         */
        boolean isPublic() { return active && !trashed && !revalidate && !"private".equals(userStatus); }
    }

    static class Sticker {
        String uid, packUid, fileURL, animatedFileURL;
        /**
         * Only sampleStickers sets categories; API updates keep the old value.
         */
        List<String> categories;
        float aiScore;
        int packOrder;
        boolean active;
        long updatedAt;
        /**
         * owner is transient, so it is never sent; load sets it to the pack's authId and
         * putSticker to the posting user.
         */
        transient String owner;
    }

    static class Accessory { String uid, name, iconFileURL; int editorOrder; List<Sticker> stickers = new ArrayList<>(); }

    static class Region { String code; double value, conversionValue; }

    static class Profile { String authId, tokenId, version, name, profileImage, subscription, pushId, region, lang, email; long loginCount; }

    static class UserFile { final byte[] bytes; final String type; UserFile(byte[] b, String t) { bytes = b; type = t; } }

    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final Map<String, Sticker> stickers = new LinkedHashMap<>();
    final List<Accessory> accessories = new ArrayList<>();
    final List<Region> regions = new ArrayList<>();
    final Map<String, Profile> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(); // tokenId -> authId, from the profiles posted
    final Map<String, JsonObject> subscriptions = new LinkedHashMap<>(); // by userId
    final Map<String, UserFile> files = new HashMap<>(); // storage path -> file

    /** Loads the sample data; "$SERVER" in it becomes {@code server} (this server's address). */
    static Store load(String sampleJson, String server) {
        Store s = new Store();
        JsonObject d = JsonParser.parseString(sampleJson.replace("$SERVER", server)).getAsJsonObject();
        for (JsonElement e : d.getAsJsonArray("categories")) { Category c = GSON.fromJson(e, Category.class); s.categories.put(c.uid, c); }
        for (JsonElement e : d.getAsJsonArray("packs")) {
            Pack p = GSON.fromJson(e, Pack.class);
            s.packs.put(p.uid, p);
            for (Sticker st : sampleStickers(e.getAsJsonObject(), p.uid, server, p.updatedAt)) { st.owner = p.authId; s.stickers.put(st.uid, st); }
        }
        for (JsonElement e : d.getAsJsonArray("accessories")) {
            Accessory a = GSON.fromJson(e, Accessory.class);
            // Accessory stickers stay out of the stickers map, so search, pack listings and
            // deletion never see them.
            a.stickers = sampleStickers(e.getAsJsonObject(), a.uid, server, 0);
            s.accessories.add(a);
        }
        for (JsonElement e : d.getAsJsonArray("regions")) s.regions.add(GSON.fromJson(e, Region.class));
        for (JsonElement e : d.getAsJsonArray("users")) s.putUser(GSON.fromJson(e, Profile.class));
        return s;
    }

    private static List<Sticker> sampleStickers(JsonObject o, String owner, String server, long time) {
        JsonArray images = o.getAsJsonArray("stickerImages");
        // When stickerCount exceeds the images, they are reused in turn, so 5 stickers from [a, b]
        // get a, b, a, b, a; with a count above 0 the image list must not be empty.
        int count = o.has("stickerCount") ? o.get("stickerCount").getAsInt() : images.size();
        List<Sticker> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String image = images.get(i % images.size()).getAsString();
            Sticker st = new Sticker();
            st.uid = owner + "-" + (i + 1);
            st.packUid = owner;
            st.fileURL = server + "/images/" + image + ".png";
            // Categories are the dash-separated parts of the image name: "cat-happy" gives [cat,
            // happy], and the sticker search matches these.
            st.categories = Arrays.asList(image.split("-"));
            st.aiScore = 0.9f;
            st.packOrder = i;
            st.active = true;
            st.updatedAt = time;
            out.add(st);
        }
        return out;
    }

    void putUser(Profile p) {
        users.put(p.authId, p);
        // A blank tokenId is not registered, so userOf can never resolve that user.
        if (p.tokenId != null && !p.tokenId.isBlank()) tokens.put(p.tokenId, p.authId);
    }

    /** The user a token was posted with; a blank or unknown token is refused. */
    String userOf(String token) {
        String authId = token == null || token.isBlank() ? null : tokens.get(token);
        if (authId == null) throw new ApiError(401, "unknown user token");
        return authId;
    }

    Profile user(String authId) {
        Profile p = users.get(authId);
        if (p == null) throw new ApiError(404, "no user " + authId);
        return p;
    }

    Pack pack(String id) {
        Pack p = packs.get(id);
        if (p == null) throw new ApiError(404, "no pack " + id);
        // Every lookup rewrites the stored pack's stickers count as a side effect.
        p.stickers = packStickers(id).size();
        return p;
    }

    /** The pack, if the token's user owns it. */
    Pack ownPack(String id, String token) {
        // pack() runs first, so an unknown pack gives 404 before the token is checked.
        Pack p = pack(id);
        if (!Objects.equals(p.authId, userOf(token))) throw new ApiError(403, "not the owner of pack " + id);
        return p;
    }

    List<Sticker> packStickers(String packId) {
        // Only active stickers are returned, ordered by packOrder; each call scans every sticker.
        return stickers.values().stream().filter(s -> s.active && packId.equals(s.packUid))
                .sorted(Comparator.comparingInt(s -> s.packOrder)).collect(Collectors.toList());
    }

    /** Catalogue packs: the ones in a category, as the catalogue sync hands them out. */
    List<Pack> catalogue(long after) {
        // Only packs updated strictly after the given time are returned, and inactive or trashed
        // packs come with their flags.
        return packs.values().stream().filter(p -> !p.categories.isEmpty() && p.updatedAt > after)
                .map(p -> pack(p.uid)).collect(Collectors.toList());
    }

    List<Pack> userPacks(String authId, boolean publicOnly) {
        // This call is made only for its 404 on an unknown user.
        user(authId);
        return packs.values().stream().filter(p -> authId.equals(p.authId) && p.active && !p.trashed && (!publicOnly || p.isPublic()))
                .map(p -> pack(p.uid)).collect(Collectors.toList());
    }

    /** Copies the named fields that {@code in} holds over {@code old} (or onto a new object). */
    static <T> T merge(T old, JsonObject in, Class<T> type, String... fields) {
        // The object is round-tripped through a JSON tree, so the transient fields of old are
        // lost.
        JsonObject o = old == null ? new JsonObject() : GSON.toJsonTree(old).getAsJsonObject();
        // Only named fields that are present and not null are copied; a JSON null does not clear a
        // value.
        for (String f : fields) if (in.has(f) && !in.get(f).isJsonNull()) o.add(f, in.get(f));
        return GSON.fromJson(o, type);
    }
}
