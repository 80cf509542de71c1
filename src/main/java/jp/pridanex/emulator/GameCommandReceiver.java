/*
 * Answers automation broadcasts by dispatching on the "operation" extra and returning a JSON
 * reply. The operations read or change per-title emulator settings, graphics driver packages and
 * their options, and temperature sensor selections. onReceive hands each broadcast to
 * GameSettings.executor through goAsync and calls handleOperation there. It stores either the
 * reply JSON with RESULT_OK or the failure text with code 0 as the broadcast result.
 * handleOperation checks temperature operations first, then "library", then requires an
 * eight-digit hex title_id for everything else.
 */
package jp.pridanex.emulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.util.List;

import jp.pridanex.emulator.DriverInfo;

public final class GameCommandReceiver extends BroadcastReceiver {
    /**
     * Serializes one library entry, asking driverStore for both the stored driver selection and
     * the effective driver. Title IDs are zero-padded uppercase hex, so titleId 255 becomes
     * "000000FF", and an empty effective driver is reported as "system".
     */
    public static org.json.JSONObject buildGameJson(GameEntry entry, DriverStore driverStore) throws org.json.JSONException {
        String driver = driverStore.resolveGameDriver(entry.titleId);
        return new org.json.JSONObject()
            .put("id", entry.uuid)
            .put("name", entry.name)
            .put("path", entry.path)
            .put("title_id", String.format(java.util.Locale.ROOT, "%08X", entry.titleId))
            .put("version", entry.version)
            .put("disc", entry.discNumber)
            .put("disc_count", entry.discTotal)
            .put("preferred", entry.hidden)
            .put("driver_selection", driverStore.getGameDriverSetting(entry.titleId))
            .put("effective_driver", driver.isEmpty() ? "system" : driver);
    }

    /**
     * Maps a settings row to JSON by position: name and category from indices 0 and 1, then type,
     * value and inherited value from indices 3 to 5. override is true only when index 6 is exactly
     * the string "true".
     */
    public static org.json.JSONObject buildOptionJson(String[] entry) throws org.json.JSONException {
        return new org.json.JSONObject()
            .put("name", entry[0])
            .put("category", entry[1])
            .put("type", entry[3])
            .put("value", entry[4])
            .put("inherited", entry[5])
            .put("override", entry[6].equals("true"));
    }

