/*
 * Does background and UI work for the compatibility report and driver screens, chosen by kind.
 * Kind 0 turns a flat array of key/value strings into a checkpoint of game, driver, settings,
 * patches and resolution, and appends it to the CompatibilityRecorder's report as a new segment
 * within size limits. Kind 1 reads report summaries and one history page from
 * CompatibilityReportDatabase and hands them to the UI thread through CompatibilityListUpdater.
 * Any other kind, which the DriversActivity constructor always uses, rebuilds the driver list with
 * navigation buttons from a SelectionState.
 */
package jp.pridanex.emulator;

import android.text.format.Formatter;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DriverTask implements Runnable {
    public final Object target;
    public final Object data;
    public final int arg1;
    public final int arg2;
    /**
     * 0 selects the checkpoint, 1 the report list, and any other value the driver list; the second
     * constructor fixes it at 2.
     */
    public final int kind;

    public DriverTask(Object target, Serializable data, int arg1, int arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public DriverTask(DriversActivity target, int arg1, int arg2, SelectionState data) {
        this.kind = 2;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.data = data;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                CompatibilityRecorder owner = (CompatibilityRecorder) target;
                String[] pairs = (String[]) data;
                int width = arg1;
                int height = arg2;

                try {
                    JSONObject game = owner.session.getJSONObject("game");
                    JSONObject settings = new JSONObject();
                    JSONObject gpu = new JSONObject();
                    JSONObject hardware = owner.session.getJSONObject("hardware");
                    JSONArray patches = new JSONArray();
                    // Keys and values alternate; the i + 1 bound skips a trailing key with no
                    // value, so ["title", "Foo", "gpu"] records only the title.
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        String key = pairs[i];
                        String value = pairs[i + 1];
                        // Game identifiers are kept only when they are non-empty and not
                        // "00000000"; the title may keep 200 characters, the others 64.
                        if (Arrays.asList("title", "titleId", "mediaId", "executableHash",
                                          "titleUpdate").contains(key) &&
                            !value.isEmpty() && !value.equals("00000000")) {
                            game.put(key, ArchiveUtils.sanitizeAndTruncate(
                                    key.equals("title") ? 200 : 64, value));
                        } else if (key.equals("gpu")) {
                            // The GPU name goes into the report's hardware object, not into the
                            // driver's gpu object.
                            hardware.put("gpu", ArchiveUtils.sanitizeAndTruncate(160, value));
                        } else if (key.equals("driverMode")) {
                            gpu.put("mode", value);
                        } else if (key.equals("driverNameRaw") || key.equals("driverName")) {
                            gpu.put("nameRaw", value);
                        } else if (key.equals("driverInfo")) {
                            gpu.put("info", value);
                        } else if ((key.equals("vendorId") || key.equals("driverId") ||
                                    key.equals("versionRaw"))) {
                            // These identifiers are stored as numbers only within 0 to 0xFFFFFFFF;
                            // "-1" and unparsable text are dropped silently.
                            try {
                                long n = Long.parseLong(value);
                                if (n >= 0 && n <= 0xFFFFFFFFL) gpu.put(key, n);
                            } catch (NumberFormatException ignored) {
                            }
                        } else if (key.equals("patch")) {
                            patches.put(ArchiveUtils.sanitizeAndTruncate(240, value));
                        } else if (key.startsWith("cvar:")) {
                            // Cutting 5 characters strips the "cvar:" prefix, so "cvar:vsync" is
                            // stored under "vsync".
                            String cvar = key.substring(5);
                            // Leave out settings whose names suggest private data.
                            if (cvar.matches("(?i).*(secret|password|token|key|path|root|" +
                                              "directory|folder|uri|url|gamertag|username).*"))
                                continue;
                            try {
                                // Wrapping the value in brackets lets JSONArray parse a bare
                                // literal, so "true" becomes Boolean true and "2" becomes a number
                                // rather than a string; a value that fails to parse is skipped.
                                JSONArray parsed = new JSONArray("[" + value + "]");
                                Object parsedValue = parsed.get(0);
                                // Non-string values are kept as parsed; strings are kept only up
                                // to 128 characters and without slash, backslash, @ or control
                                // characters, so "C:/games" is dropped.
                                if (!(parsedValue instanceof String) ||
                                    ((String) parsedValue).length() <= 128 &&
                                    !((String) parsedValue)
                                            .matches("(?s).*[\\/\\\\@\\p{Cntrl}].*"))
                                    settings.put(cvar, parsedValue);
                            } catch (JSONException ignore) {
                            }
                        }
                    }
                    JSONObject driver = SettingsTransfer.buildDriverObject(gpu, owner.identity,
                                                                           owner.packageInfo,
                                                                           owner.hasDriver,
                                                                           owner.layers);
                    // Driver settings are merged only for a custom driver, and after the cvars, so
                    // a key in driverSettings replaces a cvar of the same name.
                    if (!owner.identity.isEmpty())
                        for (final Iterator<String> i = owner.driverSettings.keys(); i.hasNext();) {
                            String k = i.next();
                            settings.put(k, owner.driverSettings.get(k));
                        }
                    JSONObject checkpointObject =
                            new JSONObject()
                                    .put("game", new JSONObject(game.toString()))
                                    .put("app", owner.session.getJSONObject("app"))
                                    .put("driver", driver)
                                    .put("settings", settings)
                                    .put("patches", patches)
                                    .put("resolution",
                                         new JSONObject()
                                                 .put("width", width > 0 ? width : JSONObject.NULL)
                                                 .put("height", height > 0 ? height :
                                                                                   JSONObject.NULL));
                    String checkpoint = checkpointObject.toString();
                    // An identical checkpoint string adds nothing, so repeated calls with the same
                    // pairs leave the report unchanged.
                    if (!owner.lastCheckpoint.equals(checkpoint)) {
                        // Stop collecting once the report reaches its segment or size limit.
                        boolean limited =
                                owner.session.getJSONArray("segments").length() >= 128 ||
                                owner.session.toString().getBytes(StandardCharsets.UTF_8).length +
                                checkpoint.getBytes(StandardCharsets.UTF_8).length > 256 * 1024;
                        if (limited) {
                            // Once limited, the state is persisted, the report is flagged and
                            // written through store, and no segment is added; lastCheckpoint is
                            // not updated, so a later differing checkpoint takes this path again.
                            owner.finishSession(false);
                            owner.session.put("collectionLimited", true);
                            owner.collectionLimited = true;
                            owner.database.updateActiveReport(owner.session, false);
                        } else {
                            // If frames were counted in the current segment, it is persisted and
                            // kept; if none were, it is removed and the new checkpoint takes its
                            // place, so empty segments do not pile up.
                            if (owner.frameStats.frames > 0) {
                                owner.finishSession(false);
                                owner.segment = owner.appendSegment(checkpointObject);
                            } else {
                                JSONArray segments = owner.session.getJSONArray("segments");
                                segments.remove(segments.length() - 1);
                                owner.segment = owner.appendSegment(checkpointObject);
                            }
                            // The new lastCheckpoint and a fresh FrameStats start the new segment
                            // before a final persist.
                            owner.lastCheckpoint = checkpoint;
                            owner.frameStats = new FrameStats();
                            owner.finishSession(false);
                        }
                    }
                } catch (Exception ignored) {
                    Log.w("CompatibilityReports", "Metadata checkpoint unavailable");
                }
                break;
            case 1:
                int requestId = arg2;
                int pageIndex = arg1;
                CompatibilityActivity activity = (CompatibilityActivity) target;
                try (CompatibilityReportDatabase database =
                             new CompatibilityReportDatabase(activity)) {
                    ArrayList<CompatibilityPage> pages = database.getCompatibilityPages();
                    CompatibilityPage selected = null;
                    for (CompatibilityPage page : pages) {
                        // The last summary with a matching key wins; when data is null nothing
                        // matches.
                        if (page.key.equals((String) data))
                            selected = page;
                    }
                    // Pages hold 30 items and the index is clamped to the last page: itemCount 65
                    // gives (65 - 1) / 30 = 2, so a request for page 5 loads page 2; with no match
                    // the page is 0.
                    int target = selected == null ? 0 : Math.min(pageIndex,
                                                                 Math.max(0, (selected.reportCount - 1) /
                                                                                     30));
                    JSONArray detail =
                            data == null ? new JSONArray() : database.queryHistory(target, (String)
                                                                                                   data);
                    boolean auto = database.isEnabled();
                    // Views are touched only through runOnUiThread; the request id travels with
                    // the result.
                    activity.runOnUiThread(new CompatibilityListUpdater(activity, requestId, pages,
                                                                        selected, target, auto, (
                            String) data, detail));
                } catch (Exception ignored) {
                    // Any failure, including opening the database, posts CompatibilityTaskRunnable
                    // with the request id and 1 instead.
                    activity.runOnUiThread(new CompatibilityTaskRunnable(activity, requestId, 1));
                }
                break;
            default:
                DriversActivity activity2 = (DriversActivity) target;
                // The state key joins repository and page index, for example
                // "drivers:repository:0:2".
                activity2.navigationView.setCurrentTag(
                        "drivers:repository:" + activity2.repositoryIndex + ":" + activity2.pageIndex);
                // Existing rows are removed before rebuilding, so repeated runs don't stack rows.
                activity2.driverListLayout.removeAllViews();
                activity2.statusText.setText(
                        RecommendedSettingsManager.driverRepos[arg1][0] + " \u00b7 " +
                        arg2);
                SelectionState result = (SelectionState) data;
                // For dirty results a second line says the scan is incomplete when scanning is
                // set, and otherwise that cached results are shown.
                if (result.dirty)
                    activity2.statusText.append(
                            "\n" +
                            activity2.getString(result.scanning ? R.string.error_drivers_incomplete
                                                                : R.string.cached_results));
                ViewGroup actions = SettingsTransfer.createRow(activity2);
                Button refresh = SettingsTransfer.createButton(activity2, "\u27F3", false);
                refresh.setContentDescription(activity2.getString(R.string.refresh));
                refresh.setOnClickListener(new DriversClickListener(activity2, 0));
                // Each button has width 0, weight 1 and a height of 48 dp, so the row splits
                // evenly among however many buttons are added.
                actions.addView(refresh,
                                new LinearLayout.LayoutParams(
                                        0, SettingsTransfer.dpToPx(activity2, 48), 1));
                // Page 1 and below get no previous button.
                if (activity2.pageIndex > 1) {
                    Button previous = SettingsTransfer.createButton(activity2, "\u2190", false);
                    previous.setContentDescription(activity2.getString(R.string.previous_page));
                    previous.setOnClickListener(new DriversClickListener(activity2, 1));
                    actions.addView(previous,
                                    new LinearLayout.LayoutParams(
                                            0, SettingsTransfer.dpToPx(activity2, 48), 1));
                }
                // A next button is added only when result.cancelled is set.
                if (result.cancelled) {
                    Button current = SettingsTransfer.createButton(activity2, "\u2192", false);
                    current.setContentDescription(activity2.getString(R.string.next_page));
                    current.setOnClickListener(new DriversClickListener(activity2, 3));
                    actions.addView(current,
                                    new LinearLayout.LayoutParams(
                                            0, SettingsTransfer.dpToPx(activity2, 48), 1));
                }
                activity2.driverListLayout.addView(actions,
                                                   SettingsTransfer.createLayoutParams(
                                                           activity2, 48, 8));
                ArrayList<SourceRecord> drivers = result.items;
                // An empty list shows a message row instead of buttons.
                if (drivers.isEmpty())
                    activity2.driverListLayout.addView(
                            SettingsTransfer.createLabel(
                                    activity2, activity2.getString(R.string.no_drivers), 15,
                                    -4669252, false));
                for (final SourceRecord driver : drivers) {
                    // Each row shows the path on its first line and the name with the formatted
                    // size on its second; clicks go to ClickDispatcher kind 1 with that
                    // ReleaseAsset.
                    Button button = SettingsTransfer.createButton(activity2, driver.path + "\n" +
                                                                             driver.name + " \u00b7 " +
                                                                             Formatter.formatFileSize(
                                                                                     activity2,
                                                                                     driver.size),
                                                                  false);
                    button.setTextSize(15);
                    SettingsTransfer.setStyleTag(button, "driver");
                    button.setOnClickListener(new ClickDispatcher(1, activity2, driver));
                    activity2.driverListLayout.addView(button,
                                                       SettingsTransfer.createLayoutParams(activity2,
                                                                                       ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                       8));
                }
                break;
        }
    }
}
