/*
 * Holds one game's descriptive record and builds it from three JSON shapes: search results for the
 * "rawg" provider, search results for the "tgdb" provider, and the flat object that toJson writes.
 * Every record passes through the constructor, which trims and truncates text fields, filters URLs
 * through sanitizeUrl, and reduces screenshots to at most six distinct accepted URLs. The parse
 * methods build candidates and keep only those passing isValid, which ties the id format to the
 * provider.
 */
package jp.pridanex.emulator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameMetadata {
    public final String provider;
    public final String externalId;
    public final String title;
    public final String coverUrl;
    public final String developer;
    public final String publisher;
    public final String year;
    public final String genre;
    public final String synopsis;
    /**
     * Read-only; holds no empty strings and no duplicates.
     */
    public final List<String> screenshots;

    public GameMetadata(String provider, String externalId, String title, String coverUrl, String developer, String publisher, String year, String genre, String synopsis, List<String> screenshots) {
        this.provider = provider;
        // Limits count chars after trimming, and null or the literal text "null" becomes "" rather
        // than staying null.
        this.externalId = truncate(64, externalId);
        this.title = truncate(512, title);
        // A null cover makes raw.length() throw inside sanitizeUrl, which catches it, so the field
        // becomes "" rather than null.
        this.coverUrl = sanitizeUrl(coverUrl);
        this.developer = truncate(2048, developer);
        this.publisher = truncate(2048, publisher);
        this.year = truncate(16, year);
        this.genre = truncate(2048, genre);
        this.synopsis = truncate(16000, synopsis);
        // LinkedHashSet drops repeats and keeps first-seen order, so [a, a, "", b] becomes [a, b];
        // the loop stops at six distinct URLs, leaving later entries unsanitized. The screenshots
        // argument must be non-null because its iterator is taken unchecked.
        LinkedHashSet deduped = new LinkedHashSet();
        Iterator<String> urlIt = screenshots.iterator();
        while (true) {
            if (!urlIt.hasNext()) break;
            String sanitized = sanitizeUrl(urlIt.next());
            if (!sanitized.isEmpty()) deduped.add(sanitized);
            if (deduped.size() == 6) break;
        }
        this.screenshots = Collections.unmodifiableList(new ArrayList(deduped));
    }

    public static String truncate(int maxLen, String raw) {
        // Trimming comes before the length check, so surrounding blanks never use up the limit:
        // truncate(3, "  Halo ") gives "Hal".
        String value = (raw != null && !raw.equals("null")) ? raw.trim() : "";
        if (value.length() <= maxLen) return value;
        return value.substring(0, maxLen);
    }

    // Accepts only https URLs on the known image hosts; anything else becomes "".
    public static String sanitizeUrl(String raw) {
        try {
            if (raw.length() > 4096 || raw.contains("\n") || raw.contains("\r")) return "";
            // 25 is the length of the plain-http prefix for that one host, so only the path is
            // kept and re-prefixed with https; other http URLs fail the scheme test below.
            URI uri = new URI(raw.startsWith("http://download.xbox.com/") ? "https://download.xbox.com/" + raw.substring(25) : raw);
            String host = uri.getHost();
            // getPort returns -1 when no port is written, so only an absent port or 443 passes;
            // the suffix checks include the leading dot, so a host merely ending in the same
            // letters does not match.
            boolean allowed = "https".equals(uri.getScheme()) && uri.getUserInfo() == null && (uri.getPort() <= 0 || uri.getPort() == 443) && host != null && (host.equals("raw.githubusercontent.com") || host.equals("download.xbox.com") || host.equals("media.rawg.io") || host.endsWith(".rawg.io") || host.equals("cdn.thegamesdb.net") || host.endsWith(".thegamesdb.net"));
            return allowed ? uri.toASCIIString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static GameMetadata fromRawg(JSONObject object, JSONArray shots) {
        // optLong gives 0 for a missing id, and the resulting "0" fails isValid, which forbids a
        // leading zero.
        String id = String.valueOf(object.optLong("id"));
        String name = object.optString("name");
        String cover = object.optString("background_image");
        String developers = String.join(", ", parseStrings(object.optJSONArray("developers"), true));
        String publishers = String.join(", ", parseStrings(object.optJSONArray("publishers"), true));
        String released = object.optString("released");
        // The year is kept only when the date starts with four digits, so "2007-11-06" gives
        // "2007" and any other form leaves it empty.
        String releaseYear = released.matches("[0-9]{4}.*") ? released.substring(0, 4) : "";
        String genres = String.join(", ", parseStrings(object.optJSONArray("genres"), true));
        String description = object.optString("description_raw");
        ArrayList<String> images = new ArrayList<>();
        // Only the first 32 screenshot entries are read; the constructor then keeps at most six
        // usable ones.
        for (int i = 0; shots != null && i < Math.min(shots.length(), 32); i++) {
            JSONObject shot = shots.optJSONObject(i);
            if (shot != null) {
                images.add(shot.optString("image"));
            }
        }
        return new GameMetadata("rawg", id, name, cover, developers, publishers, releaseYear, genres, description, images);
    }

    public static ArrayList<GameMetadata> parseRawgResults(JSONObject object) {
        ArrayList<GameMetadata> results = new ArrayList<>();
        JSONArray games = object.optJSONArray("results");
        // The limit of 12 counts entries scanned, not matches, so filtering can return fewer than
        // 12.
        for (int i = 0; games != null && i < Math.min(12, games.length()); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game != null) {
                JSONArray platforms = game.optJSONArray("platforms");
                boolean matchesPlatform = false;
                for (int j = 0; platforms != null && j < platforms.length(); j++) {
                    JSONObject entry = platforms.optJSONObject(j);
                    JSONObject platform = entry == null ? null : entry.optJSONObject("platform");
                    // A game is kept if any platform entry carries id 14; entries without a nested
                    // platform object are skipped.
                    if (platform != null && platform.optInt("id") == 14) {
                        matchesPlatform = true;
                    }
                }
                if (matchesPlatform) {
                    GameMetadata metadata = fromRawg(game, game.optJSONArray("short_screenshots"));
                    if (metadata.isValid()) results.add(metadata);
                }
            }
        }
        return results;
    }

    public static GameMetadata fromJson(JSONObject object) {
        GameMetadata meta;
        // Reads back exactly the keys toJson writes, so a stored record round-trips; the provider
        // comes from the object itself, and a null object or a record failing isValid yields null
        // rather than an exception.
        if (object == null || !(meta = new GameMetadata(object.optString("provider"), object.optString("id"), object.optString("title"), object.optString("cover"), object.optString("developer"), object.optString("publisher"), object.optString("year"), object.optString("genre"), object.optString("synopsis"), parseStrings(object.optJSONArray("screenshots"), false))).isValid()) {
            return null;
        }
        return meta;
    }

    public static ArrayList<String> parseStrings(JSONArray array, boolean named) {
        ArrayList<String> values = new ArrayList<>();
        // At most the first 32 slots are read, empty ones included; with named set each slot's
        // "name" is taken, otherwise the slot's own string. Empty values are skipped and the rest
        // cut to 512 chars.
        for (int i = 0; array != null && i < Math.min(array.length(), 32); i++) {
            JSONObject entry = named ? array.optJSONObject(i) : null;
            String value = named ? entry == null ? "" : entry.optString("name") : array.optString(i);
            if (!value.isEmpty()) {
                values.add(truncate(512, value));
            }
        }
        return values;
    }

    public static ArrayList<GameMetadata> parseTgdbResults(JSONObject object) {
        ArrayList<GameMetadata> results = new ArrayList<>();
        JSONObject data = object.optJSONObject("data");
        JSONObject include = object.optJSONObject("include");
        // Boxart sits outside the game list, under include.boxart, keyed by the game id as a
        // string; any missing level leaves the cover empty.
        JSONObject boxart = include == null ? null : include.optJSONObject("boxart");
        JSONObject baseUrl = boxart == null ? null : boxart.optJSONObject("base_url");
        JSONObject boxartData = boxart == null ? null : boxart.optJSONObject("data");
        JSONArray games = data == null ? null : data.optJSONArray("games");
        for (int i = 0; games != null && i < Math.min(12, games.length()); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game != null && game.optInt("platform") == 15) {
                String id = String.valueOf(game.optLong("id"));
                JSONArray images = boxartData == null ? null : boxartData.optJSONArray(id);
                String cover = "";
                int j = 0;
                while (true) {
                    if (images == null || j >= images.length()) {
                        break;
                    }
                    JSONObject image = images.optJSONObject(j);
                    boolean front = false;
                    // The first image that is a boxart front side wins.
                    if (image != null && "boxart".equals(image.optString("type"))) {
                        front = "front".equals(image.optString("side"));
                    }
                    if (front) {
                        // The base prefers the "large" URL and falls back to "original"; without
                        // base_url the cover is the bare file name, which has no https scheme and
                        // so becomes "" in sanitizeUrl.
                        cover = (baseUrl == null ? cover : baseUrl.optString("large", baseUrl.optString("original"))) + image.optString("filename");
                        break;
                    }
                    j++;
                }
                String releaseDate = game.optString("release_date");
                // This source supplies no developer, publisher, genre or screenshots, so those
                // stay empty.
                GameMetadata metadata = new GameMetadata("tgdb", id, game.optString("game_title"), cover, "", "", releaseDate.matches("[0-9]{4}.*") ? releaseDate.substring(0, 4) : "", "", game.optString("overview"), Collections.emptyList());
                if (metadata.isValid()) results.add(metadata);
            }
        }
        return results;
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("provider", this.provider).put("id", this.externalId).put("title", this.title).put("cover", this.coverUrl).put("developer", this.developer).put("publisher", this.publisher).put("year", this.year).put("genre", this.genre).put("synopsis", this.synopsis).put("screenshots", new JSONArray(this.screenshots));
    }

    public final String key() {
        // For example "rawg:3328".
        return this.provider + ":" + this.externalId;
    }

    public final boolean isValid() {
        // An empty title always fails; "x360db" ids must be exactly eight uppercase hex digits,
        // "rawg" and "tgdb" ids one to ten decimal digits without a leading zero, and any other
        // provider is rejected.
        if (this.title.isEmpty()) return false;
        if (this.provider.equals("x360db")) {
            if (this.externalId.matches("[0-9A-F]{8}")) {
                return true;
            }
        } else if ((this.provider.equals("rawg") || this.provider.equals("tgdb")) && this.externalId.matches("[1-9][0-9]{0,9}")) {
            return true;
        }
        return false;
    }
}
