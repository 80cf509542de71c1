/*
 * Collects device load and temperature readings and formats them as a three-line text summary for
 * the emulator. The constructor works out the CPU count, finds a readable GPU busy file and loads
 * the temperature source chosen for CPU, GPU and RAM. Each summary call compares process CPU time
 * and per-core /proc/stat counters with the sample kept in previousSample, then replaces that
 * sample. Because of this, readings are only meaningful from the second call on, and calls must
 * not overlap, since the sample is shared mutable state.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.res.Configuration;
import android.os.HardwarePropertiesManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class DeviceTelemetry {
    /**
     * Set once the per-core counter availability has been logged, so that message appears only
     * once.
     */
    public boolean countersLogged;
    /**
     * One entry each for CPU and GPU; an entry is turned off for good when the platform
     * temperature API refuses that index.
     */
    public final boolean[] apiEnabled;
    /**
     * Per index (CPU, GPU, RAM): whether that temperature's source has already been logged.
     */
    public final boolean[] tempLogged;
    /**
     * Selected temperature source per index; null means it isn't loaded yet, and "", "android" and
     * "maximum" have special meanings in temperatureLabel.
     */
    public final String[] tempSources;
    /**
     * Stays true while loading fails, so the warning is logged once per run of failures.
     */
    public final boolean[] tempFailed;
    /**
     * Last sample: createdAt holds wall time in ms (-1 means none), size holds process CPU time,
     * and value maps core number to its counters.
     */
    public final CacheLease previousSample;
    public final Context context;
    public final SettingsStorage tempSourceStore;
    public final HardwarePropertiesManager hardwareProps;
    public final String unknownText;
    public final int cpuCount;
    public final DriverStore sensorScanner;
    public final File gpuBusyFile;

    public DeviceTelemetry(EmulatorActivity emulactyActi) {
        Context applicationContext = emulactyActi.getApplicationContext();
        Configuration configuration = emulactyActi.getResources().getConfiguration();
        this.apiEnabled = new boolean[]{true, true};
        this.tempLogged = new boolean[3];
        this.tempSources = new String[3];
        this.tempFailed = new boolean[3];
        configuration = new Configuration(configuration);
        // Lookups use a copy of the activity's configuration while only the application context is
        // held.
        this.context = applicationContext.createConfigurationContext(configuration);
        this.tempSourceStore = new SettingsStorage(emulactyActi, 3);
        this.hardwareProps = emulactyActi.getSystemService(HardwarePropertiesManager.class);
        this.unknownText = emulactyActi.getString(2131558708);
        HashSet<Integer> cpuIds = new HashSet<>();
        String present = DriverStore.readTrimmed(new File("/sys/devices/system/cpu/present"));
        int n3 = 0;
        // Counts the CPUs listed as ranges like "0-3,5"; any malformed or overlapping entry yields 0
        try {
            // An empty file gives one empty token, Integer.parseInt throws, and the count falls to
            // 0.
            String[] stringArray = present.trim().split(",", -1);
            int n2 = stringArray.length;
            int index = 0;
            block11: {
                while (index < n2) {
                    String[] range = stringArray[index].trim().split("-", -1);
                    if (range.length > 2) break block11;
                    int n4 = Integer.parseInt(range[0]);
                    int n5;
                    if (range.length == 2) {
                        n5 = Integer.parseInt(range[1]);
                    } else {
                        n5 = n4;
                    }
                    // Only ascending ranges from 0 to 4095 are accepted; anything else leaves the
                    // count at 0.
                    if (n4 < 0 || n5 < n4 || n5 > 4095) break block11;
                    while (n4 <= n5) {
                        if (!cpuIds.add(n4)) {
                            break block11;
                        }
                        ++n4;
                    }
                    ++index;
                }
                n3 = cpuIds.size();
            }
        }
        catch (NumberFormatException numberFormatException) {
            n3 = 0;
        }
        int n4 = n3;
        // Fallback: counts directory entries named cpu followed by digits, such as cpu0 or cpu7.
        if (n3 == 0) {
            File[] cpuFiles = new File("/sys/devices/system/cpu").listFiles();
            if (cpuFiles != null) {
                for (File cpuFile : cpuFiles) {
                    n4 = cpuFile.getName().matches("cpu[0-9]+") ? n4 + 1 : n4;
                }
            }
        }
        // If both methods found nothing, the runtime's processor count is used, never less than 1.
        int n5 = n4 <= 0 ? Math.max(1, Runtime.getRuntime().availableProcessors()) : n4;
        this.cpuCount = n5;
        File hwmon = new File("/sys/class/hwmon");
        File file = new File("/sys/class/thermal");
        this.sensorScanner = new DriverStore(file, hwmon);
        for (int n = 0; n < this.tempSources.length; ++n) {
            this.loadTempSource(n);
        }
        Log.i("GameTelemetry", "CPU cores=" + n5 + "; " + (String)this.sensorScanner.second);
        // The Adreno kgsl node is tried first, then any devfreq device whose canonical path names
        // gpu, mali or kgsl.
        ArrayList<File> candidates = new ArrayList<>();
        candidates.add(new File("/sys/class/kgsl/kgsl-3d0"));
        File[] devfreq = new File("/sys/class/devfreq").listFiles();
        if (devfreq != null) {
            for (File device : devfreq) {
                String path;
                try {
                    path = device.getCanonicalPath().toLowerCase(Locale.ROOT);
                }
                catch (Exception exception) {
                    path = "";
                }
                if (path.contains("gpu") || path.contains("mali") || path.contains("kgsl")) {
                    candidates.add(device);
                }
            }
        }
        File busyFile = null;
        // The first candidate with a readable, non-empty gpu_busy_percentage file wins; with none,
        // GPU load shows as unknown.
        for (File candidate : candidates) {
            file = new File(candidate, "gpu_busy_percentage");
            if (!file.canRead() || DriverStore.readTrimmed(file).isEmpty()) continue;
            busyFile = file;
            break;
        }
        this.gpuBusyFile = busyFile;
        // createdAt -1 and an empty counter map make the first summary report CPU as unknown and
        // skip the busy-core count.
        CacheLease cacheLease = new CacheLease();
        cacheLease.createdAt = -1L;
        cacheLease.value = new HashMap();
        this.previousSample = cacheLease;
    }

    /**
     * On IOException the previous entry in tempSources is kept, so an earlier selection survives a
     * failed reload.
     */
    public final void loadTempSource(int n) {
        try {
            this.tempSources[n] = (String)this.tempSourceStore.withTemperatureLock(n, new Callback(12));
            this.tempFailed[n] = false;
        }
        catch (IOException iOException) {
            if (!this.tempFailed[n]) {
                Log.w("GameTelemetry", "Temperature source preference unavailable: " + n, iOException);
            }
            this.tempFailed[n] = true;
        }
    }

    /**
     * Builds three lines: CPU load with busy cores and temperature, GPU load and temperature, then
     * resident memory and RAM temperature.
     */
    public final String summary() {
        long l = SystemClock.elapsedRealtime();
        long l2 = android.os.Process.getElapsedCpuTime();
        CacheLease sample = this.previousSample;
        long createdAt = sample.createdAt;
        long size = sample.size;
        int n = this.cpuCount;
        // Process share of all CPUs since the last call: for example 400 ms of CPU time over 1000
        // ms on 4 CPUs gives 400*100/1000/4 = 10%, capped at 100. Any missing or backward value
        // gives NaN.
        double d = createdAt >= 0L && size >= 0L && l > createdAt && l2 >= size && n > 0 ? Math.min(100.0, (l2 - size) * 100.0 / (l - createdAt) / n) : Double.NaN;
        // The sample is replaced even when the result was NaN, so the next call measures from now.
        sample.createdAt = l;
        sample.size = l2;
        String object = DriverStore.readTrimmed(new File("/proc/stat"));
        HashMap hashMap = new HashMap();
        HashMap previous = (HashMap)sample.value;
        int n2 = 1;
        int n3 = 0;
        int n4 = 0;
        for (String string : object.split("\n")) {
            // Only per-core lines such as "cpu3" pass; the aggregate "cpu" line is skipped because
            // its fourth character is not a digit.
            if (!string.startsWith("cpu") || string.length() < 4 || !Character.isDigit(string.charAt(3))) continue;
            try {
                String[] fields = string.trim().split("\\s+");
                // n2 becomes 0 whenever counters look inconsistent, which later hides the
                // busy-core count for this call.
                if (fields.length < 5) {
                    n2 = 0;
                    continue;
                }
                int n8 = Integer.parseInt(fields[0].substring(3));
                long[] lArray = new long[8];
                // Up to eight counters after the label are copied; if the line has fewer, the rest
                // stay 0.
                for (int n7 = 0; n7 < Math.min(8, fields.length - 1); ++n7) {
                    lArray[n7] = Long.parseLong(fields[n7 + 1]);
                    if (lArray[n7] >= 0L) continue;
                    n2 = 0;
                }
                // A core number seen twice in one read marks the data inconsistent.
                if (hashMap.put(n8, lArray) != null) {
                    n2 = 0;
                }
                // A core missing from the previous sample can't give a delta; on the first call
                // every core lands here.
                long[] previousCounters = (long[])previous.get(n8);
                if (previousCounters == null) {
                    n2 = 0;
                    continue;
                }
                long l3 = 0L;
                // idle and iowait ticks
                long l4 = 0L;
                for (int n7 = 0; n7 < 8; ++n7) {
                    long delta = lArray[n7] - previousCounters[n7];
                    if (delta < 0L) {
                        n2 = 0;
                    }
                    l3 += delta;
                    if (n7 == 3 || n7 == 4) {
                        l4 += delta;
                    }
                }
                if (l3 > 0L) {
                    ++n3;
                    // A core counts as busy when over 90% of its elapsed ticks were neither idle
                    // nor iowait: 200 ticks with 10 idle gives 95%.
                    if ((l3 - l4) * 100.0 / l3 > 90.0) {
                        ++n4;
                    }
                }
            }
            catch (NumberFormatException numberFormatException) {
                n2 = 0;
            }
        }
        // The busy count is only trusted when the same set of cores appeared in both samples.
        int n5 = !hashMap.keySet().equals(previous.keySet()) ? 0 : n2;
        sample.value = hashMap;
        // -1 hides the count when data was inconsistent, no core advanced, or more cores were
        // listed than cpuCount.
        int n9 = n5 == 0 || n3 <= 0 || hashMap.size() > n ? -1 : n4;
        if (!this.countersLogged) {
            Log.i("GameTelemetry", "Per-core device CPU counters: " + (object.isEmpty() ? "unreadable/absent" : "readable"));
            this.countersLogged = true;
        }
        double d2;
        if (this.gpuBusyFile != null) {
            // A value like "45%" parses to 45; anything unparsable, non-finite or outside 0 to 100
            // becomes NaN and shows as unknown.
            String busy = DriverStore.readTrimmed(this.gpuBusyFile).replace("%", "").trim();
            d2 = Double.NaN;
            try {
                d2 = Double.parseDouble(busy);
            }
            catch (NumberFormatException numberFormatException) {}
            d2 = !Double.isFinite(d2) || d2 < 0.0 || d2 > 100.0 ? Double.NaN : d2;
        } else {
            d2 = Double.NaN;
        }
        String[] statusLines = DriverStore.readTrimmed(new File("/proc/self/status")).split("\n");
        long l5 = -1L;
        for (String string : statusLines) {
            if (!string.startsWith("VmRSS:")) continue;
            try {
                // The second token of the VmRSS line is the resident size in kB; a malformed line
                // leaves -1.
                l5 = Long.parseLong(string.trim().split("\\s+")[1]);
            }
            catch (RuntimeException runtimeException) {
                l5 = -1L;
            }
            break;
        }
        StringBuilder stringBuilder = new StringBuilder("CPU ");
        String text = Double.isFinite(d) ? String.format(Locale.ROOT, "%.0f%%", d) : this.unknownText;
        stringBuilder.append(text);
        text = "";
        // Appended as, for example, " (3/8)": three busy cores of eight.
        if (n9 >= 0) {
            text = " (" + n9 + "/" + n + ")";
        }
        stringBuilder.append(text).append(" \u00b7 ").append(this.temperatureLabel(0)).append("\n");
        // The "(device)" label appears only when a valid busy reading exists.
        text = Double.isNaN(d2) ? "GPU" : "GPU (device)";
        stringBuilder.append(text).append(" ");
        text = Double.isFinite(d2) ? String.format(Locale.ROOT, "%.0f%%", d2) : this.unknownText;
        stringBuilder.append(text).append(" \u00b7 ").append(this.temperatureLabel(1)).append("\nRAM ");
        // kB divided by 1024 gives MiB: 524288 kB prints as 512 MiB.
        text = l5 >= 0L ? String.format(Locale.ROOT, "%.0f MiB", l5 / 1024.0) : this.unknownText;
        stringBuilder.append(text).append(" \u00b7 ").append(this.temperatureLabel(2));
        return stringBuilder.toString();
    }

    /**
     * Index n is 0 for CPU, 1 for GPU and 2 for RAM. The platform API is tried for CPU and GPU
     * when the source is "" or "android"; otherwise sensorScanner picks a reading. Unknown text is
     * returned when no finite value is found.
     */
    public final String temperatureLabel(int n) {
        if (this.tempSources[n] == null) {
            this.loadTempSource(n);
        }
        String object = this.tempSources[n];
        if (object == null) return this.unknownText;
        boolean bl = object.equals("");
        boolean bl2 = object.equals("android");
        double d = Double.NaN;
        if ((bl || bl2) && n < 2 && this.apiEnabled[n] && this.hardwareProps != null) {
            // Only indexes 0 and 1 reach here, and each is passed on unchanged as the temperature
            // type.
            int n2 = n == 0 ? 0 : 1;
            try {
                float[] fArray = this.hardwareProps.getDeviceTemperatures(n2, 0);
                for (float f : fArray) {
                    // Readings that are non-finite or not strictly between -20 and 150 are
                    // ignored; the highest remaining one is used.
                    if (!Float.isFinite(f) || f <= -20.0f || f >= 150.0f) continue;
                    d = Double.isNaN(d) ? (double)f : Math.max(d, (double)f);
                }
            }
            catch (SecurityException | UnsupportedOperationException exception) {
                this.apiEnabled[n] = false;
                Log.i("GameTelemetry", new StringBuilder("Temperature API ").append(n).append(": ").append(exception.getClass().getSimpleName()).toString());
            }
        }
        // An "android" source never falls back to sysfs sensors: with no API value it yields
        // unknown text, whereas "" goes on to the scanner.
        if (Double.isFinite(d) || bl2) {
            if (!this.tempLogged[n]) {
                Log.i("GameTelemetry", "Temperature " + n + ": source=android-current-max, value=" + d + ", selection=" + object);
                this.tempLogged[n] = true;
            }
            return Double.isFinite(d) ? this.context.getString(2131558703, Double.valueOf(d)) : this.unknownText;
        }
        // "" and "maximum" pass a null selection to the scanner; any other source is passed as the
        // sensor to select.
        SensorReading reading = !bl && !object.equals("maximum") ? this.sensorScanner.readSensor(n, object) : this.sensorScanner.readSensor(n, null);
        if (!this.tempLogged[n]) {
            String[] stringArray = new String[]{"CPU", "GPU", "RAM"};
            String label = stringArray[n];
            String string = "valid=" + reading.validCount + ", unreadable/empty=" + reading.emptyCount + ", invalid=" + reading.invalidCount;
            Log.i("GameTelemetry", "Temperature " + label + ": " + string + ", source=" + reading.kind + ", sensor=" + reading.path + ", identity=" + reading.label + ", path=" + reading.filePath + ", value=" + reading.value + ", selection=" + object);
            this.tempLogged[n] = true;
        }
        // The value is formatted through a string resource using the configuration context built
        // in the constructor.
        if (!Double.isFinite(reading.value)) return this.unknownText;
        return this.context.getString(2131558703, Double.valueOf(reading.value));
    }
}
