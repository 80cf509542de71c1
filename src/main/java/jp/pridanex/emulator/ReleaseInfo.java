/*
 * One release of the app from the update manifest (or the ready.json of a finished download):
 * version string and code, the APK's HTTPS address, size and SHA-256, the release flags (draft,
 * prerelease, beta, mandatory, automatic update), its rollout share and the range of installed
 * versions it may replace, release notes, channel, build id and release page. Built against the
 * installed version code, which decides whether the release can still be installed and whether
 * the installed version is blocked. Malformed values throw JSONException or
 * IllegalArgumentException; toJson gives back the object it was read from.
 */
package jp.pridanex.emulator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReleaseInfo {
    public final JSONObject json;
    public final long installedVersionCode;
    public final String version;
    public final String versionName;
    public final long versionCode;
    public final String apkUrl;
    public final long apkSize;
    public final String sha256;
    public final boolean draft;
    public final boolean prerelease;
    public final boolean beta;
    public final boolean mandatory;
    public final boolean bypassRollout;
    public final boolean autoUpdate;
    public final long rolloutPercentage;
    public final long minSourceVersionCode;
    public final long maxSourceVersionCode;
    /** The installed version is below the release's minimum supported version and must update. */
    public final boolean currentVersionBlocked;
    public final String notes;
    public final String channel;
    public final String buildId;
    public final String pageUrl;

    public ReleaseInfo(JSONObject json, long installedVersionCode) throws JSONException {
        this.json = json;
        this.installedVersionCode = installedVersionCode;
        version = json.getString("version").trim();
        if (version.isEmpty() || version.length() > 64) throw EmulatorUtils.invalidManifestError();
        versionName = json.optString("versionName", version);
        versionCode = EmulatorUtils.optLongInRange(json, "versionCode", 0L, Long.MAX_VALUE);
        apkUrl = json.optString("apkUrl", "");
        // At most 1 GiB.
        apkSize = EmulatorUtils.optLongInRange(json, "apkSize", 0L, 1L << 30);
        sha256 = json.optString("sha256", "").toLowerCase(java.util.Locale.ROOT);
        draft = EmulatorUtils.optBooleanStrict("draft", json);
        prerelease = EmulatorUtils.optBooleanStrict("prerelease", json);
        beta = EmulatorUtils.optBooleanStrict("beta", json);
        mandatory = EmulatorUtils.optBooleanStrict("mandatory", json);
        bypassRollout = EmulatorUtils.optBooleanStrict("bypassRollout", json);
        autoUpdate = EmulatorUtils.optBooleanStrict("autoUpdate", json);
        rolloutPercentage = EmulatorUtils.optLongInRange(json, "rolloutPercentage", 100L, 100L);
        minSourceVersionCode = EmulatorUtils.optLongInRange(json, "minSourceVersionCode", 0L, Long.MAX_VALUE);
        maxSourceVersionCode = EmulatorUtils.optLongInRange(json, "maxSourceVersionCode", 0L, Long.MAX_VALUE);
        long minimumSupported = EmulatorUtils.optLongInRange(json, "minimumSupportedVersionCode", 0L, Long.MAX_VALUE);
        currentVersionBlocked = installedVersionCode > 0 && installedVersionCode < minimumSupported;
        notes = ArchiveUtils.sanitizeAndTruncate(8192, json.optString("notes", ""));
        channel = json.optString("channel", prerelease ? "prerelease" : "stable");
        buildId = json.optString("buildId", "");
        pageUrl = json.optString("pageUrl", "");
    }

    /** The APK can be fetched and checked: a trusted HTTPS address, a size and a SHA-256. */
    public final boolean isDownloadable() {
        return AppUpdater.isTrustedUrl(apkUrl) && apkSize > 0 && sha256.matches("[0-9a-f]{64}");
    }

    /** Downloadable, and newer than the installed app. */
    public final boolean isInstallable() {
        return isDownloadable() && versionCode > installedVersionCode;
    }

    /**
     * Whether a cached release may be offered on its own: a mandatory release, or one the
     * installed version is blocked by, always; otherwise not when the user ignored this version
     * or asked to be reminded later and that day has not passed.
     */
    public static boolean shouldShowUpdate(android.content.Context context, ReleaseInfo info) {
        if (info == null) return false;
        if (info.mandatory || info.currentVersionBlocked) return true;
        android.content.SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("x360_update_preferences", 0);
        if (info.version.equals(prefs.getString("ignored_version", null))
                && info.versionCode == prefs.getLong("ignored_version_code", -1L)) return false;
        return !(info.version.equals(prefs.getString("remind_version", null))
                && info.versionCode == prefs.getLong("remind_version_code", -1L)
                && System.currentTimeMillis() < prefs.getLong("remind_after", 0L));
    }

    public final JSONObject toJson() {
        return json;
    }
}
