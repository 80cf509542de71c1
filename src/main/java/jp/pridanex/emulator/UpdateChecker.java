/*
 * Finds the newest release in an update feed that this build is allowed to install. checkForUpdate
 * starts at most one background check on a shared single-thread executor. While a check runs, each
 * call replaces the listener, so the latest callback gets the result. readCachedFeed reparses the
 * stored body and pairs it with its check time. parseReleases accepts a bare array, a
 * schema-tagged object with a releases list or public/prerelease slots, or one release object. It
 * filters entries by draft, prerelease, source-version range, rollout cohort and version, keeping
 * the highest.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UpdateChecker implements AutoCloseable {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean checkRunning;
    public EventCallback listener;
    public volatile boolean closed;

    public UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when nothing is cached or the stored body no longer parses. checked_at_v2
     * defaults to 0 when absent.
     */
    public result.TimedResult readCachedFeed() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("x360_update_cache", 0);
        String body = sharedPreferences.getString("feed_body", "");
        if (body.isEmpty()) {
            return null;
        }
        try {
            ReleaseInfo release = parseReleases(body);

            long checkedAt = sharedPreferences.getLong("checked_at_v2", 0L);
            ReleaseInfo version = release;
            return new result.TimedResult(version, checkedAt, null);
        } catch (Exception ignored) {
            return null;
        }
    }

    public synchronized void checkForUpdate(boolean force, EventCallback callback) {
        if (closed) {
            return;
        }
        // The listener is set before the running check, so a call made during a check moves its
        // result to the new callback.
        listener = callback;
        if (checkRunning) {
            return;
        }
        checkRunning = true;
        // The task holds only a weak reference to this checker, so a pending check does not keep
        // it alive.
        WeakReference<UpdateChecker> reference = new WeakReference<>(this);
        executor.execute(new RatingClickListener(this, force, reference, 5));
    }

    @Override
    public synchronized void close() {
        // Clearing the listener means a check that finishes after close has no callback to deliver
        // to.
        closed = true;
        listener = null;
    }

    public ReleaseInfo parseReleases(String raw) throws JSONException {
        boolean includePrereleases = context.getApplicationContext()
            .getSharedPreferences("x360_update_preferences", 0)
            .getBoolean("include_prereleases", false);

        SharedPreferences prefs = context.getApplicationContext()
            .getSharedPreferences("x360_update_cache", 0);
        // Persistent rollout cohort in [0, 100), created on first use
        int rolloutBucket;
        // The read-create-commit sequence holds one class lock, so two threads cannot store
        // different buckets. commit() is synchronous, and a failed write throws instead of using
        // an unsaved bucket.
        synchronized (DialogUtils.class) {
            rolloutBucket = prefs.getInt("rollout_bucket_v1", -1);
            if (rolloutBucket < 0 || rolloutBucket >= 100) {
                rolloutBucket = new SecureRandom().nextInt(100);
                if (!prefs.edit().putInt("rollout_bucket_v1", rolloutBucket).commit()) {
                    throw new IllegalStateException("Update cohort persistence failed");
                }
            }
        }

        // Bodies over 524288 characters are rejected before parsing.
        if (raw.length() > 512 * 1024 || rolloutBucket < 0 || rolloutBucket >= 100) {
            throw EmulatorUtils.invalidManifestError();
        }

        JSONTokener tokener = new JSONTokener(raw);
        Object root = tokener.nextValue();
        // After the first JSON value only whitespace may remain. For example, "[] x" is rejected.
        if (tokener.nextClean() != 0) {
            throw EmulatorUtils.invalidManifestError();
        }

        JSONArray releases;
        if (root instanceof JSONArray array) {
            releases = array;
        } else {
            if (!(root instanceof JSONObject obj)) {
                throw EmulatorUtils.invalidManifestError();
            }
            // An object root is rejected when optLongInRange for "schema" with bounds 1 and 2
            // returns below 1.
            if (EmulatorUtils.optLongInRange(obj, "schema", 1L, 2L) < 1L) {
                throw EmulatorUtils.invalidManifestError();
            }
            if (obj.has("releases")) {
                releases = obj.getJSONArray("releases");
            } else if (obj.has("public") || obj.has("prerelease")) {
                releases = new JSONArray();
                if (obj.optJSONObject("public") != null) {
                    releases.put(obj.getJSONObject("public"));
                }
                if (obj.optJSONObject("prerelease") != null) {
                    releases.put(obj.getJSONObject("prerelease"));
                }
            } else {
                // An object with neither a releases list nor public/prerelease slots is treated as
                // one release.
                releases = new JSONArray().put(obj);
            }
        }

        if (releases.length() > 256) {
            throw EmulatorUtils.invalidManifestError();
        }

        ReleaseInfo newestCandidate = null;
        for (int i = 0; i < releases.length(); i++) {
            JSONObject candidateObj = releases.optJSONObject(i);
            // A non-object entry rejects the whole manifest. A malformed or draft object only
            // skips that entry.
            if (candidateObj == null) {
                throw EmulatorUtils.invalidManifestError();
            }
            ReleaseInfo candidate;
            String versionName;
            long versionCode;
            try {
                if (EmulatorUtils.optBooleanStrict("draft", candidateObj)) {
                    continue;
                }
                candidate = new ReleaseInfo(candidateObj, 60611658L);
                versionName = candidate.version;
                versionCode = candidate.versionCode;
            } catch (IllegalArgumentException | JSONException ignored) {
                continue;
            }

            if (candidate.prerelease && !includePrereleases) continue;

            // 60611658 is the code this build compares against. It must be at least
            // minSourceVersionCode, and at most maxSourceVersionCode when that is positive.
            if (60611658L < candidate.minSourceVersionCode) continue;

            if (candidate.maxSourceVersionCode > 0
               ? 60611658L > candidate.maxSourceVersionCode : false) continue;

            boolean newer;
            // A positive versionCode is compared as a number. Otherwise both version strings are
            // parsed, and an unparseable one never counts as newer.
            if (versionCode > 0) {
                newer = versionCode > 60611658L;
            } else {
                AppVersion newVer = AppVersion.parse(versionName);
                AppVersion currentVer = AppVersion.parse("0.6.6+1c45825e5.11658");
                newer = newVer != null && currentVer != null && newVer.compareVersions(currentVer) > 0;
            }

            // Rollout example: bucket 37 passes a rolloutPercentage of 50 but not 30, unless the
            // release is mandatory or bypassRollout is set.
            if (!newer
                || !candidate.mandatory && !candidate.bypassRollout && rolloutBucket >= candidate.rolloutPercentage) {
                continue;
            }

            if (newestCandidate != null) {
                boolean candidateIsNewer;
                long currentBestCode;
                // Codes are compared only when both candidates have positive codes. Otherwise the
                // version strings are parsed, and equal versions keep the earlier entry.
                if (versionCode > 0 && (currentBestCode = newestCandidate.versionCode) > 0) {
                    candidateIsNewer = versionCode > currentBestCode;
                } else {
                    String currentBestVersion = newestCandidate.version;
                    AppVersion newVer2 = AppVersion.parse(versionName);
                    AppVersion currentVer2 = AppVersion.parse(currentBestVersion);
                    candidateIsNewer = newVer2 != null && currentVer2 != null && newVer2.compareVersions(currentVer2) > 0;
                }
                if (!candidateIsNewer) continue;
            }

            newestCandidate = candidate;
        }
        return newestCandidate;
    }
}
