/*
 * Stores each account's scanned game progress and tracks which of it still needs syncing with a
 * remote service. saveScan merges a scan into the games and earned rows. Changed rows are marked
 * dirty, and a changed game's generation goes up. loadDirtyGames builds a size-bounded batch of
 * dirty games and records each title's generation and hash in the returned GameLibrary.
 * applySyncResponse must then receive that same snapshot: it checks the reply against it and
 * clears dirty flags only on rows whose generation has not moved since, so a rescan between the
 * two calls leaves the game pending.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerProgressDb extends SQLiteOpenHelper {
    public PlayerProgressDb(Context context) {
        // Schema version 1, with write-ahead logging so reads can run while a write transaction is
        // open.
        super(context, "player-progress.db", null, 1);
        setWriteAheadLoggingEnabled(true);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        // cursor holds the last server cursor applied, error the last sync error code, and scanned
        // the millisecond time of the last completed scan.
        db.execSQL("CREATE TABLE accounts(uid TEXT PRIMARY KEY,name TEXT NOT NULL DEFAULT '',avatar TEXT NOT NULL DEFAULT 'placeholder',cursor INTEGER NOT NULL DEFAULT 0,synced INTEGER NOT NULL DEFAULT 0,error INTEGER NOT NULL DEFAULT 0,scanned INTEGER NOT NULL DEFAULT 0)");
        // hash is the SHA-256 of the stored catalog, sent is the hash last acknowledged as
        // uploaded, remote is the hash the server returned, and generation counts local changes to
        // the row.
        db.execSQL("CREATE TABLE games(uid TEXT NOT NULL,title TEXT NOT NULL,name TEXT NOT NULL,played INTEGER NOT NULL,catalog TEXT,hash TEXT NOT NULL DEFAULT '',sent TEXT NOT NULL DEFAULT '',remote TEXT NOT NULL DEFAULT '',dirty INTEGER NOT NULL DEFAULT 0,generation INTEGER NOT NULL DEFAULT 1,PRIMARY KEY(uid,title))");
        // One row per unlocked achievement; the points column is summed into the account's
        // gamerscore.
        db.execSQL("CREATE TABLE earned(uid TEXT NOT NULL,title TEXT NOT NULL,id INTEGER NOT NULL,points INTEGER NOT NULL,name TEXT NOT NULL,at INTEGER NOT NULL DEFAULT 0,dirty INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(uid,title,id))");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists, so opening with any other version fails instead of migrating.
        throw new IllegalStateException("Unknown player-progress schema");
    }

    /**
     * Returns 64 lowercase hex characters; the 0xff mask turns byte -1 into "ff" rather than a
     * sign-extended value.
     */
    public static String sha256Hex(String input) throws NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder result = new StringBuilder();
        for (byte value : bytes) result.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        return result.toString();
    }

    /**
     * Runs as one transaction, so a JSON error in any entry rolls back every game in the scan.
     * Each entry needs titleId, name, lastPlayed and achievements carrying id, points, name,
     * description and unlocked; unlockedAt is optional.
     */
    public void saveScan(String uid, Collection<JSONObject> games) throws NoSuchAlgorithmException, JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO accounts(uid) VALUES(?)", new Object[]{uid});
            for (JSONObject entry : games) {
                String titleId = entry.getString("titleId"), name = entry.getString("name");
                long played = entry.getLong("lastPlayed");
                // Keying by id sorts the catalog and collapses duplicate ids (the later one wins),
                // so the same achievement set always produces the same payload and hash.
                TreeMap<Long, JSONObject> merged = new TreeMap<>();
                JSONArray achievements = entry.getJSONArray("achievements");
                for (int i = 0; i < achievements.length(); ++i) merged.put(achievements.getJSONObject(i).getLong("id"), achievements.getJSONObject(i));
                // Achievements known from an earlier scan but missing now are kept as locked
                try (Cursor cursor = db.rawQuery("SELECT catalog FROM games WHERE uid=? AND title=?", new String[]{uid, titleId})) {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        JSONArray previous = new JSONArray(cursor.getString(0));
                        for (int i = 0; i < previous.length(); ++i) {
                            JSONObject old = previous.getJSONObject(i);
                            // Stored catalogs have no unlocked field, so it is added here for the
                            // unlock loop below, which reads it with getBoolean.
                            if (!merged.containsKey(old.getLong("id"))) merged.put(old.getLong("id"), old.put("unlocked", false).put("unlockedAt", 0));
                        }
                    }
                }
                JSONArray catalog = new JSONArray();
                for (JSONObject achievement : merged.values()) catalog.put(achievement);
                // Only id, points, name and description go into the hash, so an unlock by itself
                // never changes a game's hash.
                JSONArray immutableCatalog = new JSONArray();
                for (int i = 0; i < catalog.length(); ++i) {
                    JSONObject achievement = catalog.getJSONObject(i);
                    immutableCatalog.put(new JSONObject().put("id", achievement.getLong("id")).put("points", achievement.getInt("points"))
                            .put("name", achievement.getString("name")).put("description", achievement.getString("description")));
                }
                String payload = immutableCatalog.toString(), newHash = sha256Hex(payload);
                // On first sighting the row is inserted dirty with generation 1. For an existing
                // row this is ignored, and the update below decides what changes.
                db.execSQL("INSERT OR IGNORE INTO games(uid,title,name,played,catalog,hash,dirty) VALUES(?,?,?,?,?,?,1)", new Object[]{uid, titleId, name, played, payload, newHash});
                // Rewrites only when the hash or name differs or the scan is newer, and max keeps
                // played from going backwards. Example: stored played 100, scan 90, same hash and
                // name: nothing matches and the row stays as it was. Every rewrite bumps
                // generation.
                db.execSQL("UPDATE games SET name=?,played=max(played,?),catalog=?,hash=?,dirty=1,generation=generation+1 WHERE uid=? AND title=? AND (hash<>? OR name<>? OR played<?)",
                        new Object[]{name, played, payload, newHash, uid, titleId, newHash, name, played});
                for (int i = 0; i < catalog.length(); ++i) {
                    JSONObject achievement = catalog.getJSONObject(i);
                    // INSERT OR IGNORE keeps the first recorded unlock time and dirty state of an
                    // existing row; a scan never deletes earned rows.
                    if (achievement.getBoolean("unlocked")) db.execSQL("INSERT OR IGNORE INTO earned(uid,title,id,points,name,at,dirty) VALUES(?,?,?,?,?,?,1)",
                            new Object[]{uid, titleId, achievement.getLong("id"), achievement.getInt("points"), achievement.getString("name"), achievement.optLong("unlockedAt")});
                }
            }
            // Written inside the transaction, so a failed scan leaves scanned unchanged.
            db.execSQL("UPDATE accounts SET scanned=? WHERE uid=?", new Object[]{System.currentTimeMillis(), uid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public JSONObject getAccountJson(String uid) throws JSONException {
        // Creates the account row on first use, so moveToFirst always finds a row. The gamerscore
        // column is 0 when nothing is earned.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO accounts(uid) VALUES(?)", new Object[]{uid});
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name,avatar,cursor,synced,error,(SELECT coalesce(sum(points),0) FROM earned WHERE uid=?),scanned FROM accounts WHERE uid=?", new String[]{uid, uid})) {
            cursor.moveToFirst();
            return new JSONObject().put("uid", uid).put("name", cursor.getString(0)).put("avatar", cursor.getString(1)).put("cursor", cursor.getLong(2)).put("synced", cursor.getLong(3)).put("error", cursor.getInt(4)).put("gamerscore", cursor.getLong(5)).put("scanned", cursor.getLong(6));
        }
    }

    public void setAccountError(int error, String uid) {
        // Inserting first ensures the error is stored even for an account that has never been
        // scanned.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO accounts(uid) VALUES(?)", new Object[]{uid});
        getWritableDatabase().execSQL("UPDATE accounts SET error=? WHERE uid=?", new Object[]{error, uid});
    }

    public boolean hasDirtyRecords(String uid) {
        // True also when the game rows are clean but some earned row is dirty.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT EXISTS(SELECT 1 FROM games WHERE uid=? AND dirty=1) OR EXISTS(SELECT 1 FROM earned WHERE uid=? AND dirty=1)", new String[]{uid, uid})) {
            cursor.moveToFirst();
            return cursor.getInt(0) != 0;
        }
    }

    /**
     * Takes at most 4 games in title order whose row, or any of whose earned rows, is dirty, each
     * with up to 1000 dirty unlocks ordered by id. store holds the game objects, root maps title
     * to generation, and items maps title to hash; applySyncResponse reads all three.
     */
    public GameLibrary loadDirtyGames(String uid) throws JSONException {
        GameLibrary result = new GameLibrary(6);
        JSONArray games = (JSONArray) result.store;
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT title,name,played,catalog,hash,sent,remote,generation FROM games WHERE uid=? AND (dirty=1 OR EXISTS(SELECT 1 FROM earned e WHERE e.uid=games.uid AND e.title=games.title AND e.dirty=1)) ORDER BY title LIMIT 4", new String[]{uid})) {
            while (cursor.moveToNext()) {
                JSONArray earned = new JSONArray();
                try (Cursor unlocked = getReadableDatabase().rawQuery("SELECT id,at FROM earned WHERE uid=? AND title=? AND dirty=1 ORDER BY id LIMIT 1000", new String[]{uid, cursor.getString(0)})) {
                    while (unlocked.moveToNext()) earned.put(new JSONObject().put("id", unlocked.getLong(0)).put("at", unlocked.getLong(1)));
                }
                JSONObject game = new JSONObject().put("titleId", cursor.getString(0)).put("name", cursor.getString(1)).put("lastPlayed", cursor.getLong(2)).put("unlocked", earned);
                // Send only the hash when the server already acknowledged this exact catalog
                if (cursor.getString(4).equals(cursor.getString(5)) && !cursor.getString(6).isEmpty()) game.put("catalogHash", cursor.getString(6));
                else game.put("catalog", new JSONArray(cursor.getString(3)));
                // Keep the request body under 400 KiB, but always send at least one game
                if (games.length() > 0 && games.toString().getBytes(StandardCharsets.UTF_8).length + game.toString().getBytes(StandardCharsets.UTF_8).length > 409600) break;
                // Example: a batch of 400000 bytes plus a 10000-byte game exceeds 409600, so the
                // loop stops and the remaining games wait for a later call.
                games.put(game);
                ((HashMap) result.root).put(cursor.getString(0), cursor.getLong(7));
                ((HashMap) result.items).put(cursor.getString(0), cursor.getString(4));
            }
        }
        // When nothing is dirty, store is empty.
        return result;
    }

    /**
     * Every check runs before the transaction opens: the ok flag, a matching uid, a cursor that
     * does not go down, and one valid acknowledgement per sent title. A failure throws IOException
     * without touching games or earned.
     */
    public void applySyncResponse(String uid, GameLibrary snapshot, JSONObject response) throws IOException, JSONException {
        if (!response.getBoolean("ok") || !uid.equals(response.getString("uid"))) throw new IOException("Player response identity mismatch");
        long previousCursor = getAccountJson(uid).getLong("cursor"), newCursor = response.getLong("cursor");
        if (newCursor < previousCursor) throw new IOException("Player cursor regressed");
        JSONArray accepted = response.getJSONArray("accepted"), events = response.getJSONArray("events"), games = (JSONArray) snapshot.store;
        // Together with the membership and duplicate checks below, this means every sent title has
        // exactly one acknowledgement.
        if (accepted.length() != games.length()) throw new IOException("Missing player acknowledgement");
        HashMap<String, String> acknowledgements = new HashMap<>();
        for (int i = 0; i < accepted.length(); ++i) {
            JSONObject done = accepted.getJSONObject(i);
            String title = done.getString("titleId"), hash = done.getString("catalogHash");
            if (!((HashMap) snapshot.root).containsKey(title) || !hash.matches("[0-9a-f]{64}") || acknowledgements.put(title, hash) != null) throw new IOException("Invalid player acknowledgement");
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < games.length(); ++i) {
                JSONObject game = games.getJSONObject(i);
                String title = game.getString("titleId"); Object hash = ((HashMap) snapshot.items).get(title);
                String remote = acknowledgements.get(title);
                // If a scan bumped generation after loadDirtyGames, the generation check matches
                // nothing and the game stays dirty with its newer catalog. Otherwise sent stores
                // the hash that was sent, and remote the server's hash, which later lets
                // loadDirtyGames send only the hash.
                db.execSQL("UPDATE games SET dirty=0,sent=?,remote=? WHERE uid=? AND title=? AND generation=?", new Object[]{hash, remote, uid, title, ((HashMap) snapshot.root).get(title)});
                JSONArray unlocked = game.getJSONArray("unlocked");
                // Clears only the unlock ids that were actually sent; other dirty rows stay
                // pending.
                for (int j = 0; j < unlocked.length(); ++j) db.execSQL("UPDATE earned SET dirty=0 WHERE uid=? AND title=? AND id=?", new Object[]{uid, title, unlocked.getJSONObject(j).getLong("id")});
            }
            // Server events are merged without marking anything dirty. A game event may insert a
            // row with no catalog and an empty hash, or raise played and bump generation. An
            // achievement event keeps the local unlock time of an existing row but takes the
            // server's points and name.
            for (int i = 0; i < events.length(); ++i) {
                JSONObject event = events.getJSONObject(i); String title = event.getString("titleId");
                if (event.getString("kind").equals("game")) {
                    db.execSQL("INSERT OR IGNORE INTO games(uid,title,name,played) VALUES(?,?,?,?)", new Object[]{uid, title, event.getString("name"), event.getLong("lastPlayed")});
                    db.execSQL("UPDATE games SET played=?,generation=generation+1 WHERE uid=? AND title=? AND played<?",
                            new Object[]{event.getLong("lastPlayed"), uid, title, event.getLong("lastPlayed")});
                }
                else if (event.getString("kind").equals("achievement"))
                {
                    db.execSQL("INSERT OR IGNORE INTO earned(uid,title,id,points,name,at) VALUES(?,?,?,?,?,?)", new Object[]{uid, title, event.getLong("id"), event.getInt("points"), event.getString("name"), event.getLong("at")});
                    db.execSQL("UPDATE earned SET points=?,name=?,dirty=0 WHERE uid=? AND title=? AND id=?",
                            new Object[]{event.getInt("points"), event.getString("name"), uid, title, event.getLong("id")});
                } else throw new IOException("Unknown player event");
            }
            // The new cursor and the cleared error are stored only together with the rest of the
            // transaction.
            db.execSQL("UPDATE accounts SET name=?,avatar=?,cursor=?,error=0 WHERE uid=?", new Object[]{response.getString("username"), response.getString("avatar"), newCursor, uid});
            db.setTransactionSuccessful();
        } finally { db.endTransaction(); }
    }
}
