/*
 * Holds two untyped slots, `first` and `second`, whose meaning depends on which constructor filled
 * them, and each method casts them to the types it needs. The driver-package role pairs a Context
 * with the packages directory. There, `installDriver` stages an upload and names it by its
 * SHA-256, validates it, and publishes it by rename, while `loadDriver` re-verifies a package on
 * every read and the preference methods record global and per-game choices. Other roles scan
 * thermal sensors, speak HTTP to an IGD host, keep per-view saved state in LRU order, update a
 * remote-host JSON file and forward touch input. A method called on an instance built by a
 * non-matching constructor fails with ClassCastException.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.system.OsConstants;
import android.util.AtomicFile;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import buffers.Buffer;
import buffers.BufferedSink;
import buffers.BufferedSource;
import buffers.SocketStreams;
import buffers.Source;
import buffers.SourceStream;
import buffers.Timeout;

import charsets.TextCharsets;
import runtime.ContextChecks;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.BaseStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.SocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DriverStore implements TouchEventListener {
    /**
     * Role-specific first value; it is not final because the Bundle constructor replaces the empty
     * Bundle with a copy of the saved one.
     */
    public Object first;
    /**
     * Role-specific second value, fixed at construction; for the state role it is the key order
     * list, mutated in place.
     */
    public final Object second;

    public DriverStore(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Remote-host role: the AtomicFile named remote-host.json in the app files directory, paired
     * with the JSONObject that `saveValue` updates and `optString` reads.
     */
    public DriverStore(RemoteApplication remoteApplication) {
        this.first = new AtomicFile(new File(remoteApplication.getFilesDir(), "remote-host.json"));
        this.second = EmulatorUtils.readRemoteHostConfig(remoteApplication);
    }

    /**
     * IGD role: `first` is the host parsed from the location, used by `sendSoapRequest` both for
     * the location check and as the connect target.
     */
    public DriverStore(String location, SocketFactory socketFactory) throws IOException {
        this.first = UpnpGateway.validateIpv4(location);
        this.second = socketFactory;
    }

    /**
     * Sensor-catalog role: `first` becomes three immutable lists of SafEntryGroup, indexed by the
     * `sensorCategory` result (0 CPU, 1 GPU, 2 memory), which `readSensor` polls later; `second`
     * becomes a diagnostic summary string.
     */
    public DriverStore(File thermalRoot, File hwmonRoot) {
        this.first = new ArrayList<>();
        ArrayList groupsByClass = new ArrayList<>();
        // One bucket per non-negative `sensorCategory` result, so its result can index this list
        // directly.
        for (int k = 0; k < 3; k++) {
            groupsByClass.add(new ArrayList());
        }
        File[] thermalZones = thermalRoot.listFiles();
        File[] hwmonDevices = hwmonRoot.listFiles();
        ArrayList otherTypes = new ArrayList<>();
        // Counts thermal zones whose type file was empty or unreadable, since `readTrimmed` turns
        // both into "".
        int unknownTypes;
        if (thermalZones != null) {
            unknownTypes = 0;
            for (File zone : thermalZones) {
                if (zone.getName().matches("thermal_zone[0-9]+")) {
                    String type = readTrimmed(new File(zone, "type"));
                    if (type.isEmpty()) {
                        unknownTypes++;
                    } else if (sensorCategory(type) >= 0) {
                        List group = (List) groupsByClass.get(sensorCategory(type));
                        String displayName = "thermal:".concat(type);
                        File tempFile = new File(zone, "temp");
                        File typeFile = new File(zone, "type");
                        // Thermal zones carry no label file, so `readSensor` identifies them only
                        // by re-reading the type file and comparing it with the stored type.
                        group.add(new LaunchConfig(displayName, type, "thermal", tempFile, typeFile, type, null, "", false));
                    } else if (otherTypes.size() < 16) {
                        otherTypes.add(type);
                    }
                }
            }
        } else {
            unknownTypes = 0;
        }
        if (hwmonDevices != null) {
            for (File device : hwmonDevices) {
                if (device.getName().matches("hwmon[0-9]+")) {
                    String name = readTrimmed(new File(device, "name"));
                    if (!name.isEmpty()) {
                        File[] inputs = device.listFiles();
                        if (inputs != null) {
                            for (File input : inputs) {
                                if (input.getName().matches("temp[0-9]+_input")) {
                                    String labelName = input.getName().replace("_input", "_label");
                                    File labelFile = new File(device, labelName);
                                    String label = readTrimmed(labelFile);
                                    // The label decides the category when the label file exists,
                                    // even if empty; only a missing label file falls back to the
                                    // device name. A present but empty label yields -1, because ""
                                    // matches no pattern.
                                    int category = sensorCategory(label.isEmpty() && !labelFile.exists() ? name : label);
                                    // Example: device name "coretemp" with label "Core 0" gives -1
                                    // from `sensorCategory`, but the lowercase "core 0" matches
                                    // here and is forced to CPU; "Package id 0" works the same
                                    // way.
                                    if (category < 0 && name.equalsIgnoreCase("coretemp")
                                            && label.toLowerCase(Locale.ROOT).matches("(core|package id) [0-9]+")) {
                                        category = 0;
                                    }
                                    if (category >= 0) {
                                        List group = (List) groupsByClass.get(category);
                                        // Recorded so `readSensor` can later require the label
                                        // file to still exist, or to still be absent, as it was at
                                        // scan time.
                                        boolean exists = labelFile.exists();
                                        // Inputs on the same device name with the same label get
                                        // the same display name and are merged into one group
                                        // below.
                                        String serial = "hwmon:" + name + ":" + label;
                                        String version;
                                        if (label.isEmpty()) {
                                            version = name;
                                        } else {
                                            version = name + " / " + label;
                                        }
                                        File nameFile = new File(device, "name");
                                        String inputLabelName = input.getName().replace("_input", "_label");
                                        File labelPath = new File(device, inputLabelName);
                                        group.add(new LaunchConfig(serial, version, "hwmon", input, nameFile, name, labelPath, label, exists));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sorting before grouping makes member order inside each group deterministic, because the
        // LinkedHashMap keeps insertion order. Groups are then sorted by the IndexedFunction(9)
        // key and frozen.
        for (List group : (ArrayList<List>) groupsByClass) {
            LinkedHashMap byName = new LinkedHashMap<>();
            group.sort(Comparator.comparing(new IndexedFunction(7)));
            for (LaunchConfig entry : (List<LaunchConfig>) group) {
                ((List) byName.computeIfAbsent(entry.displayName, new IndexedFunction(8))).add(entry);
            }
            ArrayList entries = new ArrayList<>();
            for (List members : (Collection<List>) byName.values()) {
                entries.add(new SafEntryGroup(members));
            }
            entries.sort(Comparator.comparing(new IndexedFunction(9)));
            ((ArrayList) this.first).add(Collections.unmodifiableList(entries));
        }
        // Example: unreadable hwmon, two empty type files and a "battery" zone give
        // "thermal=listed, hwmon=unreadable/absent, unreadable/empty types=2, other
        // types=[battery]". Battery is listed because `sensorCategory` excludes it.
        this.second = new StringBuilder("thermal=").append(thermalZones == null ? "unreadable/absent" : "listed").append(", hwmon=")
                .append(hwmonDevices == null ? "unreadable/absent" : "listed").append(", unreadable/empty types=").append(unknownTypes)
                .append(", other types=").append(otherTypes).toString();
    }

    /**
     * Empty view-state role: a Bundle of per-key saved states and a list of keys ordered from
     * least to most recently saved.
     */
    public DriverStore() {
        this.first = new Bundle();
        this.second = new ArrayList<>();
    }

    /**
     * Reverses `toBundle`. It works on a copy so the caller's Bundle keeps its order entry. The
     * reserved key is removed so it is never treated as a view state. Keys missing from the saved
     * order are appended in Bundle iteration order, which covers a Bundle saved without an order
     * list.
     */
    public DriverStore(Bundle bundle) {
        this.first = new Bundle();
        this.second = new ArrayList<>();
        if (bundle != null) {
            Bundle copy = new Bundle(bundle);
            this.first = copy;
            ArrayList<String> navigationOrder = copy.getStringArrayList("__navigation_order");
            copy.remove("__navigation_order");
            if (navigationOrder != null) {
                ((ArrayList) this.second).addAll(navigationOrder);
            }
            for (String key : copy.keySet()) {
                if (!((ArrayList) this.second).contains(key)) {
                    ((ArrayList) this.second).add(key);
                }
            }
        }
    }

    /**
     * Driver role: the Context supplies preferences, locks and directories, and `second` is
     * files/vulkan_drivers/packages, where each installed package lives in a directory named by
     * its 64-hex hash.
     */
    public DriverStore(Context context) {
        this.first = context;
        this.second = new File(context.getFilesDir(), "vulkan_drivers/packages");
    }

    public DriverStore(AndroidPerformance androidPerformance, SqlTextBuilder.FrameBuilder frameBuilder) {
        this.second = androidPerformance;
        this.first = frameBuilder;
    }

    /**
     * Throws UiIoException unless the library passes the dependency check and is a valid ELF for
     * the device page size. A library rejected only for page size but valid at 4096 gets a
     * distinct error carrying its name and the page size in KiB, for example 16 for 16384.
     */
    public static void checkLibrary(File file) throws UiIoException {
        if (EmulatorUtils2.readElfDependencies(file).isUnsupported()) {
            throw new UiIoException(2131560065);
        }
        long pageSize;
        try {
            pageSize = Os.sysconf(OsConstants._SC_PAGESIZE);
        } catch (Exception e) {
            throw new UiIoException(2131558569);
        }
        // The upper bound keeps the int cast from wrapping before the page size is passed on.
        if (pageSize <= 2_147_483_647L && EmulatorUtils2.isValidElfLibrary(file, (int) pageSize)) {
            if (pageSize == 16384L && !EmulatorUtils2.isValidElfLibrary(file, 16384)) {
                Log.w("X360Graphics",
                        "4 KiB plugin admitted for requested OS backcompat; runtime probe required: " + file.getName());
            }
            return;
        }
        if (pageSize > 4096L && EmulatorUtils2.isValidElfLibrary(file, 4096)) {
            throw new UiIoException(2131558660, file.getName(), pageSize / 1024L);
        }
        throw new UiIoException(2131560062);
    }

    // Resolves a relative package path inside the given directory, rejecting anything that could escape it.
    public static File resolveEntry(File file, String relativePath) throws IOException {
        // Rejects backslashes, colons, absolute paths and more than 8 segments before touching the
        // filesystem; empty segments such as "a//b" pass here and collapse during
        // canonicalisation.
        if (relativePath.isEmpty() || relativePath.contains("\\") || relativePath.contains(":") || relativePath.startsWith("/") || relativePath.split("/").length > 8) {
            throw new UiIoException(2131558611);
        }
        for (String part : relativePath.split("/")) {
            if (part.equals("..") || part.equals(".")) {
                throw new UiIoException(2131558611);
            }
        }
        // Canonicalisation follows symlinks, so a link inside the directory that points elsewhere
        // fails the prefix test. Path.startsWith compares whole name elements, so a sibling like
        // "pkg2" is not treated as inside "pkg". A name resolving to the directory itself is also
        // refused.
        File canonicalFile = new File(file, relativePath).getCanonicalFile();
        if (!canonicalFile.toPath().startsWith(file.getCanonicalFile().toPath())
                || canonicalFile.equals(file.getCanonicalFile())) {
            throw new UiIoException(2131558611);
        }
        return canonicalFile;
    }

    // 0 = CPU, 1 = GPU, 2 = memory, -1 = not a tracked sensor.
    public static int sensorCategory(String sensorName) {
        String normalized = sensorName.toLowerCase(Locale.ROOT).trim();
        // Exclusion words win over every category, so "cpu_limit" or "gpu-freq" return -1 even
        // though they start like CPU or GPU names.
        if (!normalized.matches(".*(?:battery|skin|virtual|bcl|threshold|voltage|current|freq|trip|limit|vbat|ibat|socd).*")) {
            // Examples: "cpu-1-0-therm" matches the numbered-suffix and therm forms, and "little"
            // or "bigcore" also count as CPU. The input is lowercased and trimmed first, so
            // "GPUSS-0 " returns 1 and "soc_ddr" returns 2.
            if (normalized.matches("(?:cpu|cpuss)(?:[-_]?[0-9]+)*(?:[-_](?:thermal|therm|temp))?") || normalized.equals("coretemp")
                    || normalized.matches("(?:big|mid|little)(?:core)?")) {
                return 0;
            }
            if (normalized.matches("(?:gpu|gpuss|g3d)(?:[-_]?[0-9]+)*(?:[-_](?:thermal|therm|temp))?")) {
                return 1;
            }
            if (normalized.matches("(?:soc[-_])?(?:ddr|dram|lpddr[0-9]*|memory|mem)(?:[-_]?[0-9]+)*(?:[-_](?:thermal|therm|temp))?")) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Returns the byte count copied. The interrupt flag is checked after every read so a cancelled
     * thread stops a long copy. The chunk that pushes the total past the limit is never written,
     * so `out` holds at most `limit` bytes. A limit of 0 fails on the first non-empty read.
     */
    public static long copyLimited(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[65536];
        long copied = 0L;
        while (true) {
            int count = in.read(buffer);
            if (count == -1) {
                return copied;
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            copied += (long) count;
            if (copied > limit) {
                break;
            }
            out.write(buffer, 0, count);
        }
        throw new UiIoException(2131558601);
    }

    // Checks for a 64-bit little-endian ELF shared object built for AArch64.
    public static boolean isArm64SharedObject(File file) {
        try {
            try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
                byte[] header = new byte[64];
                // A file shorter than 64 bytes makes readFully throw EOFException, which the outer
                // catch turns into false.
                stream.readFully(header);
                if (header[0] == 127) {
                    boolean ok = true;
                    if (header[1] == 69 && header[2] == 76 && header[3] == 70 && header[4] == 2 && header[5] == 1 && header[6] == 1
                            && header[16] == 3 && header[17] == 0 && (header[18] & 0xff) == 183 && header[19] == 0) {
                        return ok;
                    }
                }
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns headers in a case-insensitive map, so "Content-Length" and "content-length" collide
     * and the duplicate check rejects them. Each line costs its length plus 2 for the line ending
     * against a 16384 budget; three 100-character lines use 306. A blank line ends the block.
     */
    public static TreeMap readHeaders(BufferedSource source) throws IOException {
        TreeMap map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int remaining = 16384;
        while (true) {
            String line = source.readLine(Math.min(4096, remaining));
            remaining -= line.length() + 2;
            if (remaining < 0) {
                throw new IOException("IGD headers too large");
            }
            if (line.isEmpty()) {
                return map;
            }
            int colon = line.indexOf(58);
            // A missing separator or an empty name (separator at index 0) is rejected; name and
            // value are both trimmed.
            if (colon < 1) {
                throw new IOException("Invalid IGD header");
            }
            String headerName = line.substring(0, colon).trim();
            colon++;
            String headerValue = line.substring(colon).trim();
            if (map.containsKey(headerName)) {
                break;
            }
            map.put(headerName, headerValue);
        }
        throw new IOException("Duplicate IGD header");
    }

    /**
     * Every failure, whether missing file, permission error or directory, becomes "", so callers
     * cannot tell an absent file from an empty one.
     */
    public static String readTrimmed(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Every driver operation calls this after taking its lock, so no package is read or written
     * while the game library reports a removal in progress.
     */
    public static void ensureNoPendingRemoval(Context context) throws UiIoException {
        if (new GameLibrary(context, 2).isRemovalPending()) {
            throw new UiIoException(2131559788);
        }
    }

    /**
     * Index 0 sets the global choice, where "global" is meaningless and "system" maps to "". For
     * other indices, "global" removes the key so lookups fall back, "system" stores "" as an
     * explicit system choice, and any other id must load first. The key is hex, so -1 becomes
     * "game_FFFFFFFF".
     */
    public void setGameDriver(int titleId, String driverId) throws IOException {
        if (driverId == null) {
            throw new UiIoException(2131558615);
        }
        if (titleId == 0) {
            if (driverId.equals("global")) {
                throw new UiIoException(2131558606);
            }
            setSelectedDriver(driverId.equals("system") ? "" : driverId);
            return;
        }
        if (driverId.equals("system")) {
            driverId = "";
        }
        if (!driverId.isEmpty() && !driverId.equals("global")) {
            loadDriver(driverId);
        }
        SharedPreferences.Editor editor = ((Context) this.first).getSharedPreferences("vulkan_drivers", 0).edit();
        String key = String.format(Locale.ROOT, "game_%08X", Integer.valueOf(titleId));
        if (driverId.equals("global")) {
            editor.remove(key);
        } else {
            editor.putString(key, driverId);
        }
        // commit is synchronous and reports failure, which is turned into an exception rather than
        // silently lost.
        if (!editor.commit()) {
            throw new UiIoException(2131558569);
        }
    }

    /**
     * An empty id selects the system driver; any other id must load successfully before it is
     * stored.
     */
    public void setSelectedDriver(String driverId) throws IOException {
        if (!driverId.isEmpty()) {
            loadDriver(driverId);
        }
        if (!((Context) this.first).getSharedPreferences("vulkan_drivers", 0).edit().putString("selected", driverId).commit()) {
            throw new UiIoException(2131558569);
        }
    }

    public String getSelectedDriver() {
        return ((Context) this.first).getSharedPreferences("vulkan_drivers", 0).getString("selected", "");
    }

    /**
     * Maps the stored setting to the id to use, where "" means the system driver; a game set to
     * "global" follows whatever `getSelectedDriver` returns at call time.
     */
    public String resolveGameDriver(int titleId) {
        String setting = getGameDriverSetting(titleId);
        if (setting.equals("global")) {
            return getSelectedDriver();
        }
        if (setting.equals("system")) {
            return "";
        }
        return setting;
    }

    /**
     * Returns "system", "global" or a hash. A missing per-game key means "global" and a stored ""
     * means "system", matching how `setGameDriver` writes them. Index 0 never returns "global".
     */
    public String getGameDriverSetting(int titleId) {
        if (titleId == 0) {
            if (getSelectedDriver().isEmpty()) {
                return "system";
            }
            return getSelectedDriver();
        }
        String value = ((Context) this.first).getSharedPreferences("vulkan_drivers", 0)
                .getString(String.format(Locale.ROOT, "game_%08X", Integer.valueOf(titleId)), null);
        if (value == null) {
            return "global";
        }
        if (value.isEmpty()) {
            return "system";
        }
        return value;
    }

    /**
     * Absent paths pass, since `installDriverLocked` creates them. A symlink or any non-directory
     * at either level is refused, and links are not followed when testing.
     */
    public void checkDirectories() throws IOException {
        Path rootDir = ((Context) this.first).getFilesDir().getCanonicalFile().toPath().resolve("vulkan_drivers");
        Path[] paths = {rootDir, rootDir.resolve("packages")};
        for (Path path : paths) {
            if (Files.isSymbolicLink(path) || Files.exists(path, LinkOption.NOFOLLOW_LINKS)
                    && !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                throw new UiIoException(2131559792);
            }
        }
    }

    @Override
    public void onDown() {
        ((EmulatorTask) this.second).run();
    }

    @Override
    public void onSelect(TouchResolvedState touchResolvedState) {
        // Stick values are divided by 32767, so 32767 gives 1.0 and -32768 gives about -1.00003;
        // triggers are divided by 255 into 0..1.
        float lx = touchResolvedState.thumbLX / 32767.0f;
        float ly = touchResolvedState.thumbLY / 32767.0f;
        float rx = touchResolvedState.thumbRX / 32767.0f;
        float ry = touchResolvedState.thumbRY / 32767.0f;
        float lt = touchResolvedState.leftTrigger / 255.0f;
        float rt = touchResolvedState.rightTrigger / 255.0f;
        EmulatorCallback callback = (EmulatorCallback) this.first;
        int buttons = touchResolvedState.buttons;
        EmulatorActivity activity = callback.activity;
        activity.touchButtons = buttons;
        // The six axes are written in the order LX, LY, RX, RY, LT, RT. Buttons are stored before
        // `applyTouchInput` runs so it sees a consistent button and axis snapshot.
        System.arraycopy(new float[]{lx, ly, rx, ry, lt, rt}, 0, activity.touchAxes, 0, 6);
        activity.applyTouchInput();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {}

    /**
     * Returns a copy with the order list under the reserved key, so the Bundle constructor can
     * restore the LRU order.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle((Bundle) this.first);
        bundle.putStringArrayList("__navigation_order", new ArrayList<>((ArrayList) this.second));
        return bundle;
    }

    public String optString(String key, String fallback) {
        String optString = ((JSONObject) this.second).optString(key, fallback);
        ContextChecks.checkNotNullValue(optString, "optString(...)");
        return optString;
    }

    /**
     * Takes the ResourceLock, then the DriverLock; try-with-resources releases them in reverse
     * order even when installation fails.
     */
    public DriverEntry installDriver(InputStream stream, String displayName) throws IOException, NoSuchAlgorithmException, JSONException {
        Context context = (Context) this.first;
        try (ResourceLock resourceLock = new ResourceLock(context.getFilesDir());
             DriverLock driverLock = new DriverLock(context)) {
            ensureNoPendingRemoval(context);
            checkDirectories();
            return installDriverLocked(stream, displayName);
        }
    }

    public DriverEntry installDriverLocked(InputStream stream, String displayName) throws IOException, NoSuchAlgorithmException, JSONException {
        File packagesDir = (File) this.second;
        packagesDir.mkdirs();
        Context context = (Context) this.first;
        // The upload is staged in the cache directory. Unpacking goes into a uniquely named
        // ".install-" directory inside the packages directory, so the final rename stays within
        // one directory and `deleteInstallDir` accepts it.
        File uploadFile = File.createTempFile("driver-", ".tmp", context.getCacheDir());
        File installDir = new File(packagesDir, ".install-" + UUID.randomUUID());
        if (!installDir.mkdir()) {
            throw new UiIoException(2131558569, new Object[0]);
        }
        try {
            try (OutputStream fileOutputStream = new FileOutputStream(uploadFile)) {
                // The raw upload is capped at 134217728 bytes (128 MiB) before hashing.
                copyLimited(stream, fileOutputStream, 134217728L);
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream fileInputStream = new FileInputStream(uploadFile)) {
                byte[] readBuffer = new byte[65536];
                while (true) {
                    int read = fileInputStream.read(readBuffer);
                    if (read == -1) {
                        break;
                    }
                    digest.update(readBuffer, 0, read);
                }
            }
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : digest.digest()) {
                // Produces 64 lowercase hex characters, exactly the id form `loadDriver` accepts.
                hexBuilder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            String hashHex = hexBuilder.toString();
            // Re-uploading identical bytes finds the existing package by hash and returns it
            // without unpacking again.
            if (new File(packagesDir, hashHex).isDirectory()) {
                return loadDriver(hashHex);
            }
            // A bare AArch64 shared object is stored under a fixed name; anything else must open
            // as a zip archive.
            if (isArm64SharedObject(uploadFile)) {
                Files.copy(uploadFile.toPath(), new File(installDir, "libvulkan_custom.so").toPath());
            } else {
                try (ZipFile zipFile = new ZipFile(uploadFile)) {
                    Enumeration entries = zipFile.entries();
                    HashSet seen = new HashSet<>();
                    long total = 0L;
                    int count = 0;
                    while (entries.hasMoreElements()) {
                        // More than 128 entries, or two entries resolving to the same canonical
                        // path, reject the whole archive.
                        if (++count > 128) {
                            throw new IOException(context.getString(2131560062));
                        }
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        // Backslashes become slashes before `resolveEntry`, so Windows-style names
                        // are confined like any other path.
                        File target = resolveEntry(installDir, entry.getName().replace('\\', '/'));
                        if (!seen.add(target.getCanonicalPath())) {
                            throw new IOException(context.getString(2131560062));
                        }
                        if (entry.isDirectory()) {
                            target.mkdirs();
                            continue;
                        }
                        target.getParentFile().mkdirs();
                        try (InputStream inputStream = zipFile.getInputStream(entry);
                             OutputStream fileOutputStream = new FileOutputStream(target)) {
                            // The uncompressed budget of 268435456 bytes (256 MiB) is shared
                            // across entries: after 200 MiB are written, the next entry may add at
                            // most 56 MiB.
                            total += copyLimited(inputStream, fileOutputStream, 268435456L - total);
                        }
                    }
                }
            }
            JSONObject manifest;
            try {
                // Failures from building the manifest are mapped to three distinct user-facing
                // errors by exception type.
                manifest = ArchiveUtils.buildDriverManifest(installDir, displayName);
            } catch (StorageException g1) {
                throw new UiIoException(2131558580, new Object[0]);
            } catch (ConfigException f) {
                throw new UiIoException(2131560065, new Object[0]);
            } catch (Exception e) {
                throw new UiIoException(2131560062, new Object[0]);
            }
            // optInt yields 0 when minApi is absent, so such packages pass on any SDK.
            int minApi = manifest.optInt("minApi");
            int sdk = Build.VERSION.SDK_INT;
            if (minApi > sdk) {
                throw new UiIoException(2131560064, minApi, sdk);
            }
            // "library" and "layers" are required keys, where a missing one throws JSONException,
            // while "nramv" is optional. Every referenced file must resolve inside the staging
            // directory and pass `checkLibrary`.
            String library = manifest.getString("library");
            if (!library.isEmpty()) {
                checkLibrary(resolveEntry(installDir, library));
            }
            JSONArray layers = manifest.getJSONArray("layers");
            for (int i = 0; i < layers.length(); i++) {
                checkLibrary(resolveEntry(installDir, layers.getJSONObject(i).getString("library")));
            }
            String nramv = manifest.optString("nramv");
            if (!nramv.isEmpty()) {
                checkLibrary(resolveEntry(installDir, nramv));
            }
            // installed.json is written before the rename so a published hash directory always has
            // the file `loadDriver` reads.
            Files.write(new File(installDir, "installed.json").toPath(), manifest.toString().getBytes(StandardCharsets.UTF_8));
            // The rename publishes the whole package in one step under its hash. If it fails, for
            // example because that directory now exists, the staging copy is deleted in the
            // finally block.
            File publishedDir = new File(packagesDir, hashHex);
            if (!installDir.renameTo(publishedDir)) {
                throw new UiIoException(2131558569, new Object[0]);
            }
            try {
                return loadDriver(hashHex);
            } catch (Throwable e) {
                publishedDir.renameTo(installDir);
                throw e;
            }
        } finally {
            // After a successful rename the staging directory no longer exists, so
            // `deleteInstallDir` returns early. Otherwise it removes the partial unpack.
            uploadFile.delete();
            deleteInstallDir(installDir);
        }
    }

    /**
     * Failures in locking, the pending-removal check or the directory check yield an empty list
     * instead of an exception. Each unloadable entry, including ".install-" staging directories
     * that fail the hash pattern, is skipped silently.
     */
    public ArrayList listDrivers() {
        Context context = (Context) this.first;
        ArrayList list = new ArrayList<>();
        try (DriverLock driverLock = new DriverLock(context)) {
            ensureNoPendingRemoval(context);
            checkDirectories();
            File[] dirs = ((File) this.second).listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    try {
                        list.add(loadDriver(dir.getName()));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (IOException e) {
            return list;
        }
        list.sort(Comparator.comparing(new ValueExtractor(16)));
        return list;
    }

    /**
     * Fills `bundle` with the hook directory, the driver path and the layer-config JSON. An empty
     * id selects the system driver and leaves both driver values as "". The lock is closed on
     * every path, and a failure while closing is attached as suppressed to the original error.
     */
    public void putDriverConfig(Bundle bundle, String driverId, int titleId) throws IOException {
        try {
            Context context;
            DriverLock lock = new DriverLock(context = (Context) this.first);
            Throwable error;
            l1: {
                DriverEntry entry;
                try {
                    ensureNoPendingRemoval(context);
                    bundle.putString("android_vulkan_hook_dir", context.getApplicationInfo().nativeLibraryDir);
                    if (driverId.isEmpty()) {
                        entry = null;
                    } else {
                        entry = loadDriver(driverId);
                    }
                } catch (Throwable err1) {
                    error = err1;
                    break l1;
                }
                String empty = "";
                try {
                    String absolutePath;
                    String libraryName;
                    if (entry != null && !(libraryName = entry.libraryName).isEmpty()) {
                        absolutePath = new File(entry.directory, libraryName).getAbsolutePath();
                    } else {
                        absolutePath = "";
                    }
                    bundle.putString("android_vulkan_driver_path", absolutePath);
                    bundle.putString("android_vulkan_layer_config", entry != null ? new DriverOptions(context).buildLayerJson(entry, titleId).toString() : empty);
                } catch (Throwable err1) {
                    error = err1;
                    break l1;
                }
                lock.close();
                return;
            }
            try {
                lock.close();
            } catch (Throwable err1) {
                error.addSuppressed(err1);
            }
            throw error;
        } catch (Throwable undeclared) {
            // `rethrow` lets checked exceptions such as IOException pass through unwrapped.
            throw rethrow(undeclared);
        }
    }

    /**
     * Throws CatalogException("unsafe_path") unless the listing's metadata matches the expected
     * category in `first` and the components in `second`. "profile" needs a verified listing with
     * both sub-fields empty. "title-saves" needs a verified listing, component 1 equal to
     * `peer`, and an empty `current`. Other categories compare components 1 and 3.
     */
    public void closeQuietly(ArchiveListing archiveListing) throws CatalogException {
        MetadataController metadataController = archiveListing.metadata;
        String category = (String) this.first;
        if (category.equals((String) metadataController.owner)) {
            String[] components = (String[]) this.second;
            if (components[0].equals((String) metadataController.support)) {
                boolean isProfile = category.equals("profile");
                boolean verified = archiveListing.verified;
                String current = (String) metadataController.current;
                String peer = (String) metadataController.peer;
                if (isProfile) {
                    if (!verified || !peer.isEmpty() || !current.isEmpty()) {
                        throw new CatalogException("unsafe_path");
                    }
                } else if (category.equals("title-saves")) {
                    if (!verified || !components[1].equals(peer) || !current.isEmpty()) {
                        throw new CatalogException("unsafe_path");
                    }
                } else if (!components[1].equals(peer) || !components[3].equals(current)) {
                    throw new CatalogException("unsafe_path");
                }
                return;
            }
        }
        throw new CatalogException("unsafe_path");
    }

    /**
     * The in-memory JSON is updated first and then written out whole through AtomicFile. On
     * failure the partial file is discarded with failWrite, but the put into `second` is not
     * undone.
     */
    public void saveValue(String key, String value) {
        try {
            AtomicFile file = (AtomicFile) this.first;
            JSONObject json = (JSONObject) this.second;
            json.put(key, value);
            FileOutputStream stream = null;
            try {
                stream = file.startWrite();
                String text = json.toString();
                ContextChecks.checkNotNullValue(text, "toString(...)");
                byte[] bytes = text.getBytes(TextCharsets.DEFAULT);
                ContextChecks.checkNotNullValue(bytes, "getBytes(...)");
                stream.write(bytes);
                file.finishWrite(stream);
                return;
            } catch (Exception e) {
                file.failWrite(stream);
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The id must be exactly 64 lowercase hex characters, which also rules out "", "." and staging
     * names. The package is re-verified on every call, so a file changed after install is caught
     * here.
     */
    public DriverEntry loadDriver(String driverId) throws IOException {
        Context context = (Context) this.first;
        try {
            try (DriverLock driverLock = new DriverLock(context)) {
                ensureNoPendingRemoval(context);
                checkDirectories();
                if (driverId == null || !driverId.matches("[a-f0-9]{64}")) {
                    throw new UiIoException(2131558610);
                }
                File dir = new File((File) this.second, driverId);
                GameLibrary.directoryDigest(dir.toPath(), false);
                // installed.json is the manifest written at install time. `verifyDriverManifest`
                // checks it against the directory contents before any field is trusted.
                JSONObject installed = new JSONObject(new String(Files.readAllBytes(new File(dir, "installed.json")
                        .toPath()), StandardCharsets.UTF_8));
                JSONObject manifest;
                try {
                    manifest = ArchiveUtils.verifyDriverManifest(dir, installed);
                } catch (StorageException g1) {
                    throw new UiIoException(2131558580);
                } catch (ConfigException f) {
                    throw new UiIoException(2131560065);
                } catch (Exception e) {
                    throw new UiIoException(2131560062);
                }
                String library = manifest.getString("library");
                File libraryFile;
                if (library.isEmpty()) {
                    libraryFile = null;
                } else {
                    libraryFile = resolveEntry(dir, library);
                }
                if (libraryFile != null) {
                    checkLibrary(libraryFile);
                }
                int minApi = manifest.optInt("minApi");
                int sdk = Build.VERSION.SDK_INT;
                if (minApi > sdk) {
                    throw new UiIoException(2131560064, minApi, sdk);
                }
                JSONArray layers = manifest.optJSONArray("layers");
                // A package must provide a driver library or at least one layer: library "" with
                // no or empty "layers" is rejected.
                if (libraryFile == null && (layers == null || layers.length() == 0)) {
                    throw new UiIoException(2131560062);
                }
                if (layers != null) {
                    for (int i = 0; i < layers.length(); i++) {
                        checkLibrary(resolveEntry(dir, layers.getJSONObject(i).getString("library")));
                    }
                }
                String nramv = manifest.optString("nramv");
                if (!nramv.isEmpty()) {
                    checkLibrary(resolveEntry(dir, nramv));
                }
                return new DriverEntry(driverId, manifest.getString("name"), library, dir, manifest);
            }
        } catch (JSONException e) {
            // Malformed or missing JSON fields surface as IOException with the localised generic
            // error, keeping the cause.
            throw new IOException(context.getString(2131560062), e);
        }
    }

    /**
     * Deletes only a direct child of the packages directory whose name starts with ".install-"; a
     * missing path is a no-op.
     */
    public void deleteInstallDir(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (!file.getCanonicalFile().getParentFile().equals(((File) this.second).getCanonicalFile())
                || !file.getName().startsWith(".install-")) {
            throw new UiIoException(2131558612);
        }
        Stream stream = Files.walk(file.toPath());
        try {
            // Reverse path order puts each child before its parent, so ".install-x/a/b.so" is
            // deleted before ".install-x/a" and every directory is empty when removed. The stream
            // is closed on both the success and failure paths.
            BaseStream sorted = stream.sorted(Comparator.reverseOrder());
            Objects.requireNonNull(sorted);
            for (Iterator iterator = sorted.iterator(); iterator.hasNext();) {
                Path path = (Path) iterator.next();
                Files.delete(path);
            }
        } catch (Throwable e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e1) {
                    e.addSuppressed(e1);
                }
            }
            throw e;
        }
        stream.close();
    }

    /**
     * Performs one HTTP/1.1 exchange: GET when `body` is null, otherwise a SOAP POST. Returns the
     * response body for status 200 or 500. The whole call is bounded by the absolute
     * `deadlineNanos`, and the body is capped at 262144 bytes (256 KiB).
     */
    public byte[] sendSoapRequest(URI uri, String soapAction, byte[] body, long deadlineNanos) throws IOException {
        String host = (String) this.first;
        UpnpGateway.validateGatewayUrl(uri, host);
        // Less than 1 ms left before the deadline fails immediately instead of opening a socket.
        long toMillis = TimeUnit.NANOSECONDS.toMillis(deadlineNanos - System.nanoTime());
        if (toMillis < 1L) {
            throw new SocketTimeoutException("IGD deadline");
        }
        int port;
        if (uri.getPort() == -1) {
            port = 80;
        } else {
            port = uri.getPort();
        }
        try (Socket socket = ((SocketFactory) this.second).createSocket()) {
            // The connect timeout is the smaller of 1500 ms and the time left, for example 900 ms
            // when only 900 ms remain.
            socket.connect(new InetSocketAddress(host, port), (int) Math.min(1500L, toMillis));
            Source socketSource = SocketStreams.source(socket);
            BufferedSource source = new BufferedSource(socketSource);
            Buffer buffer = source.buffer;
            BufferedSink sink = SocketStreams.buffer(SocketStreams.sink(socket));
            Timeout readTimeout = socketSource.timeout();
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // Each read or write may block for 1500 ms, and all of them together must finish
            // before the overall deadline.
            readTimeout.timeout(1500L, unit).deadline(deadlineNanos);
            sink.sink.timeout().timeout(1500L, unit).deadline(deadlineNanos);
            String rawPath = uri.getRawPath();
            if (rawPath == null || rawPath.isEmpty()) {
                rawPath = "/";
            }
            // The request line keeps the raw path and query as given; an empty path becomes "/".
            String target = uri.getRawQuery() != null ? rawPath + "?" + uri.getRawQuery() : rawPath;
            StringBuilder builder = new StringBuilder(body == null ? "GET " : "POST ");
            builder.append(target);
            // The Host header always carries the port, for example "host:80" even when the default
            // applies. "Connection: close" lets a response with no length run until EOF.
            builder.append(" HTTP/1.1\r\nHost: ");
            builder.append(host);
            builder.append(':');
            builder.append(port);
            builder.append("\r\nConnection: close\r\n");
            if (body != null) {
                builder.append("Content-Type: text/xml; charset=utf-8\r\nContent-Length: ");
                builder.append(body.length);
                builder.append("\r\nSOAPAction: \"");
                builder.append(soapAction);
                builder.append("\"\r\n");
            }
            sink.write(builder.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            if (body != null) {
                sink.write(body);
            }
            sink.flush();
            // Only HTTP/1.0 or 1.1 with status 200 or 500 is accepted; 500 is kept so a SOAP fault
            // body reaches the caller.
            String[] statusLine = source.readLine(4096L).split(" ", 3);
            if (statusLine.length < 2 || !statusLine[0].equals("HTTP/1.1") && !statusLine[0].equals("HTTP/1.0")
                    || !statusLine[1].equals("200") && !statusLine[1].equals("500")) {
                throw new IOException("Invalid IGD HTTP status");
            }
            TreeMap headers = readHeaders(source);
            if (headers.containsKey("Content-Encoding") && !((String) headers.get("Content-Encoding")).equalsIgnoreCase("identity")) {
                throw new IOException("Unsupported IGD content encoding");
            }
            String transferEncoding = (String) headers.get("Transfer-Encoding");
            String contentLengthHeader = (String) headers.get("Content-Length");
            // Chunked is the only accepted transfer encoding, and it may not appear together with
            // Content-Length.
            if (transferEncoding != null) {
                if (!transferEncoding.equalsIgnoreCase("chunked") || contentLengthHeader != null) {
                    throw new IOException("Invalid IGD framing");
                }
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                do {
                    // Chunk extensions after ';' are ignored; "1a;x" means 26 bytes. A negative
                    // size, or one that would push the total past the cap, is rejected.
                    long chunkSize = Long.parseLong(source.readLine(128L).split(";", 2)[0].trim(), 16);
                    if (chunkSize < 0L || chunkSize > 262144 - output.size()) {
                        throw new IOException("IGD body too large");
                    }
                    if (chunkSize == 0L) {
                        // The zero-size chunk ends the body; the trailer block is read through
                        // `readHeaders` and discarded.
                        readHeaders(source);
                        return output.toByteArray();
                    }
                    source.require(chunkSize);
                    output.write(buffer.readByteArray(chunkSize));
                } while (source.readByte() == 13 && source.readByte() == 10);
                throw new IOException("Invalid IGD chunk terminator");
            }
            if (contentLengthHeader != null) {
                long contentLength = Long.parseLong(contentLengthHeader);
                if (contentLength < 0L || contentLength > 262144L) {
                    throw new IOException("IGD body too large");
                }
                source.require(contentLength);
                return buffer.readByteArray(contentLength);
            }
            // With neither length nor chunking, the body runs to connection close and is still
            // capped at 262144 bytes.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] readBuffer = new byte[4096];
            InputStream inputStream = new SourceStream(source, 1);
            while (true) {
                int read = inputStream.read(readBuffer);
                if (read == -1) {
                    break;
                }
                if (output.size() + read > 262144) {
                    throw new IOException("IGD body too large");
                }
                output.write(readBuffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    /**
     * Only "title-saves" is checked. An existing entry that is not a directory, tested without
     * following links, is rejected, while absent paths pass.
     */
    public void checkPath(Path path) throws CatalogException {
        if (((String) this.first).equals("title-saves") && ContentDeleter.existsNoFollow(path) && !Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            throw new CatalogException("unsafe_path");
        }
    }

    /**
     * Tags the view with its key. If a state is stored for the key, the key moves to the end of
     * the order so it is evicted last. `bindStateRestore` receives the stored Bundle, which is
     * null when none exists.
     */
    public void restoreState(View view, String key) {
        view.setTag(2131165266, key);
        Bundle states = (Bundle) this.first;
        if (states.containsKey(key)) {
            ArrayList order = (ArrayList) this.second;
            order.remove(key);
            order.add(key);
        }
        SettingsTransfer.bindStateRestore(view, states.getBundle(key));
    }

    /**
     * Returns the highest temperature among valid entries of `category`, or NaN when none is
     * valid. With a label filter, only the matching group is read. A matching group with several
     * members is ambiguous, so all of them are counted invalid and no value is read.
     */
    public SensorReading readSensor(int category, String label) {
        SensorReading reading = new SensorReading();
        reading.value = Double.NaN;
        int filtered;
        if (label != null && !label.isEmpty()) {
            filtered = 1;
        } else {
            filtered = 0;
        }
        for (SafEntryGroup safEntryGroup : (List<SafEntryGroup>) ((ArrayList) this.first).get(category)) {
            if (filtered != 0 && !safEntryGroup.label.equals(label)) {
                continue;
            }
            if (filtered != 0 && safEntryGroup.multiple) {
                int invalid = reading.invalidCount;
                reading.invalidCount = safEntryGroup.entries.size() + invalid;
                return reading;
            }
            for (LaunchConfig entry : (List<LaunchConfig>) safEntryGroup.entries) {
                String type = readTrimmed(entry.cacheDir);
                // The entry counts only if its identity file still reads the stored value, and its
                // label file is still present with the same text, or still absent, as recorded at
                // scan time. Otherwise it is counted invalid, so a renumbered zone is not misread.
                if (entry.hash.equals(type)) {
                    File labelFile = entry.saveDir;
                    if (labelFile == null || (entry.isDiscBased
                            ? entry.locale.equals(readTrimmed(labelFile)) && labelFile.exists()
                            : !labelFile.exists())) {
                        File tempFile = entry.dataDir;
                        String text = readTrimmed(tempFile);
                        if (text.isEmpty()) {
                            reading.emptyCount++;
                            continue;
                        }
                        double temperature;
                        try {
                            // The raw value is divided by 1000: "45000" gives 45.0. Only values
                            // strictly between -20 and 150 are kept, so "150000" counts as
                            // invalid.
                            temperature = Double.parseDouble(text) / 1000.0;
                            if (!Double.isFinite(temperature) || !(temperature > -20.0) || !(temperature < 150.0)) {
                                temperature = Double.NaN;
                            }
                        } catch (NumberFormatException numberFormatException) {
                            temperature = Double.NaN;
                        }
                        if (Double.isNaN(temperature)) {
                            reading.invalidCount++;
                            continue;
                        }
                        // Strictly greater wins, so on a tie the first group scanned keeps the
                        // label and path.
                        if (Double.isNaN(reading.value) || temperature > reading.value) {
                            reading.value = temperature;
                            reading.label = safEntryGroup.label;
                            reading.path = safEntryGroup.path;
                            reading.kind = safEntryGroup.kind;
                            reading.filePath = tempFile.getAbsolutePath();
                        }
                        reading.validCount++;
                        continue;
                    }
                }
                reading.invalidCount++;
            }
            if (filtered != 0) {
                break;
            }
        }
        return reading;
    }

    /**
     * Skips views that are null or not yet laid out (width 0). An empty capture leaves any earlier
     * saved state in place. A non-empty one replaces it and moves the key to the most recent end.
     */
    public void saveState(View view, String key) {
        if (view != null && view.getWidth() != 0) {
            Bundle bundle = SettingsTransfer.saveFocusState(view);
            boolean empty = bundle.isEmpty();
            ArrayList order = (ArrayList) this.second;
            Bundle states = (Bundle) this.first;
            if (!empty) {
                states.putBundle(key, bundle);
                order.remove(key);
                order.add(key);
            }
            // Drop the oldest saved states beyond the cap.
            while (states.size() > 96) {
                states.remove((String) order.remove(0));
            }
        }
    }

    /**
     * Takes the ResourceLock and DriverLock in the same order as `installDriver`, rechecks for a
     * pending removal, then stores the per-game setting through `setGameDriver`.
     */
    public void setOnClickListener(int titleId, String driverId) throws IOException {
        Context context = (Context) this.first;
        try (ResourceLock resourceLock = new ResourceLock(context.getFilesDir());
             DriverLock driverLock = new DriverLock(context)) {
            ensureNoPendingRemoval(context);
            setGameDriver(titleId, driverId);
        }
    }

    /**
     * The type parameter is erased, so the cast performs no check and any Throwable, checked or
     * not, is thrown unchanged. The declared return type lets callers write `throw rethrow(e)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