    /**
     * Runs on the executor thread that onReceive hands it to. Once a branch matches, it returns
     * its reply or throws; it never falls through to the next branch.
     */
    public static org.json.JSONObject handleOperation(Context context, Intent intent) {
        try {
            String operation = intent.getStringExtra("operation");
            // Temperature operations need no title_id. Component names map to indices cpu 0, gpu 1
            // and ram 2, which select both the sensor list in driverStore.primary and the slot
            // passed to withTemperatureLock.
            if (operation != null && operation.startsWith("temperature-")) {
                String operation2 = intent.getStringExtra("operation");
                String component = intent.getStringExtra("component");
                int component2 = "cpu".equals(component) ? 0 : "gpu".equals(component) ? 1 : "ram".equals(component) ? 2 : -1;
                if (component2 < 0) {
                    throw new IllegalArgumentException("component must be cpu, gpu or ram");
                }
                SettingsStorage storage = new SettingsStorage(context, 3);
                // This DriverStore reads the thermal and hwmon sysfs trees, and its primary list
                // holds one sensor-group list per component index.
                DriverStore driverStore = new DriverStore(new File("/sys/class/thermal"), new File("/sys/class/hwmon"));
                if ("temperature-set".equals(operation2)) {
                    String stringExtra = intent.getStringExtra("value");
                    // "auto" is stored as the empty string, which is also why an empty stored
                    // selection is reported back as "auto" below.
                    if ("auto".equals(stringExtra)) {
                        stringExtra = "";
                    }
                    // A value is accepted if it is empty, "maximum", "android" for cpu or gpu only
                    // (index below 2), or the label of a sensor group not marked multiple. For
                    // example, "android" on ram passes only if some ram group has that label and
                    // is not ambiguous.
                    boolean zContentEquals = stringExtra != null
                        && (stringExtra.isEmpty()
                            || stringExtra.equals("maximum")
                            || (component2 < 2 && stringExtra.equals("android")));
                    for (SafEntryGroup safEntryGroup :
                            (List<SafEntryGroup>) ((java.util.ArrayList) driverStore.first).get(component2)) {
                        if (safEntryGroup.label.equals(stringExtra) && !safEntryGroup.multiple) {
                            zContentEquals = true;
                        }
                    }
                    // A null value fails here, because it passes none of the checks and equals no
                    // label.
                    if (!zContentEquals) {
                        throw new IllegalArgumentException("Unknown or ambiguous temperature sensor identity");
                    }
                    // Passing the identity check is not enough: the value must also pass
                    // SettingsStorage.isValidTemperatureSource, or a UiIoException is thrown.
                    if (!SettingsStorage.isValidTemperatureSource(stringExtra)) {
                        throw new UiIoException(R.string.invalid_kiosk_temperature);
                    }
                    storage.withTemperatureLock(component2, new SessionCallbacks(stringExtra));
                } else if ("temperature-reset".equals(operation2)) {
                    storage.withTemperatureLock(component2, new NoticeCatalogLoader(13));
                } else if (!"temperature-get".equals(operation2) && !"temperature-list".equals(operation2)) {
                    throw new IllegalArgumentException("Unknown temperature operation");
                }
                // Every accepted temperature operation, get and list included, ends by reading the
                // stored selection back under the component's lock, after any set or reset has
                // completed. restart_required is always true, and sample_started_ms records the
                // elapsed-realtime clock at reply time.
                String str = (String) storage.withTemperatureLock(component2, new Callback(12));
                org.json.JSONObject jSONObjectPut = new org.json.JSONObject()
                    .put("component", component)
                    .put("selection", str.isEmpty() ? "auto" : str)
                    .put("restart_required", true)
                    .put("sample_started_ms", SystemClock.elapsedRealtime());
                // Only list adds per-sensor detail: each group's label, path and kind plus a fresh
                // reading. Non-finite temperatures such as NaN, and missing paths, are sent as
                // JSON null.
                if ("temperature-list".equals(operation2)) {
                    org.json.JSONArray jSONArray = new org.json.JSONArray();
                    for (SafEntryGroup safEntryGroup2 :
                            (List<SafEntryGroup>) ((java.util.ArrayList) driverStore.first).get(component2)) {
                        SensorReading sensorReadingSelectSensorReading =
                            driverStore.readSensor(component2, safEntryGroup2.label);
                        jSONArray.put(
                            new org.json.JSONObject()
                                .put("id", safEntryGroup2.label)
                                .put("name", safEntryGroup2.path)
                                .put("source", safEntryGroup2.kind)
                                .put("ambiguous", safEntryGroup2.multiple)
                                .put(
                                    "value_c",
                                    Double.isFinite(sensorReadingSelectSensorReading.value)
                                        ? sensorReadingSelectSensorReading.value
                                        : org.json.JSONObject.NULL)
                                .put(
                                    "path",
                                    sensorReadingSelectSensorReading.filePath == null
                                        ? org.json.JSONObject.NULL
                                        : sensorReadingSelectSensorReading.filePath));
                    }
                    jSONObjectPut.put("sensors", jSONArray);
                }
                return jSONObjectPut;
            }
            // "library" also needs no title_id. games lists every entry in gameLibrary.items and
            // releases lists the result of dedupeGames. Both use one DriverStore, and an empty
            // global driver is reported as "system".
            if ("library".equals(operation)) {
                GameLibrary gameLibrary = new GameLibrary(context, 3);
                DriverStore driverStore2 = new DriverStore(context);
                org.json.JSONArray jSONArray2 = new org.json.JSONArray();
                org.json.JSONArray jSONArray3 = new org.json.JSONArray();
                for (GameEntry gameEntry : (java.util.ArrayList<GameEntry>) gameLibrary.items) {
                    jSONArray2.put(buildGameJson(gameEntry, driverStore2));
                }
                java.util.Iterator it = ((java.util.ArrayList<GameEntry>) gameLibrary.dedupeGames()).iterator();
                while (it.hasNext()) {
                    jSONArray3.put(buildGameJson((GameEntry) it.next(), driverStore2));
                }
                return new org.json.JSONObject()
                    .put("games", jSONArray2)
                    .put("releases", jSONArray3)
                    .put("global_driver", !driverStore2.getSelectedDriver().isEmpty() ? driverStore2.getSelectedDriver() : "system");
            }
            // All remaining operations are per title. The regex requires exactly eight hex digits,
            // so "1234567" or "0x123456" is rejected before parsing.
            String stringExtra2 = intent.getStringExtra("title_id");
            if (stringExtra2 == null || !stringExtra2.matches("[0-9a-fA-F]{8}")) {
                throw new IllegalArgumentException("title_id must be 8 hexadecimal digits; 00000000 selects global settings");
            }
            // Parsing as a long and then narrowing keeps values above 0x7FFFFFFF legal. "FFFFFFFF"
            // parses to 4294967295 and becomes -1 as an int, the same 32 bits that %08X in
            // buildGameJson prints back.
            int iLongValue = (int) Long.parseLong(stringExtra2, 16);
            org.json.JSONObject jSONObjectPut2 = new org.json.JSONObject().put("title_id", stringExtra2.toUpperCase(java.util.Locale.ROOT));
            // The patch operations skip this whole block and end at the SecurityException below.
            if (!"patches".equals(operation) && !"patch-set".equals(operation)) {
                DriverStore driverStore3 = new DriverStore(context);
                if ("driver-import".equals(operation)) {
                    String stringExtra3 = intent.getStringExtra("value");
                    // The name may only use letters, digits, underscore, dot and hyphen, and must
                    // end in .zip or .so, so no path separator can appear. resolveSafeChild then
                    // resolves it under automation/import in the app's external files directory.
                    if (stringExtra3 == null || !stringExtra3.matches("[A-Za-z0-9_.-]+\\.(zip|so)")) {
                        throw new IllegalArgumentException("Use a ZIP/SO filename in the app automation/import directory");
                    }
                    File externalFilesDir = context.getExternalFilesDir(null);
                    if (externalFilesDir == null) {
                        throw new IllegalStateException("App external storage unavailable");
                    }
                    File fileResolveSafeChild =
                        DriverStore.resolveEntry(new File(externalFilesDir, "automation/import"), stringExtra3);
                    // try-with-resources closes the input stream whether or not installFromStream
                    // succeeds. The new package is reported with selected set to false.
                    try (java.io.InputStream fileInputStream = new java.io.FileInputStream(fileResolveSafeChild)) {
                        DriverEntry driverEntryInstallFromStream = driverStore3.installDriver(fileInputStream, stringExtra3);
                        return jSONObjectPut2.put("id", driverEntryInstallFromStream.id)
                            .put("name", driverEntryInstallFromStream.name)
                            .put("selected", false);
                    }
                } else if ("driver-probe".equals(operation)) {
                    // validation defaults to 0 when the extra is absent, and only 0, 1 and 2 are
                    // accepted. It is passed to DriverProbeActivity and echoed in the reply.
                    int intExtra = intent.getIntExtra("validation", 0);
                    if (intExtra < 0 || intExtra > 2) {
                        throw new IllegalArgumentException("validation must be 0, 1 or 2");
                    }
                    // Without a value the title's effective driver is probed. "system" and an
                    // empty id both mean the system driver, which gets an empty driver_id and
                    // skips loadDriver.
                    String stringExtra4 = intent.getStringExtra("value");
                    if (stringExtra4 == null) {
                        stringExtra4 = driverStore3.resolveGameDriver(iLongValue);
                    }
                    if (stringExtra4.equals("system")) {
                        stringExtra4 = "";
                    }
                    if (!stringExtra4.isEmpty()) {
                        driverStore3.loadDriver(stringExtra4);
                    }
                    // The probe runs in the started activity, so the reply only confirms that it
                    // started and names X360Graphics as result_log_tag instead of carrying
                    // results.
                    context.startActivity(
                        new android.content.Intent(context, (Class<?>) DriverProbeActivity.class)
                            .putExtra("driver_id", stringExtra4)
                            .putExtra("title_id", iLongValue)
                            .putExtra("validation", intExtra)
                            .addFlags(268435456));
                    return jSONObjectPut2.put("package", !stringExtra4.isEmpty() ? stringExtra4 : "system")
                        .put("probe_started", true)
                        .put("validation", intExtra)
                        .put("result_log_tag", "X360Graphics");
                }
                if ("drivers".equals(operation)) {
                    org.json.JSONArray jSONArray4 = new org.json.JSONArray();
                    for (DriverEntry driverEntry : (java.util.ArrayList<DriverEntry>) driverStore3.listDrivers()) {
                        jSONArray4.put(new org.json.JSONObject().put("id", driverEntry.id).put("name", driverEntry.name));
                    }
                    return jSONObjectPut2.put("drivers", jSONArray4);
                }
                // driver-info resolves the package the same way as driver-probe. An empty or
                // "system" id returns a plain "package": "system" reply without loading anything.
                if ("driver-info".equals(operation)) {
                    String stringExtra5 = intent.getStringExtra("value");
                    if (stringExtra5 == null) {
                        stringExtra5 = driverStore3.resolveGameDriver(iLongValue);
                    }
                    if (!stringExtra5.isEmpty() && !stringExtra5.equals("system")) {
                        DriverEntry driverEntryLoadDriver = driverStore3.loadDriver(stringExtra5);
                        org.json.JSONObject jSONObjectPut4 = jSONObjectPut2.put("package", driverEntryLoadDriver.id);
                        org.json.JSONObject jSONObject = driverEntryLoadDriver.manifest;
                        org.json.JSONObject jSONObjectPut5 = jSONObjectPut4.put("metadata", jSONObject);
                        // A LinkedHashSet keeps each library name once, in discovery order: the
                        // main library, then each layers[i].library, then nramv. A name listed
                        // twice is hashed and inspected once, and a layer without a library key
                        // throws JSONException, which fails the request.
                        java.util.LinkedHashSet linkedHashSet = new java.util.LinkedHashSet();
                        String str2 = driverEntryLoadDriver.libraryName;
                        if (!str2.isEmpty()) {
                            linkedHashSet.add(str2);
                        }
                        org.json.JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("layers");
                        for (int layerIndex = 0;
                                jSONArrayOptJSONArray != null && layerIndex < jSONArrayOptJSONArray.length();
                                layerIndex++) {
                            linkedHashSet.add(jSONArrayOptJSONArray.getJSONObject(layerIndex).getString("library"));
                        }
                        String strOptString = jSONObject.optString("nramv");
                        if (!strOptString.isEmpty()) {
                            linkedHashSet.add(strOptString);
                        }
                        org.json.JSONArray jSONArray5 = new org.json.JSONArray();
                        // Each binary is resolved within the package directory, hashed with
                        // SHA-256, and reported with its ELF exports and needed entries copied
                        // into JSON arrays.
                        java.util.Iterator it2 = linkedHashSet.iterator();
                        while (it2.hasNext()) {
                            String str3 = (String) it2.next();
                            File fileResolveDriverFile =
                                DriverStore.resolveEntry(driverEntryLoadDriver.directory, str3);
                            DriverInfo driverInfoReadElfDependencies =
                                EmulatorUtils2.readElfDependencies(fileResolveDriverFile);
                            jSONArray5.put(
                                new org.json.JSONObject()
                                    .put("library", str3)
                                    .put("sha256", ArchiveUtils.sha256Hex(fileResolveDriverFile))
                                    .put("inspected", driverInfoReadElfDependencies.inspected)
                                    .put(
                                        "exports",
                                        new org.json.JSONArray(
                                            (java.util.LinkedHashSet) driverInfoReadElfDependencies.exports))
                                    .put(
                                        "needed",
                                        new org.json.JSONArray((java.util.ArrayList) driverInfoReadElfDependencies.needed)));
                        }
                        return jSONObjectPut5.put("binaries", jSONArray5);
                    }
                    return jSONObjectPut2.put("package", "system");
                }
                // driver-set persists the raw value before the reads, so the reply shows the
                // updated selection. The effective driver follows, with empty reported as
                // "system".
                if ("driver-get".equals(operation) || "driver-set".equals(operation)) {
                    String effectiveDriver = "system";
                    if ("driver-set".equals(operation)) {
                        driverStore3.setOnClickListener(iLongValue, intent.getStringExtra("value"));
                    }
                    String effectiveDriver2 = driverStore3.resolveGameDriver(iLongValue);
                    return jSONObjectPut2.put("selection", driverStore3.getGameDriverSetting(iLongValue))
                        .put("effective", !effectiveDriver2.isEmpty() ? effectiveDriver2 : effectiveDriver)
                        .put("restart_required", true);
                }
                // Graphics option operations act on the title's effective driver package. An empty
                // effective driver is rejected before anything is loaded.
                if (operation != null && operation.startsWith("driver-option-")) {
                    String effectiveDriver3 = driverStore3.resolveGameDriver(iLongValue);
                    if (effectiveDriver3.isEmpty()) {
                        throw new IllegalArgumentException("Select a graphics package first");
                    }
                    DriverEntry driverEntryLoadDriver2 = driverStore3.loadDriver(effectiveDriver3);
                    DriverOptions driverOptions = new DriverOptions(context);
                    String stringExtra6 = intent.getStringExtra("name");
                    if ("driver-option-list".equals(operation)) {
                        org.json.JSONObject jSONObject2 = new org.json.JSONObject();
                        org.json.JSONArray jSONArray6 = new org.json.JSONArray();
                        // Option names come from DriverOptions.defaultSettings. Names the loaded
                        // package does not enable go to unavailable instead of options.
                        for (String str4 : (java.util.Set<String>) DriverOptions.defaultSettings.keySet()) {
                            if (DriverOptions.isOptionEnabled(driverEntryLoadDriver2, str4)) {
                                jSONObject2.put(str4, driverOptions.getOption(iLongValue, effectiveDriver3, str4));
                            } else {
                                jSONArray6.put(str4);
                            }
                        }
                        return jSONObjectPut2.put("package", effectiveDriver3)
                            .put("options", jSONObject2)
                            .put("unavailable", jSONArray6);
                    }
                    // For single-option operations the name must be a key of defaultSettings,
                    // otherwise the request fails.
                    Object obj = DriverOptions.defaultSettings.get(stringExtra6);
                    if (obj == null) {
                        throw new IllegalArgumentException("Unknown graphics option");
                    }
                    if ("driver-option-set".equals(operation)) {
                        String stringExtra7 = intent.getStringExtra("value");
                        // The default's type picks the parser. A Boolean default needs exactly
                        // "true" or "false"; any other default goes through Integer.valueOf, so
                        // "12" is stored as 12, while "abc" or a missing value throws
                        // NumberFormatException.
                        boolean z = obj instanceof Boolean;
                        if (z && !"true".equals(stringExtra7) && !"false".equals(stringExtra7)) {
                            throw new IllegalArgumentException("Expected true or false");
                        }
                        driverOptions.setOptionWithFiles(
                            iLongValue,
                            effectiveDriver3,
                            stringExtra6,
                            z ? (Object) Boolean.valueOf(stringExtra7) : Integer.valueOf(stringExtra7));
                    } else if ("driver-option-reset".equals(operation)) {
                        // Reset passes null to setOptionWithFiles, and get changes nothing; any
                        // other driver-option- suffix is rejected.
                        driverOptions.setOptionWithFiles(iLongValue, effectiveDriver3, stringExtra6, null);
                    } else if (!"driver-option-get".equals(operation)) {
                        throw new IllegalArgumentException("Unknown graphics operation");
                    }
                    // The reply reads the value again and checks loadOptions for the name, so
                    // override is true only while a stored per-title value exists for this
                    // package.
                    return jSONObjectPut2.put("package", effectiveDriver3)
                        .put("name", stringExtra6)
                        .put("value", driverOptions.getOption(iLongValue, effectiveDriver3, stringExtra6))
                        .put("supported", DriverOptions.isOptionEnabled(driverEntryLoadDriver2, stringExtra6))
                        .put("override", driverOptions.loadOptions(iLongValue, effectiveDriver3).has(stringExtra6))
                        .put("restart_required", true);
                }
                // Operations still unmatched at this point edit the title's emulator settings
                // through GameSettings.
                GameSettings gameSettings = new GameSettings(context, iLongValue);
                if ("list".equals(operation)) {
                    org.json.JSONArray jSONArray7 = new org.json.JSONArray();
                    for (String[] strArr : gameSettings.readEntries()) {
                        jSONArray7.put(buildOptionJson(strArr));
                    }
                    return jSONObjectPut2.put("options", jSONArray7);
                }
                // Anything not matched by now is rejected, including a null operation that came
                // with a valid title_id.
                if (!"get".equals(operation) && !"set".equals(operation) && !"reset".equals(operation)) {
                    throw new IllegalArgumentException(
                        "operation must be library, get, set, reset, list, drivers, driver-get or driver-set");
                }
                String stringExtra8 = intent.getStringExtra("name");
                // findOption runs before any change and again for the reply, so the returned row
                // shows the value after a set or reset.
                gameSettings.getSetting(stringExtra8);
                if ("set".equals(operation)) {
                    // set requires the value extra to be present; reset clears the option by
                    // passing null.
                    if (!intent.hasExtra("value")) {
                        throw new IllegalArgumentException("Missing cvar value");
                    }
                    gameSettings.setValue(stringExtra8, intent.getStringExtra("value"));
                } else if ("reset".equals(operation)) {
                    gameSettings.setValue(stringExtra8, null);
                }
                return jSONObjectPut2.put("option", buildOptionJson(gameSettings.getSetting(stringExtra8)))
                    .put("restart_required", true);
            }
            // Reached only by patches and patch-set, which are refused here.
            throw new SecurityException("Patch automation requires a profileable development build");
        } catch (Throwable th) {
            // Every failure goes through rethrow, so checked exceptions such as JSONException or
            // IOException leave without a throws clause and reach the catch in onReceive
            // unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is erased, so the original throwable is thrown as-is. The RuntimeException
        // return type only lets callers write throw rethrow(th).
        throw (T) th;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // goAsync keeps the broadcast open after onReceive returns, which lets the work run on
        // GameSettings.executor. The finish call below delivers the result and releases the
        // broadcast.
        final android.content.BroadcastReceiver.PendingResult pendingResultGoAsync = goAsync();
        GameSettings.executor.execute(
            new Runnable() {
                @Override
                public final void run() {
                    try {
                        // On success the broadcast result is RESULT_OK with the reply JSON as its
                        // data.
                        org.json.JSONObject jSONObjectHandleOperation = GameCommandReceiver.handleOperation(context, intent);
                        pendingResultGoAsync.setResultCode(android.app.Activity.RESULT_OK);
                        pendingResultGoAsync.setResultData(jSONObjectHandleOperation.toString());
                    } catch (Throwable th) {
                        // Any failure sets result code 0, with the throwable's toString as the
                        // result data.
                        pendingResultGoAsync.setResultCode(0);
                        pendingResultGoAsync.setResultData(th.toString());
                    }
                    // finish is reached after either branch, so the sender always gets a result.
                    pendingResultGoAsync.finish();
                }
            });
    }
}
