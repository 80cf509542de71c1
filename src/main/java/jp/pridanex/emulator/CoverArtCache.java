/*
 * loadCover is the entry point: it returns a custom cover, else a decodable cached file, else
 * tries x360db boxart for a known title id, then a RAWG search, then a TheGamesDB search, and each
 * download that decodes is written into the same cache file. All traffic goes through fetch, which
 * requires HTTPS, limits size and cools down failing hosts; fetchJson adds per-source cooldowns
 * reported to the callback. The cooldown maps, the index and the write counter are instance state
 * shared by every call, and a change of API keys clears both maps.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.BiConsumer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches box art for library titles from x360db, RAWG or TheGamesDB and caches it on disk.
public final class CoverArtCache {

    static final String SOURCE_NONE = "";
    static final String SOURCE_RAWG = "RAWG";

    private static final String USER_AGENT = "X360Mobile/0.6.6+1c45825e5.11658";
    private static final int CONNECT_TIMEOUT_MS = 4_000;
    private static final int READ_TIMEOUT_MS = 6_000;
    /**
     * Thirty minutes, applied to a source name after a rate limit, 401 or 403. A host that fails
     * or answers 429 or 5xx is skipped for only a minute.
     */
    private static final long RATE_LIMIT_COOLDOWN_MS = 30 * 60_000L;
    private static final long HOST_ERROR_COOLDOWN_MS = 60_000L;
    /**
     * The index is refetched when index.json is missing or at least a day old, with attempts at
     * least five minutes apart even when they fail.
     */
    private static final long INDEX_REFRESH_INTERVAL_MS = 24 * 60 * 60_000L;
    private static final long INDEX_REFRESH_MIN_GAP_MS = 5 * 60_000L;
    /**
     * Trimming starts above 128 MiB and deletes down to 96 MiB, so a cache near the limit is not
     * trimmed again on every check.
     */
    private static final long COVER_CACHE_HIGH_WATER = 128L << 20;
    private static final long COVER_CACHE_TARGET = 96L << 20;
    private static final String INDEX_URL =
            "https://raw.githubusercontent.com/xenia-manager/x360db/main/games.json";

    public static final Object LOCK = new Object();

    public final Context context;
    public final File cacheDir;
    public final CredentialStore settingsStore;
    public final BiConsumer callback;
    // Keys are source names or "host:<host>"; values are the time until which they are skipped.
    public final HashMap rateLimitUntil = new HashMap();
    /**
     * Keyed by the cover cache key. After every source failed for a title, loadCover makes no
     * network attempt for it until the stored time, five minutes later.
     */
    public final HashMap artworkRetryUntil = new HashMap();
    /**
     * Maps cache keys to TitleIndexEntry. It is null until refreshIndex first runs, and an empty
     * read-only map when loading failed.
     */
    public Map index;
    public long lastIndexRefresh;
    public int cacheWriteCount;
    // Hash of the API keys in use; a change resets the cooldowns.
    public String lastSourceKey = SOURCE_NONE;

    public CoverArtCache(Context context, BiConsumer callback) {
        this.context = context;
        this.callback = callback;
        this.cacheDir = new File(context.getFilesDir(), "game-covers");
        this.settingsStore = new CredentialStore(context, 2);
    }

    /**
     * Returns null for data that is not an image, has a side of 0 or above 8192 pixels, or whose
     * width/height ratio is outside 0.5 to 0.9. For example, 1920x1080 gives 1.78 and is rejected.
     */
    public static Bitmap decodeSampledBitmap(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0
                || bounds.outWidth > 8192 || bounds.outHeight > 8192) {
            return null;
        }
        float aspect = (float) bounds.outWidth / bounds.outHeight;
        if (aspect > 0.9f || aspect < 0.5f) return null;
        bounds.inJustDecodeBounds = false;
        bounds.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most 640 in integer
        // division. For 2000x2800, 2800, 1400 and 700 all exceed 640, so the size ends at 8 and
        // the bitmap is about 250x350.
        while (Math.max(bounds.outWidth, bounds.outHeight) / bounds.inSampleSize > 640) {
            bounds.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
    }

    public static String sha256Hex(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder();
        for (byte b : digest) {
            out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return out.toString();
    }

    public static int getArtworkSetting(Context context) {
        return Math.max(0, Math.min(2,
                context.getSharedPreferences("android_settings", 0).getInt("library_artwork", 2)));
    }

    // Reads the whole stream and closes it; stops when interrupted or when more than limit bytes arrive.
    public static byte[] readLimited(InputStream stream, int limit) throws IOException {
        try (InputStream in = stream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The limit is checked before writing, so the buffer never exceeds it. An
                // oversized body and an interrupt both end as InterruptedIOException, which
                // callers cannot tell apart.
                if (Thread.currentThread().isInterrupted() || out.size() + read > limit) {
                    throw new InterruptedIOException();
                }
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    // Returns the response body of a source's API, or null when blocked or not successful.
    public final String fetchJson(String source, String url) throws IOException, URISyntaxException {
        long blockedUntil = (Long) rateLimitUntil.getOrDefault(source, 0L);
        if (blockedUntil > System.currentTimeMillis()) {
            return null;
        }
        HttpResult result = fetch(1048576, url);
        String body = new String(result.body, StandardCharsets.UTF_8);
        int code = result.code;
        boolean rateLimited = ArchiveUtils.isRateLimitResponse(code, body);
        try {
            // A JSON body with a numeric code field overrides the HTTP status, so a 200 answer
            // carrying 401 in its body counts as rejected.
            code = new JSONObject(body).optInt("code", code);
        } catch (JSONException ignored) {
            // Body is not a JSON object; keep the HTTP status.
        }
        if (code == 429) {
            rateLimited = true;
        }
        // Rejected keys (401, 403) start the same thirty-minute cooldown as a rate limit, but the
        // callback receives false for them.
        if (rateLimited || code == 401 || code == 403) {
            rateLimitUntil.put(source, System.currentTimeMillis() + RATE_LIMIT_COOLDOWN_MS);
            callback.accept(source, rateLimited);
        }
        return code == 200 ? body : null;
    }

    // Downloads an image, stores it in file when it decodes and trims the cache now and then.
    public final Bitmap downloadCover(File file, String url) throws IOException, URISyntaxException {
        // A URL that Utils.normalizeUrl reduces to empty returns before any request.
        // fetchFromSource passes an empty URL when a search gave no response.
        if (GameMetadata.sanitizeUrl(url).isEmpty()) {
            return null;
        }
        HttpResult result = fetch(8388608, url);
        if (result.code != 200) {
            return null;
        }
        byte[] data = result.body;
        Bitmap bitmap = decodeSampledBitmap(data);
        // Only bytes that pass decodeSampledBitmap are written. The original bytes are stored, not
        // the downsampled bitmap, so every later load samples again.
        if (bitmap != null) {
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream out = null;
            try {
                // AtomicFile writes to a separate file and replaces the target in finishWrite, so
                // a failed write leaves the previous cover in place. failWrite discards the
                // partial data before the error is rethrown.
                out = atomicFile.startWrite();
                out.write(data);
                atomicFile.finishWrite(out);
            } catch (IOException e) {
                atomicFile.failWrite(out);
                throw e;
            }
            Log.d("CoverArt", "Cached cover " + file.getName());
            if ((++cacheWriteCount & 7) == 0) {
                // Sums the files accepted by CoverFileFilter(0), then deletes in FileSortKey(1)
                // order until the total is at or below 96 MiB. Files that fail to delete keep
                // counting, so the loop may pass every file without reaching the target.
                File[] files = cacheDir.listFiles(new PatchFileFilter(0));
                if (files != null) {
                    long total = 0L;
                    for (File cached : files) {
                        total += cached.length();
                    }
                    if (total > COVER_CACHE_HIGH_WATER) {
                        Arrays.sort(files, Comparator.comparingLong(new LongKeyExtractor(1)));
                        for (File cached : files) {
                            long size = cached.length();
                            if (cached.delete()) {
                                total -= size;
                            }
                            if (total <= COVER_CACHE_TARGET) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    // Loads the title index (cached file or bundled asset) and refreshes it from x360db when stale.
    public final void refreshIndex() throws IOException, URISyntaxException, JSONException {
        File indexFile = new File(cacheDir, "index.json");
        if (index == null) {
            try {
                // The cached index.json is preferred. If it cannot be read or parsed, the bundled
                // asset is loaded instead, and a failure there propagates.
                byte[] data = readLimited(indexFile.isFile() ? new FileInputStream(indexFile)
                        : context.getAssets().open("x360db/games.json"), 4194304);
                index = TitleIndexEntry.parseIndex(new String(data, StandardCharsets.UTF_8));
            } catch (Exception e) {
                byte[] data = readLimited(context.getAssets().open("x360db/games.json"), 4194304);
                index = TitleIndexEntry.parseIndex(new String(data, StandardCharsets.UTF_8));
            }
        }
        long now = System.currentTimeMillis();
        // Both conditions must hold: five minutes since the last attempt, and no index.json or one
        // at least 24 hours old. With no file yet, every call after a five-minute gap tries again.
        if (now - lastIndexRefresh >= INDEX_REFRESH_MIN_GAP_MS
                && (!indexFile.isFile() || now - indexFile.lastModified() >= INDEX_REFRESH_INTERVAL_MS)) {
            lastIndexRefresh = now;
            HttpResult result = fetch(4194304, INDEX_URL);
            if (result.code == 200) {
                byte[] data = result.body;
                HashMap parsed = TitleIndexEntry.parseIndex(new String(data, StandardCharsets.UTF_8));
                // A download with fewer than 5000 titles is discarded, so a short or error
                // response never replaces the index on disk or in memory.
                if (parsed.size() >= 5000) {
                    AtomicFile atomicFile = new AtomicFile(indexFile);
                    FileOutputStream out = null;
                    try {
                        out = atomicFile.startWrite();
                        out.write(data);
                        atomicFile.finishWrite(out);
                    } catch (IOException e) {
                        atomicFile.failWrite(out);
                        throw e;
                    }
                    index = parsed;
                }
            }
        }
    }

    public final Bitmap loadCover(GameEntry entry, boolean forceRefresh) {
        try {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                return null;
            }
            GameMetadata custom = GameMetadata.fromJson(
                    new AppStorage(context, 1).readSelection(entry).optJSONObject("cover"));
            // A custom cover from the title's metadata wins over every other source and bypasses
            // the cache file.
            if (custom != null) {
                return new MetadataController(context).loadBitmap(custom.coverUrl, true, true);
            }
            String rawgKey = "YOUR_RAWG_API_KEY";
            String userRawgKey = settingsStore.getCredential(MetadataProvider.Rawg).trim();
            if (!userRawgKey.isEmpty()) {
                rawgKey = userRawgKey;
            }
            String gamesDbKey = "YOUR_THEGAMESDB_API_KEY";
            String userGamesDbKey = settingsStore.getCredential(MetadataProvider.TheGamesDb).trim();
            if (!userGamesDbKey.isEmpty()) {
                gamesDbKey = userGamesDbKey;
            }
            // Hashing both keys gives one value to compare. When either key changes, both cooldown
            // maps are cleared, so the new keys are tried at once.
            String sourceKey = sha256Hex(rawgKey + "\n" + gamesDbKey);
            if (!lastSourceKey.equals(sourceKey)) {
                lastSourceKey = sourceKey;
                rateLimitUntil.clear();
                artworkRetryUntil.clear();
            }
            int titleId = entry.titleId;
            String cacheKey;
            if (titleId == 0) {
                cacheKey = "name-" + sha256Hex(ArchiveUtils.normalizeTitle(entry.name));
            } else {
                // Titles with an id are keyed by its eight uppercase hex digits, so 255 becomes
                // 000000FF. Titles without one are keyed by a hash of the normalized name.
                cacheKey = String.format(Locale.ROOT, "%08X", Integer.valueOf(titleId));
            }
            File file = new File(cacheDir, cacheKey + ".jpg");
            Bitmap cached;
            // A cache file over 8 MiB is ignored, as is one that no longer decodes to an accepted
            // shape.
            if (file.isFile() && file.length() <= 8388608L) {
                cached = decodeSampledBitmap(readLimited(new FileInputStream(file), 8388608));
            } else {
                cached = null;
            }
            if (cached != null && !forceRefresh) {
                return cached;
            }
            // Inside the five-minute retry window after a full failure, no network request is
            // made.
            if ((Long) artworkRetryUntil.getOrDefault(cacheKey, 0L) > System.currentTimeMillis()) {
                return cached;
            }
            try {
                refreshIndex();
            } catch (Exception e) {
                if (index == null) {
                    index = Collections.EMPTY_MAP;
                }
            }
            TitleIndexEntry indexed = (TitleIndexEntry) index.get(cacheKey);
            // A matching index entry supplies the title used by both searches and the id in the
            // boxart URL. Without one, the entry name and the cache key are used.
            String searchName = indexed == null ? entry.name : indexed.title;
            // Boxart is tried only for a nonzero title id. Its errors are swallowed, so the search
            // APIs still run.
            if (entry.titleId != 0) {
                String boxartUrl = "https://raw.githubusercontent.com/xenia-manager/x360db/main/titles/"
                        + (indexed == null ? cacheKey : indexed.id) + "/artwork/boxart.jpg";
                Bitmap boxart = null;
                try {
                    boxart = downloadCover(file, boxartUrl);
                } catch (Exception ignored) {
                    // Fall back to the search APIs below.
                }
                if (boxart != null) {
                    return boxart;
                }
            }
            Bitmap rawgCover = fetchFromSource(file, SOURCE_RAWG,
                    "https://api.rawg.io/api/games?key=" + URLEncoder.encode(rawgKey, "UTF-8")
                    + "&platforms=14&page_size=5&search_precise=true&search="
                    + URLEncoder.encode(searchName, "UTF-8"),
                    searchName);
            if (rawgCover != null) {
                return rawgCover;
            }
            Bitmap gamesDbCover = fetchFromSource(file, "TheGamesDB",
                    "https://api.thegamesdb.net/v1.1/Games/ByGameName?apikey="
                    + URLEncoder.encode(gamesDbKey, "UTF-8")
                    + "&name=" + URLEncoder.encode(searchName, "UTF-8")
                    + "&filter%5Bplatform%5D=15&include=boxart&fields=id", searchName);
            // Set only when every network source failed in this call.
            if (gamesDbCover == null) {
                artworkRetryUntil.put(cacheKey, System.currentTimeMillis() + 300000L);
            }
            // At this point cached is non-null only on a forced refresh, so a valid old cover
            // survives a failed refresh.
            return gamesDbCover != null ? gamesDbCover : cached;
        } catch (Exception e) {
            Log.w("CoverArt", "Artwork unavailable: ".concat(e.getClass().getSimpleName()));
            return null;
        }
    }

    // Queries a search API and downloads the cover it points to; null on any failure.
    public final Bitmap fetchFromSource(File file, String source, String url, String title) {
        Bitmap bitmap = null;
        try {
            String response = fetchJson(source, url);
            // A null response becomes an empty URL, which downloadCover rejects without a request.
            // The URL parser is picked by comparing the source name with SOURCE_RAWG.
            bitmap = downloadCover(file, response == null ? ""
                    : source.equals(SOURCE_RAWG) ? findRawgCoverUrl(response, title)
                    : findTheGamesDbCoverUrl(response, title));
        } catch (Exception ignored) {
            // No artwork from this source.
        }
        return bitmap;
    }

    // HTTPS-only GET with a size limit; failing hosts are skipped for a while.
    public final HttpResult fetch(int maxBytes, String url) throws IOException, URISyntaxException {
        URI uri = new URI(url);
        String host = uri.getHost();
        // Anything but an https URL with a host and no user info gets code 0 and an empty body
        // without touching the network.
        if (!"https".equals(uri.getScheme()) || host == null || uri.getUserInfo() != null) {
            return new HttpResult(0, new byte[0]);
        }
        String hostKey = "host:".concat(host);
        if ((Long) rateLimitUntil.getOrDefault(hostKey, 0L) > System.currentTimeMillis()) {
            return new HttpResult(0, new byte[0]);
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // Redirects are not followed, so a 3xx answer comes back as its own code, which is not
        // 200.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        try {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            int responseCode = connection.getResponseCode();
            // 429 and 5xx put the whole host on a one-minute cooldown, but the body is still read
            // and returned.
            if (responseCode == 429 || responseCode >= 500) {
                rateLimitUntil.put(hostKey, System.currentTimeMillis() + HOST_ERROR_COOLDOWN_MS);
            }
            // A declared length over maxBytes returns the status with an empty body. An unknown
            // length is -1 and passes, leaving readLimited to enforce the limit.
            if (connection.getContentLengthLong() > maxBytes) {
                return new HttpResult(responseCode, new byte[0]);
            }
            InputStream inputStream;
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            return new HttpResult(responseCode,
                    inputStream == null ? new byte[0] : readLimited(inputStream, maxBytes));
        } catch (IOException e) {
            // Any I/O failure, including readLimited's overflow or interrupt, cools the host down
            // for a minute and reports code 0.
            rateLimitUntil.put(hostKey, System.currentTimeMillis() + HOST_ERROR_COOLDOWN_MS);
            return new HttpResult(0, new byte[0]);
        } finally {
            connection.disconnect();
        }
    }

    /** The cover of the RAWG search result named like title (else the first with a cover), or "". */
    public static String findRawgCoverUrl(String response, String title) throws JSONException {
        return bestCover(GameMetadata.parseRawgResults(new JSONObject(response)), title);
    }

    /** The front box art of the TheGamesDB result named like title (else the first), or "". */
    public static String findTheGamesDbCoverUrl(String response, String title) throws JSONException {
        return bestCover(GameMetadata.parseTgdbResults(new JSONObject(response)), title);
    }

    private static String bestCover(java.util.List<GameMetadata> results, String title) {
        String wanted = ArchiveUtils.normalizeTitle(title);
        String first = "";
        for (GameMetadata result : results) {
            if (result.coverUrl.isEmpty()) continue;
            if (ArchiveUtils.normalizeTitle(result.title).equals(wanted)) return result.coverUrl;
            if (first.isEmpty()) first = result.coverUrl;
        }
        return first;
    }
}
