/*
 * Serves five unrelated roles, picked by the constructor, and reuses the five generic fields
 * differently in each: a launcher dialog helper, a game-metadata fetcher with caching and
 * per-provider backoff, an archive payload holder, a validated profile or save archive entry, and
 * a touch-layout editor with undo history. On the metadata path, lookupMetadata and search call
 * cachedRequest, which checks AppStorage before calling fetch and records rate-limited or failing
 * providers in the pending and current sets. The layout editor keeps a TouchLayoutEditState in
 * current, an uncommitted baseline in pending, and undo and redo lists in support and peer.
 * applyLayout and updateEntry move snapshots between these fields. Each method works only on an
 * instance from the matching constructor, because every field read casts to that role's type.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataController {
    /**
     * Static, so cachedRequest calls from every instance are serialized, including the network
     * fetch done inside the lock. As a result, only one provider request runs at a time across the
     * process.
     */
    public static final Object LOCK = new Object();

    /**
     * Its meaning depends on the role: the open dialogs list, the set of providers found
     * unavailable, the accepted label, the archive path, or the live edit state.
     */
    public Object current;
    /**
     * Holds the Activity, the AppStorage, the content bytes, the archive kind, or the editor's
     * initial state, depending on the constructor.
     */
    public final Object owner;
    /**
     * Holds the Executor, the application Context, the thumbnail bytes, the upper-cased profile
     * id, or the undo history, depending on the constructor.
     */
    public final Object support;
    /**
     * Holds the NameListSupplier, the CredentialStore, the manifest, the upper-cased title id, or
     * the redo history, depending on the constructor.
     */
    public final Object peer;
    /**
     * Holds the LauncherTask run after dialogs close, the set of rate-limited providers, the
     * details object, the entry name, or the edit baseline (null when no change is pending).
     */
    public Object pending;

    /**
     * Launcher role. current starts as an empty list that showProgress fills and dismissDialogs
     * empties.
     */
    public MetadataController(Activity activity, Executor executor, NameListSupplier nameListSupplier, LauncherTask launcherTask) {
        current = new ArrayList<>();
        this.owner = activity;
        this.support = executor;
        this.peer = nameListSupplier;
        this.pending = launcherTask;
    }

    /**
     * Metadata role. Both sets keep insertion order, so providers are reported in the order they
     * first failed during one lookup. Only the application context is stored, so the passed
     * Activity is not kept in these fields.
     */
    public MetadataController(Context context) {
        pending = new LinkedHashSet<>();
        current = new LinkedHashSet<>();
        support = context.getApplicationContext();
        owner = new AppStorage((Context) support, 1);
        peer = new CredentialStore((Context) support, 2);
    }

    /**
     * Payload role. The byte arrays and JSON objects are stored as given; only the label is
     * checked.
     */
    public MetadataController(byte[] content, byte[] thumbnail, JSONObject manifest, JSONObject details, String label) {
        this.owner = content;
        this.support = thumbnail;
        this.peer = manifest;
        this.pending = details;
        // Overlong labels or labels with control characters are dropped
        current = label == null || label.length() > 1024 || label.matches("(?s).*[\\x00-\\x1f\\x7f].*") ? "" : label;
    }

    /**
     * Entry role. kind must be "profile" or "save", or "title-saves" when allowTitleSaves is set;
     * anything else throws invalid_archive. Null strings become empty strings before any check, so
     * a null profile id fails the 16-hex-digit rule rather than throwing NullPointerException. For
     * example, kind "save", profile "e0000a1b2c3d4e5f", title "4d530064" and path "Saves/slot1"
     * become "E0000A1B2C3D4E5F" and "4D530064", and the entry is accepted if isSafeRelativePath
     * allows the path.
     */
    public MetadataController(String kind, String profileId, String titleId, String name, String path, boolean allowTitleSaves) throws CatalogException {
        if (kind == null) {
            kind = "";
        }
        this.owner = kind;
        // Upper-casing happens before the regex checks, so lower-case hex input is accepted.
        support = profileId == null ? "" : profileId.toUpperCase(Locale.ROOT);
        peer = titleId == null ? "" : titleId.toUpperCase(Locale.ROOT);
        if (name == null) {
            name = "";
        }
        this.pending = name;
        if (path == null) {
            path = "";
        }
        this.current = path;
        int titleSaves;
        // "title-saves" without allowTitleSaves gives titleSaves 0, and then the kind check below
        // rejects it.
        if (allowTitleSaves && kind.equals("title-saves")) {
            titleSaves = 1;
        } else {
            titleSaves = 0;
        }
        // Shared checks that all report invalid_archive: the kind, a 16-hex-digit profile id that
        // is not all zeros for profile and title-saves kinds (it may be all zeros for save), and a
        // name of at most 256 characters with no control characters that passes isSafeName.
        if (!Arrays.asList(new String[]{"profile", "save"}).contains(kind) && titleSaves == 0
                || !((String) support).matches("[0-9A-F]{16}")
                || (kind.equals("profile") || titleSaves != 0) && ((String) support).equals("0000000000000000") || name.length() > 256
                || name.matches("(?s).*[\\x00-\\x1f\\x7f].*") || !ArchiveUtils.isSafeName(name)) {
            throw new CatalogException("invalid_archive");
        }
        if (kind.equals("profile")) {
            // A profile archive is identified by the profile id alone, so any title id or path
            // makes it invalid.
            if (!((String) peer).isEmpty() || !path.isEmpty()) {
                throw new CatalogException("invalid_archive");
            }
        } else if (titleSaves != 0) {
            // A title-saves archive needs an 8-hex-digit title id other than the two rejected
            // values, and no path.
            if (!((String) peer).matches("[0-9A-F]{8}") || ((String) peer).equals("00000000")
                    || ((String) peer).equals("FFFE07D1") || !path.isEmpty()) {
                throw new CatalogException("invalid_archive");
            }
        } else if (!((String) peer).matches("[0-9A-F]{8}") || ((String) peer).equals("00000000") || !ArchiveUtils.isSafeRelativePath(path)) {
            throw new CatalogException("unsafe_path");
        }
    }

    /**
     * Editor role. The initial selection is the first control plus its related group from
     * ControlGroups, and that first control becomes the primary only if the group contains it. The
     * initial state goes into both owner and current. support is built from a one-element array
     * holding that state and is later used as the undo list; peer starts as an empty redo list.
     */
    public MetadataController(TouchLayout layout) {
        TouchControl firstControl = (TouchControl) J1.o_2.c0(layout.controls);
        String firstId;
        if (firstControl != null) {
            firstId = firstControl.id;
        } else {
            firstId = null;
        }
        String none = null;
        Set ids;
        if (firstId != null) {
            ids = ControlGroups.getRelatedControls(layout, firstId);
        } else {
            ids = null;
        }
        if (ids == null) {
            ids = J1.z_2.d;
        }
        String primaryId = firstId != null && ids.contains(firstId) ? firstId : none;
        Object[] states = new TouchLayoutEditState[1];
        this.owner = new TouchLayoutEditState(layout, ids, primaryId);
        states[0] = this.owner;
        support = J1.p_2.N(states);
        peer = new ArrayList<>();
        current = this.owner;
    }

    /**
     * Bit 2 of defaults ignores dx, bit 4 ignores dy, and bit 8 forces the scale to 1. For
     * example, defaults 6 gives a pure scale with no move. An empty ids set returns false before
     * the layout is read. If no control matches, the layout passes through unchanged, and
     * applyLayout returns false because it equals the current one.
     */
    public static boolean transformSelection(MetadataController editor, Set ids, float dx, float dy, float scale, boolean commit, int defaults) {
        float offsetX = (defaults & 2) != 0 ? 0.0F : dx;
        float offsetY = (defaults & 4) != 0 ? 0.0F : dy;
        float factor = (defaults & 8) != 0 ? 1.0F : scale;
        if (ids.isEmpty()) {
            return false;
        }
        TouchLayout layout = ((TouchLayoutEditState) editor.current).layout;
        Iterable controls = layout.controls;
        ArrayList selected = new ArrayList<>();
        for (Object control : controls) {
            if (ids.contains(((TouchControl) control).id)) {
                selected.add(control);
            }
        }
        if (!selected.isEmpty()) {
            ArrayList xs = new ArrayList<>(J1.q_2.Q(selected));
            for (TouchControl control : (ArrayList<TouchControl>) selected) {
                xs.add(Float.valueOf(control.centerX));
            }
            float centerX = (float) J1.o_2.W(xs);
            ArrayList ys = new ArrayList<>(J1.q_2.Q(selected));
            for (TouchControl control : (ArrayList<TouchControl>) selected) {
                ys.add(Float.valueOf(control.centerY));
            }
            float centerY = (float) J1.o_2.W(ys);
            // The scale factor is passed to v2.c_2.m with bounds 0.2 and 5.0 before use. Trace: x
            // 0.6, centre 0.5, scale 2 and offset 0.1 give (0.1 × 2) + 0.5 + 0.1 = 0.8 as the x
            // argument below.
            float clampedScale = v2.c_2.m(factor, 0.2F, 5.0F);
            Iterable allControls;
            // Rebuilds the full control list in its original order; unselected controls are added
            // unchanged.
            ArrayList updated = new ArrayList<>(J1.q_2.Q(allControls = layout.controls));
            for (TouchControl control : (Iterable<TouchControl>) allControls) {
                if (ids.contains(control.id)) {
                    // Scale around the selection's center, then move, keeping everything on screen
                    control = TouchControl.copy(control, null, null,
                            v2.c_2.m((control.centerX - centerX) * clampedScale + centerX + offsetX, 0.0F, 1.0F),
                            v2.c_2.m((control.centerY - centerY) * clampedScale + centerY + offsetY, 0.0F, 1.0F),
                            v2.c_2.m(control.width * clampedScale, 0.03F, 1.0F),
                            v2.c_2.m(control.height * clampedScale, 0.03F, 1.0F), 0, false, null, false, null, null, null, null, 0.0F, 0.0F,
                            0.0F, null, false, false, null, 0.0F, 0.0F, 0.0F, false, null, 0, 0, 0, -121, 1);
                }
                updated.add(control);
            }
            // The rebuilt list becomes the controls of a new layout object, which applyLayout
            // compares against the current one.
            layout = TouchLayout.copy(layout, null, null, updated, null, 59);
        }
        // With commit false the change stays uncommitted in pending until a later updateEntry.
        return editor.applyLayout(layout, commit);
    }

    /**
     * Uses form encoding, so spaces become '+'. UTF-8 is always supported, so the catch only turns
     * the checked exception into an unchecked one.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The API key is always the first query parameter, which is why callers add their own
     * parameters with '&'.
     */
    public String rawgUrl(String str) {
        return "https://api.rawg.io/api/" + str + "?key=" + urlEncode(apiKey(MetadataProvider.Rawg, "YOUR_RAWG_API_KEY"));
    }

    /**
     * Unlike rawgUrl, str is joined straight onto the host, so callers pass paths that start with
     * '/'.
     */
    public String tgdbUrl(String str) {
        return "https://api.thegamesdb.net" + str + "?apikey=" + urlEncode(apiKey(MetadataProvider.TheGamesDb, "YOUR_TGDB_API_KEY"));
    }

    /**
     * A stored credential made only of whitespace trims to empty and counts as missing, so the
     * given default str is returned.
     */
    public String apiKey(MetadataProvider provider, String str) {
        String trim = ((CredentialStore) peer).getCredential(provider).trim();
        if (trim.isEmpty()) {
            return str;
        }
        return trim;
    }

    /**
     * Returns false with no state change when the layout is identical. On the first change since
     * the last commit, the current state is saved as the baseline in pending. Later uncommitted
     * changes keep that first baseline, so a series of drag steps becomes one undo entry. The
     * selection is carried over through setSelection, which drops ids missing from the new layout.
     */
    public boolean applyLayout(TouchLayout layout, boolean commit) {
        if (layout.equals(((TouchLayoutEditState) this.current).layout)) {
            return false;
        }
        if (pending == null) {
            pending = (TouchLayoutEditState) this.current;
        }
        TouchLayoutEditState state = (TouchLayoutEditState) this.current;
        setSelection(layout, (Collection) state.selectedControlIds, state.resolvePrimaryControlId());
        if (commit) {
            return updateEntry();
        }
        return true;
    }

    /**
     * Walks the list from the end and dismisses only dialogs still showing, then clears the list.
     * Runs the LauncherTask last, after every dialog is handled.
     */
    public void dismissDialogs() {
        ArrayList list = (ArrayList) this.current;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((AlertDialog) list.get(i)).isShowing()) {
                ((AlertDialog) list.get(i)).dismiss();
            }
        }
        list.clear();
        ((LauncherTask) pending).run();
    }

    /**
     * Returns false once the Activity is finishing or destroyed.
     */
    public boolean isActive() {
        Activity activity = (Activity) owner;
        return !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Chooses a source by provider: "x360db", "rawg", and anything else is treated as TheGamesDB.
     * All detail requests are cached for 14 days (1209600000 ms). When nothing better is found,
     * the input details are returned unchanged, and invalid input throws before any request is
     * made.
     */
    public GameMetadata fetchDetails(GameMetadata details) throws IOException, URISyntaxException, JSONException {
        GameMetadata result = details;
        if (!details.isValid()) {
            throw new IOException("Invalid provider identity");
        }
        String provider = details.provider;
        boolean isX360db = provider.equals("x360db");
        int i = 0;
        String empty = "";
        String id = details.externalId;
        if (isX360db) {
            JSONObject info = cachedRequest(1209600000L, "x360db",
                    "https://raw.githubusercontent.com/xenia-manager/x360db/main/titles/" + id + "/info.json");
            if (info != null) {
                JSONObject titleObject = info.optJSONObject("title");
                JSONObject descriptionObject = info.optJSONObject("description");
                JSONObject artworkObject = info.optJSONObject("artwork");
                // The title may be an object with a "full" field or a plain string.
                String title = titleObject == null ? info.optString("title") : titleObject.optString("full");
                String coverUrl = "https://raw.githubusercontent.com/xenia-manager/x360db/main/titles/" + details.externalId + "/artwork/boxart.jpg";
                String developer = info.optString("developer");
                String publisher = info.optString("publisher");
                String releaseDate = info.optString("release_date");
                // Keeps the year only when the date starts with four digits, e.g. "2007-11-06"
                // becomes "2007"; any other form gives an empty year.
                String year = releaseDate.matches("[0-9]{4}.*") ? releaseDate.substring(0, 4) : "";
                String genres = String.join(", ", GameMetadata.parseStrings(info.optJSONArray("genre"), false));
                // Prefers the full description, then the short one, then empty.
                String description = descriptionObject != null
                        ? descriptionObject.optString("full", descriptionObject.optString("short")) : empty;
                List screenshots = artworkObject == null ? Collections.EMPTY_LIST
                        : GameMetadata.parseStrings(artworkObject.optJSONArray("gallery"), false);
                GameMetadata parsed = new GameMetadata("x360db", details.externalId, title, coverUrl, developer, publisher, year, genres, description, screenshots);
                if (parsed.isValid()) {
                    if (parsed.screenshots.isEmpty()) {
                        // x360db has no gallery for this title, so fill the gaps from RAWG
                        GameMetadata match = findByName(details.title);
                        if (match != null) {
                            // Fetches full details for the name match. The merge keeps every
                            // non-empty x360db field, fills only the empty ones from that result,
                            // and always takes its screenshots.
                            GameMetadata extra = fetchDetails(match);
                            String mergedDeveloper = parsed.developer.isEmpty() ? extra.developer : parsed.developer;
                            String mergedPublisher = parsed.publisher.isEmpty() ? extra.publisher : parsed.publisher;
                            String mergedYear = parsed.year.isEmpty() ? extra.year : parsed.year;
                            String mergedGenres = parsed.genre.isEmpty() ? extra.genre : parsed.genre;
                            String mergedDescription = parsed.synopsis.isEmpty() ? extra.synopsis : parsed.synopsis;
                            return new GameMetadata("x360db", parsed.externalId, parsed.title, parsed.coverUrl, mergedDeveloper,
                                    mergedPublisher, mergedYear, mergedGenres, mergedDescription, extra.screenshots);
                        }
                    }
                    return parsed;
                }
            }
        } else {
            boolean isRawg = provider.equals("rawg");
            JSONArray array = null;
            if (isRawg) {
                JSONObject game = cachedRequest(1209600000L, "rawg", rawgUrl("games/" + id));
                // Screenshots are a separate request limited to six per page; a failed screenshots
                // request still lets the game details parse with a null array.
                JSONObject shots = cachedRequest(1209600000L, "rawg", rawgUrl("games/" + id + "/screenshots") + "&page_size=6");
                if (game != null) {
                    result = GameMetadata.fromRawg(game, shots != null ? shots.optJSONArray("results") : array);
                }
                // If the game request failed, result is still the input details, which were
                // validated above, so they are returned.
                if (result.isValid()) {
                    return result;
                }
            } else {
                JSONObject response = cachedRequest(1209600000L, "tgdb",
                        tgdbUrl("/v1/Games/ByGameID") + "&id=" + id + "&fields=overview,publishers,genres&include=boxart");
                JSONObject data = response == null ? null : response.optJSONObject("data");
                JSONArray games = data == null ? null : data.optJSONArray("games");
                JSONObject game = games == null ? null : games.optJSONObject(0);
                // The response is accepted only when the first game has platform 15, the same
                // platform filter used in name searches, and its numeric id matches the requested
                // id exactly.
                if (game != null && game.optInt("platform") == 15
                        && id.equals(String.valueOf(game.optLong("id")))) {
                    ArrayList parsed = GameMetadata.parseTgdbResults(response);
                    if (!parsed.isEmpty()) {
                        // result stays as the input details if parsing gives no items, so its
                        // title and cover still feed the object built below.
                        result = (GameMetadata) parsed.get(0);
                    }
                    JSONObject images = cachedRequest(1209600000L, "tgdb",
                            tgdbUrl("/v1/Games/Images") + "&games_id=" + id + "&filter%5Btype%5D=screenshot");
                    String resultProvider = result.provider;
                    // Developer, publisher and genre entries are numeric ids here; each list is
                    // turned into names with a separate cached request.
                    String developers = resolveTgdbNames(game.optJSONArray("developers"), "Developers", "Developer");
                    String publishers = resolveTgdbNames(game.optJSONArray("publishers"), "Publishers", "Publisher");
                    String genres = resolveTgdbNames(game.optJSONArray("genres"), "Genres", "Genre");
                    JSONObject imageData = images == null ? null : images.optJSONObject("data");
                    JSONObject baseUrl = imageData == null ? null : imageData.optJSONObject("base_url");
                    JSONObject imageSets = imageData == null ? null : imageData.optJSONObject("images");
                    ArrayList screenshots = new ArrayList<>();
                    if (imageSets != null) {
                        array = imageSets.optJSONArray(id);
                    }
                    // Collects at most six screenshots, and only images typed "screenshot". Each
                    // URL is the "large" base (or "original" if "large" is missing) joined to the
                    // file name. A missing base gives just the file name.
                    for (; array != null && i < array.length() && screenshots.size() < 6; i++) {
                        JSONObject image = array.optJSONObject(i);
                        if (image != null && "screenshot".equals(image.optString("type"))) {
                            screenshots.add(new StringBuilder()
                                    .append(baseUrl == null ? "" : baseUrl.optString("large", baseUrl.optString("original")))
                                    .append(image.optString("filename")).toString());
                        }
                    }
                    String year = result.year;
                    String description = result.synopsis;
                    String resultId = result.externalId;
                    String title = result.title;
                    String coverUrl = result.coverUrl;
                    // The resolved developers, publishers and genres replace the parsed values
                    // even when resolution gives empty strings.
                    return new GameMetadata(resultProvider, resultId, title, coverUrl, developers, publishers, year, genres, description, screenshots);
                }
            }
        }
        return details;
    }

    /**
     * Both provider-status sets are cleared first, so after the call they describe only this
     * lookup. Sources are tried in this order: details saved in the game record, a fresh cache
     * entry, the bundled title index by title id, a RAWG exact-name match, then a TheGamesDB name
     * search. Whatever is found is then expanded with fetchDetails.
     */
    public GameMetadata lookupMetadata(GameEntry entry) throws IOException, URISyntaxException, JSONException {
        ((LinkedHashSet) this.pending).clear();
        ((LinkedHashSet) current).clear();
        AppStorage storage = (AppStorage) this.owner;
        GameMetadata stored = GameMetadata.fromJson(storage.readSelection(entry).optJSONObject("details"));
        if (stored != null) {
            return stored;
        }
        String key = "game-" + AppStorage.entryKeyName(entry);
        JSONObject cached = storage.readMetadata(key);
        // A fresh negative entry, written below without metadata, also returns here until it
        // expires, so a failed lookup is not repeated for a day.
        if (cached.optLong("until") > System.currentTimeMillis()) {
            return GameMetadata.fromJson(cached.optJSONObject("metadata"));
        }
        int titleId = entry.titleId;
        GameMetadata result = null;
        TitleIndexEntry indexed;
        if (titleId == 0) {
            indexed = null;
        } else {
            // Title ids are keyed as eight upper-case hex digits, e.g. 0x1A2B becomes "00001A2B".
            // A title id of 0 skips the index entirely.
            indexed = (TitleIndexEntry) loadIndex().get(String.format(Locale.ROOT, "%08X", Integer.valueOf(entry.titleId)));
        }
        GameMetadata candidate;
        if (indexed == null) {
            candidate = null;
        } else {
            // The index candidate has only an id and a name; fetchDetails fills in the rest.
            candidate = new GameMetadata("x360db", indexed.id, indexed.title, "", "", "", "", "", "", Collections.EMPTY_LIST);
        }
        if (candidate == null) {
            candidate = findByName(entry.name);
        }
        // The labelled block lets the loop below exit without a match and leave candidate null.
        search: {
            if (candidate == null) {
                JSONObject results = cachedRequest(604800000L, "tgdb",
                        tgdbUrl("/v1.1/Games/ByGameName") + "&name=" + urlEncode(entry.name)
                        + "&filter%5Bplatform%5D=15&include=boxart&fields=overview");
                if (results != null) {
                    Iterator iterator = GameMetadata.parseTgdbResults(results).iterator();
                    GameMetadata match;
                    do {
                        if (!iterator.hasNext()) {
                            break search;
                        }
                        match = (GameMetadata) iterator.next();
                    } while (!ArchiveUtils.normalizeTitle(match.title).equals(ArchiveUtils.normalizeTitle(entry.name)));
                    candidate = match;
                }
            }
        }
        if (candidate != null) {
            result = fetchDetails(candidate);
        }
        if (result == null) {
            // When every source fails, the metadata from the expired cache entry is reused rather
            // than returning nothing.
            result = GameMetadata.fromJson(cached.optJSONObject("metadata"));
        }
        JSONObject record = new JSONObject()
                .put("until", System.currentTimeMillis() + (result == null ? 86400000L : 1209600000L));
        if (result != null) {
            record.put("metadata", result.toJson());
        }
        storage.writeMetadata(key, record);
        return result;
    }

    /**
     * A query that normalizes to fewer than two characters returns an empty list without any
     * requests. Local index hits come first. They are matched by normalized substring and
     * deduplicated by key(), and titles that start with the query sort ahead of the rest, each
     * group by title. That block is capped at 20 and is followed by unsorted RAWG and TheGamesDB
     * results, which can repeat games already listed.
     */
    public List search(String query) throws IOException, URISyntaxException, JSONException {
        ((LinkedHashSet) this.pending).clear();
        ((LinkedHashSet) current).clear();
        String normalized = ArchiveUtils.normalizeTitle(query);
        if (normalized.length() < 2) {
            return Collections.EMPTY_LIST;
        }
        ArrayList arrayList = new ArrayList<>();
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        for (TitleIndexEntry titleEntry : (Collection<TitleIndexEntry>) loadIndex().values()) {
            if (ArchiveUtils.normalizeTitle(titleEntry.title).contains(normalized)) {
                GameMetadata metadata = new GameMetadata("x360db", titleEntry.id, titleEntry.title, "https://raw.githubusercontent.com/xenia-manager/x360db/main/titles/" + titleEntry.id + "/artwork/boxart.jpg", "", "", "", "", "", Collections.EMPTY_LIST);
                linkedHashMap.put(metadata.key(), metadata);
            }
        }
        arrayList.addAll(linkedHashMap.values());
        // For the query "halo", "Halo 3" sorts before "Fable Halo" because only the first starts
        // with the normalized query.
        arrayList.sort(Comparator.comparing((GameMetadata item) -> ArchiveUtils.normalizeTitle(item.title).startsWith(normalized) ? 0 : 1)
                .thenComparing(item -> item.title));
        if (arrayList.size() > 20) {
            arrayList = new ArrayList<>(arrayList.subList(0, 20));
        }
        JSONObject rawgResults = cachedRequest(604800000L, "rawg", rawgUrl("games") + "&platforms=14&page_size=12&search=" + urlEncode(query));
        if (rawgResults != null) {
            arrayList.addAll((Collection) GameMetadata.parseRawgResults(rawgResults));
        }
        JSONObject tgdbResults = cachedRequest(604800000L, "tgdb", tgdbUrl("/v1.1/Games/ByGameName") + "&name=" + urlEncode(query) + "&filter%5Bplatform%5D=15&include=boxart&fields=overview");
        if (tgdbResults != null) {
            arrayList.addAll((Collection) GameMetadata.parseTgdbResults(tgdbResults));
        }
        return arrayList;
    }

    /**
     * Ordinal 0 returns the live selection set itself, so changes to the result affect the edit
     * state. Ordinal 1 returns a new set of every control id in layout order. Any other ordinal
     * throws.
     */
    public Set readEntry(SelectionMode scope) {
        int ordinal = scope.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new H1.a_2();
            }
            Iterable controls = ((TouchLayoutEditState) current).layout.controls;
            LinkedHashSet set = new LinkedHashSet<>();
            for (TouchControl control : (Iterable<TouchControl>) controls) {
                set.add(control.id);
            }
            return set;
        }
        return ((TouchLayoutEditState) current).selectedControlIds;
    }

    /**
     * An entry matches only when uuid, path and description all match. Having no match throws, so
     * callers show the metadata_update_failed message.
     */
    public GameEntry findEntry(String str, String str2, String str3) throws UiIoException {
        for (GameEntry entry : (ArrayList<GameEntry>) ((LauncherActivity) ((NameListSupplier) peer).source).games.items) {
            if (entry.uuid.equals(str) && entry.path.equals(str2) && entry.launchModule.equals(str3)) {
                return entry;
            }
        }
        throw new UiIoException(R.string.metadata_update_failed);
    }

    /**
     * Keeps only ids that exist in the layout and expands them to their related groups. The
     * primary is chosen in this order: the requested str if it is selected, then the previous
     * primary if it is still selected, then the first selected control in layout order, then null.
     */
    public void updateSelection(String str, Collection controlIds) {
        Iterable iterable = (Iterable) controlIds;
        LinkedHashSet set = new LinkedHashSet<>();
        for (Object item : iterable) {
            String id = (String) item;
            List controls = ((TouchLayoutEditState) this.current).layout.controls;
            if (controls != null && controls.isEmpty()) {
                continue;
            }
            Iterator iterator = controls.iterator();
            while (iterator.hasNext()) {
                if (W1.j_2.a(((TouchControl) iterator.next()).id, id)) {
                    set.add(item);
                    break;
                }
            }
        }
        Set grouped = ControlGroups.letterButtonNames;
        Set related = ControlGroups.getRelatedControlsForAll(((TouchLayoutEditState) this.current).layout, set);
        TouchLayoutEditState state = (TouchLayoutEditState) this.current;
        String primaryId = null;
        if (str != null) {
            if (!related.contains(str)) {
                str = null;
            }
            if (str != null) {
                primaryId = str;
                this.current = TouchLayoutEditState.copy(state, related, primaryId);
                return;
            }
        }
        str = ((TouchLayoutEditState) this.current).primaryControlId;
        if (str == null || !related.contains(str)) {
            str = null;
        }
        if (str == null) {
            Iterator iterator = ((TouchLayoutEditState) this.current).layout.controls.iterator();
            Object found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
            } while (!related.contains(((TouchControl) found).id));
            TouchControl control = (TouchControl) found;
            if (control != null) {
                primaryId = control.id;
            }
        } else {
            primaryId = str;
        }
        this.current = TouchLayoutEditState.copy(state, related, primaryId);
    }

    /**
     * Works like updateSelection but targets the given layout and has no previous-primary step:
     * the requested id is used if selected, otherwise the first selected control in layout order.
     */
    public void setSelection(TouchLayout layout, Collection selectedControlIds, String str) {
        Iterable iterable = (Iterable) selectedControlIds;
        LinkedHashSet linkedHashSet = new LinkedHashSet<>();
        Iterator iterator = iterable.iterator();
        List controls;
        while (true) {
            boolean hasNext = iterator.hasNext();
            controls = layout.controls;
            if (!hasNext) {
                break;
            }
            Object item = iterator.next();
            String id = (String) item;
            if (controls != null && controls.isEmpty()) {
                continue;
            }
            Iterator controlIterator = controls.iterator();
            while (controlIterator.hasNext()) {
                if (W1.j_2.a(((TouchControl) controlIterator.next()).id, id)) {
                    linkedHashSet.add(item);
                    break;
                }
            }
        }
        // Group expansion can add ids that were not passed in, so the primary check uses the
        // expanded set.
        Set relatedControlsForAll = ControlGroups.getRelatedControlsForAll(layout, linkedHashSet);
        String primaryId = null;
        resolve: {
            if (str != null) {
                if (!relatedControlsForAll.contains(str)) {
                    str = null;
                }
                if (str != null) {
                    primaryId = str;
                    break resolve;
                }
            }
            // Fall back to the first selected control in layout order
            Iterator controlIterator = controls.iterator();
            Object found;
            do {
                if (!controlIterator.hasNext()) {
                    found = null;
                    break;
                }
                found = controlIterator.next();
            } while (!relatedControlsForAll.contains(((TouchControl) found).id));
            TouchControl control = (TouchControl) found;
            if (control != null) {
                primaryId = control.id;
            }
        }
        current = new TouchLayoutEditState(layout, relatedControlsForAll, primaryId);
    }

    /**
     * Returns status 0 with an empty body instead of connecting when the URL is not https, carries
     * user info, or is off the two API hosts and rejected by sanitizeUrl. Redirects are not
     * followed, so a 3xx status is returned as-is. The interrupt check throws
     * InterruptedIOException inside the try, where the IOException handler turns it into status 0,
     * like timeouts and connection failures. i is the byte limit for the body.
     */
    public static HttpResult fetch(int i, String str) throws IOException, URISyntaxException {
        URI uri = new URI(str);
        String host = uri.getHost();
        boolean z = host != null && (host.equals("api.rawg.io") || host.equals("api.thegamesdb.net"));
        if (!("https".equals(uri.getScheme())) || uri.getUserInfo() != null || (!z && GameMetadata.sanitizeUrl(str).isEmpty())) {
            return new HttpResult(0, new byte[0]);
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) uri.toURL().openConnection();
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setConnectTimeout(4000);
        httpURLConnection.setReadTimeout(6000);
        httpURLConnection.setRequestProperty("User-Agent", "X360Mobile/0.6.6+1c45825e5.11658");
        try {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            int responseCode = httpURLConnection.getResponseCode();
            InputStream errorStream;
            // A declared Content-Length above the limit is rejected before reading. An unknown
            // length is -1 and passes to the limited read.
            if (httpURLConnection.getContentLengthLong() > ((long) i)) {
                return new HttpResult(0, new byte[0]);
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                errorStream = httpURLConnection.getInputStream();
            } else {
                // Error responses still return their body, so cachedRequest can inspect rate-limit
                // and auth messages.
                errorStream = httpURLConnection.getErrorStream();
            }
            if (errorStream == null) {
                return new HttpResult(responseCode, new byte[0]);
            }
            return new HttpResult(responseCode, AppStorage.readStreamLimited(errorStream, i));
        } catch (IOException unused) {
            return new HttpResult(0, new byte[0]);
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * The cache key hashes the full URL, API key included, so changing the key misses old entries.
     * A fresh entry replays its limited and unavailable flags and returns its data. A stale one is
     * refreshed unless that provider is in backoff. Returns the new data, otherwise the last good
     * data, otherwise null.
     */
    public JSONObject cachedRequest(long ttl, String provider, String url) throws IOException, URISyntaxException, JSONException {
        JSONObject jSONObject;
        synchronized (LOCK) {
            String requestKey = "request-" + AppStorage.sha256Hex(url);
            JSONObject readMetadata = ((AppStorage) this.owner).readMetadata(requestKey);
            if (!(readMetadata.optLong("until") > System.currentTimeMillis())) {
                SharedPreferences backoff = ((Context) support).getSharedPreferences("metadata_provider_backoff", 0);
                StringBuilder append = new StringBuilder().append(provider);
                String credential;
                if (provider.equals("rawg")) {
                    credential = apiKey(MetadataProvider.Rawg, "YOUR_RAWG_API_KEY");
                } else if (!provider.equals("tgdb")) {
                    credential = "";
                } else {
                    credential = apiKey(MetadataProvider.TheGamesDb, "YOUR_TGDB_API_KEY");
                }
                // Backoff is tracked per provider and per credential
                String backoffKey = append.append(AppStorage.sha256Hex(credential)).toString();
                if (backoff.getLong(backoffKey, 0L) > System.currentTimeMillis()) {
                    ((LinkedHashSet) (backoff.getBoolean(backoffKey + ":quota", false) ? pending : this.current)).add(provider);
                    return readMetadata.optJSONObject("data");
                }
                HttpResult response = fetch(1048576, url);
                JSONObject body = null;
                try {
                    body = new JSONObject(new String(response.body, StandardCharsets.UTF_8));
                } catch (JSONException unused) {
                }
                // A body that is not JSON leaves body null, and the HTTP status then decides the
                // code.
                boolean limited = ArchiveUtils.isRateLimitResponse(response.code, new String(response.body, StandardCharsets.UTF_8));
                int code;
                if (body == null) {
                    code = response.code;
                } else {
                    code = body.optInt("code", response.code);
                }
                // The code in the body wins over the HTTP status, so HTTP 200 with {"code":403}
                // still counts as rejected. Rejection starts a 30-minute backoff (1800000 ms) for
                // that provider and credential.
                boolean rejected = code == 401 || code == 403 || limited;
                if (rejected) {
                    ((LinkedHashSet) (limited ? pending : this.current)).add(provider);
                    backoff.edit().putLong(backoffKey, System.currentTimeMillis() + 1800000L)
                            .putBoolean(backoffKey + ":quota", limited).apply();
                }
                boolean ok = response.code == HttpURLConnection.HTTP_OK && body != null
                        && body.optInt("code", HttpURLConnection.HTTP_OK) == HttpURLConnection.HTTP_OK;
                // Other failures, such as status 0 from a timeout or a 500, mark the provider
                // unavailable without backoff, but the short cache life below still delays
                // retries.
                if (!ok && !rejected) {
                    ((LinkedHashSet) this.current).add(provider);
                }
                JSONObject entry = new JSONObject()
                        .put("until", System.currentTimeMillis() + (ok ? ttl : response.code == 404 ? 604800000L : 1800000L))
                        .put("limited", limited).put("unavailable", !ok && !limited);
                if (ok) {
                    entry.put("data", body);
                } else if (readMetadata.optJSONObject("data") != null) {
                    entry.put("data", readMetadata.optJSONObject("data"));
                }
                ((AppStorage) this.owner).writeMetadata(requestKey, entry);
                return entry.optJSONObject("data");
            }
            if (readMetadata.optBoolean("limited")) {
                ((LinkedHashSet) pending).add(provider);
            }
            if (readMetadata.optBoolean("unavailable")) {
                ((LinkedHashSet) this.current).add(provider);
            }
            jSONObject = readMetadata.optJSONObject("data");
        }
        return jSONObject;
    }

    /**
     * Uses RAWG's precise search on platform 14 and returns the first result whose normalized
     * title equals the normalized input. Returns null when the request fails or nothing matches
     * exactly.
     */
    public GameMetadata findByName(String str) throws IOException, URISyntaxException, JSONException {
        JSONObject cachedRequest = cachedRequest(604800000L, "rawg", rawgUrl("games") + "&platforms=14&page_size=12&search_precise=true&search=" + urlEncode(str));
        if (cachedRequest != null) {
            for (GameMetadata gameMetadata : (ArrayList<GameMetadata>) GameMetadata.parseRawgResults(cachedRequest)) {
                if (ArchiveUtils.normalizeTitle(gameMetadata.title).equals(ArchiveUtils.normalizeTitle(str))) {
                    return gameMetadata;
                }
            }
        }
        return null;
    }

    /**
     * Only the first 12 entries are read, and only those matching a positive integer of up to ten
     * digits are kept; e.g. [123, "abc", 0] keeps just "123". All kept ids go in one request
     * cached for 30 days, such as /v1/Developers/ByDeveloperID. Returns "" when there is nothing
     * to look up.
     */
    public String resolveTgdbNames(JSONArray array, String plural, String singular) throws IOException, URISyntaxException, JSONException {
        if (array != null && array.length() != 0) {
            ArrayList ids = new ArrayList<>();
            for (int i = 0; i < Math.min(12, array.length()); i++) {
                if (array.optString(i).matches("[1-9][0-9]{0,9}")) {
                    ids.add(array.optString(i));
                }
            }
            if (!ids.isEmpty()) {
                JSONObject response = cachedRequest(2592000000L, "tgdb",
                        tgdbUrl("/v1/" + plural + "/By" + singular + "ID") + "&id=" + urlEncode(String.join(",", ids)));
                Object entries = null;
                JSONObject data;
                if (response == null) {
                    data = null;
                } else {
                    data = response.optJSONObject("data");
                }
                if (data != null) {
                    entries = data.opt(plural.toLowerCase(Locale.ROOT));
                }
                ArrayList names = new ArrayList<>();
                // A keyed object is read in the order of the requested ids, skipping ids that are
                // missing or have blank names; an array form is flattened with stringList instead.
                if (entries instanceof JSONObject) {
                    for (String id : (ArrayList<String>) ids) {
                        JSONObject entry = ((JSONObject) entries).optJSONObject(id);
                        if (entry != null && !entry.optString("name").isEmpty()) {
                            names.add(entry.optString("name"));
                        }
                    }
                }
                if (entries instanceof JSONArray) {
                    names.addAll(GameMetadata.parseStrings((JSONArray) entries, true));
                }
                return String.join(", ", names);
            }
        }
        return "";
    }

    /**
     * Commits the baseline into the undo list and clears redo, returning true only when the layout
     * really changed. The baseline is cleared even when nothing changed. Trace: undo [A], baseline
     * A and current B skips the baseline because the newest snapshot is already A, then pushes B,
     * giving [A, B].
     */
    public boolean updateEntry() {
        TouchLayoutEditState baseline = (TouchLayoutEditState) this.pending;
        if (baseline != null) {
            this.pending = null;
            TouchLayout currentLayout = ((TouchLayoutEditState) current).layout;
            TouchLayout baselineLayout = baseline.layout;
            if (!W1.j_2.a(baselineLayout, currentLayout)) {
                ArrayList undo = (ArrayList) this.support;
                TouchLayoutEditState last = (TouchLayoutEditState) J1.o_2.i0(undo);
                // The baseline is pushed only when the newest snapshot's layout differs, so
                // repeated commits do not stack duplicates.
                if (!W1.j_2.a(last != null ? last.layout : null, baselineLayout)) {
                    undo.add(baseline);
                    trimHistory();
                }
                TouchLayoutEditState newest = (TouchLayoutEditState) J1.o_2.i0(undo);
                if (!W1.j_2.a(newest != null ? newest.layout : null, ((TouchLayoutEditState) current).layout)) {
                    undo.add((TouchLayoutEditState) current);
                    trimHistory();
                }
                ((ArrayList) peer).clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Caps the undo and redo lists at 64 each, dropping the oldest entries from the front.
     */
    public void trimHistory() {
        while (((ArrayList) support).size() > 64) {
            ((ArrayList) support).remove(0);
        }
        while (((ArrayList) peer).size() > 64) {
            ((ArrayList) peer).remove(0);
        }
    }

    /**
     * The cancel button and back-cancel both set the same flag that applyMetadata hands to the
     * background task. The dialog is tracked in current so dismissDialogs can close it.
     */
    public AlertDialog showProgress(AtomicBoolean atomicBoolean) {
        AlertDialog show = new DialogBuilder((Activity) owner).setTitle(R.string.metadata_search).setMessage(R.string.metadata_searching)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> atomicBoolean.set(true))
                .setOnCancelListener(dialog -> atomicBoolean.set(true)).show();
        ((ArrayList) current).add(show);
        return show;
    }

    /**
     * An empty selection clears the matching entry's description at once on this thread and
     * refreshes the list; any error is shown in a dialog. Otherwise a progress dialog opens, and
     * MetadataApplyTask runs on the executor with the cancel flag and dialog.
     */
    public void applyMetadata(String uuid, String path, String title, String description, String selection) {
        if (selection.isEmpty()) {
            try {
                findEntry(uuid, path, description).launchModule = "";
                ((LauncherActivity) ((NameListSupplier) peer).source).games.saveGames(null, null);
                dismissDialogs();
                return;
            } catch (IOException e) {
                showError(e);
                return;
            }
        }
        AtomicBoolean cancelled = new AtomicBoolean();
        AlertDialog dialog = showProgress(cancelled);
        MetadataApplyTask task = new MetadataApplyTask(this, path, title, selection, cancelled, dialog, uuid, description);
        ((Executor) support).execute(task);
    }

    /**
     * The message comes from ErrorText.describe, so every failure is shown with the same dialog
     * title.
     */
    public void showError(Throwable th) {
        Activity activity;
        new DialogBuilder(activity = (Activity) owner).setTitle(R.string.metadata_search).setMessage(DialogUtils.describeError(activity, th))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Prefers the downloaded index in app storage and falls back to the bundled asset on any
     * exception, including a corrupt file. Both reads are capped at 4 MiB (4194304 bytes).
     */
    public HashMap loadIndex() throws IOException, JSONException {
        Context context = (Context) this.support;
        File file = new File(context.getFilesDir(), "game-covers/index.json");
        try {
            return TitleIndexEntry.parseIndex(new String(AppStorage.readStreamLimited(file.isFile() ? new FileInputStream(file) : context.getAssets().open("x360db/games.json"), 4194304), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return TitleIndexEntry.parseIndex(new String(AppStorage.readStreamLimited(context.getAssets().open("x360db/games.json"), 4194304), StandardCharsets.UTF_8));
        }
    }

    /**
     * z chooses CoverArtCache decoding over the local sampler; z2 allows a network fetch when the
     * image is not cached. Images are cached on disk under the SHA-256 of the sanitized URL, and
     * failures are remembered for one day. A URL rejected by sanitizeUrl returns null with no side
     * effects.
     */
    public Bitmap loadBitmap(String str, boolean z, boolean z2) throws IOException, URISyntaxException, JSONException {
        HttpResult fetch;
        String sanitizeUrl = GameMetadata.sanitizeUrl(str);
        if (sanitizeUrl.isEmpty()) {
            return null;
        }
        byte[] data = null;
        AppStorage storage = (AppStorage) this.owner;
        File directory;
        File file = new File(directory = (File) storage.tertiary, AppStorage.sha256Hex(sanitizeUrl) + ".img");
        try {
            // A missing or unreadable cache file leaves data null instead of failing.
            data = AppStorage.readStreamLimited(new FileInputStream(file), 8388608);
        } catch (IOException unused) {
        }
        if (data == null) {
            // Without network permission, a cache miss returns null and records no failure.
            if (!z2) {
                return null;
            }
            str = "image-failure-".concat(sanitizeUrl);
            // A failure recorded in the last day suppresses the fetch entirely.
            if (storage.readMetadata(str).optLong("until") > System.currentTimeMillis()) {
                return null;
            }
            fetch = fetch(8388608, sanitizeUrl);
            if (fetch.code != HttpURLConnection.HTTP_OK) {
                storage.writeMetadata(str, new JSONObject().put("until", System.currentTimeMillis() + 86400000L));
                return null;
            }
            data = fetch.body;
        }
        Bitmap bitmap;
        if (z) {
            bitmap = CoverArtCache.decodeSampledBitmap(data);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Images that cannot be measured or exceed 8192 pixels on a side are rejected and
            // marked as failed.
            if (options.outWidth > 0 && options.outHeight > 0 && options.outWidth <= 8192 && options.outHeight <= 8192) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size until the longest side is at most 1280: a 5000-pixel
                // side gives 5000, then 2500, then 1250, so inSampleSize ends at 4.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                    options.inSampleSize *= 2;
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else {
                storage.writeMetadata("image-failure-".concat(sanitizeUrl), new JSONObject().put("until", System.currentTimeMillis() + 86400000L));
                return null;
            }
        }
        // Cache writes happen only after a successful decode and only when the file is not already
        // present, so bytes read from disk are never rewritten. Each write is followed by
        // trimDirectory, called with 80 MiB and 60 MiB.
        if (bitmap != null && !file.isFile()) {
            AppStorage.writeFileAtomic(new File(directory, AppStorage.sha256Hex(sanitizeUrl) + ".img"), data);
            AppStorage.trimDirectory(directory, 80 * 1024 * 1024, 60 * 1024 * 1024);
        }
        if (bitmap == null) {
            storage.writeMetadata("image-failure-".concat(sanitizeUrl), new JSONObject().put("until", System.currentTimeMillis() + 86400000L));
        }
        return bitmap;
    }

    /**
     * Content URIs go through SafFileScanner. Plain paths XOR the modification time with the
     * length, so a missing file gives 0 ^ 0 = 0.
     */
    public static long fingerprint(Activity activity, String str) throws UiIoException {
        if (str.startsWith("content://")) {
            return SafFileScanner.getFileFingerprint(activity, Uri.parse(str));
        }
        File file = new File(str);
        return file.lastModified() ^ file.length();
    }
}
