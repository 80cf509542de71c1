/*
 * Static helpers for the emulator app that check executable images, map content URIs and paths to
 * canonical files, build launch intents for other packages, merge achievement data from local
 * profiles, and edit touch-control drafts. Several resolvers chain together. resolveContentFile
 * hands off to resolveStorageDocument or to a descriptor readlink followed by isAllowedPath, and
 * resolveGameFile combines these with image checks before recording a launch. Intent building runs
 * through buildPackageIntent, isExportedLaunchable, requireEnabledActivity and isPlainLaunchable.
 * The roots* fields form a cache of config-file roots, guarded by the class monitor that
 * getCachedRoots and getNamedDirectory both hold.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.util.AtomicFile;
import android.util.Log;
import android.view.InputDevice;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xex.ImageInfo;

public abstract class EmulatorUtils {
    /**
     * Array returned by GameSettings.rootsNative. Indices 0 to 2 are read by getNamedDirectory for
     * "content", "cache_host" and "app_log", and index 3 is read by getUiLocale. The same array
     * instance is handed to every caller, so callers must not modify it.
     */
    public static String[] cachedRoots;
    /**
     * The config file's identity at the last load: its path, modification time, size and file key.
     * getCachedRoots compares all four against the current file to decide whether to reload.
     */
    public static File rootsFile;
    public static FileTime rootsModified;
    public static long rootsSize;
    public static Object rootsFileKey;
    public static final int[] RETENTION_DAYS = {1, 7, 30};

    /**
     * The name must pass ArchiveUtils.requireSafeName before it is joined to the files dir.
     * resolveSafeFile then rebases the joined path onto the canonical data dir and rejects any
     * symlink along it.
     */
    public static File resolveFilesDirFile(Context context, String name) throws IOException {
        ArchiveUtils.requireSafeName(name);
        return resolveSafeFile(context, new File(context.getFilesDir(), name));
    }

    /**
     * Checks only header structure, never content. A "XEX" request that fails its magic check
     * falls through to the ELF test and is rejected there, because the format string is not "ELF".
     * All multi-byte reads are big-endian, as RandomAccessFile defines them.
     */
    public static boolean isValidImageHeader(File file, String format) throws IOException {
        boolean valid;
        try (RandomAccessFile image = new RandomAccessFile(file, "r")) {
            long length = image.length();
            valid = false;
            // Files shorter than 24 bytes fail for both formats, since the XEX fields read below
            // end at offset 24.
            if (length < 24L) {
                return false;
            }
            int magic = image.readInt();
            // The magic is one of two accepted values. The two offsets are read as unsigned 32-bit
            // numbers so that values with the high bit set do not turn negative.
            if ("XEX".equals(format) && (magic == 1480939569 || magic == 1480939570)) {
                image.seek(8L);
                long dataOffset = Integer.toUnsignedLong(image.readInt());
                image.seek(20L);
                long headerCount = Integer.toUnsignedLong(image.readInt());
                // The header entries are 8 bytes each and sit between offset 24 and dataOffset.
                // For example, dataOffset 256 allows at most (256-24)/8 = 29 entries. A dataOffset
                // at or past the file end is rejected.
                if (dataOffset >= 24L && dataOffset < image.length()
                        && headerCount <= (dataOffset - 24L) / 8L) {
                    valid = true;
                }
                return valid;
            }
            // The ELF path needs at least 52 bytes. After the 4-byte magic, the next two bytes
            // must be 1 and 2.
            if (!"ELF".equals(format) || magic != 2135247942 || image.length() < 52L || image.readUnsignedByte() != 1
                    || image.readUnsignedByte() != 2) {
                return false;
            }
            image.seek(16L);
            // The halfwords at offsets 16 and 18 must be 2 and 20 exactly.
            if (image.readUnsignedShort() != 2 || image.readUnsignedShort() != 20) {
                return false;
            }
            image.seek(24L);
            long entryPoint = Integer.toUnsignedLong(image.readInt());
            long programHeaderOffset = Integer.toUnsignedLong(image.readInt());
            image.seek(40L);
            int headerSize = image.readUnsignedShort();
            int programHeaderSize = image.readUnsignedShort();
            int programHeaderCount = image.readUnsignedShort();
            // The entry point must be nonzero. The program headers must start at or after byte 52
            // and use 32-byte entries, and the whole table must fit in the file. For example,
            // offset 52 with 3 entries needs 52 + 96 = 148 bytes or more.
            if (entryPoint != 0L && programHeaderOffset >= 52L && headerSize >= 52
                    && headerSize <= image.length() && programHeaderSize == 32 && programHeaderCount > 0
                    && (long) programHeaderSize * programHeaderCount + programHeaderOffset <= image.length()) {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean isSecureHttpsUrl(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme().equalsIgnoreCase("https") && uri.getHost() != null && !uri.getHost().isEmpty()
                    && uri.getRawUserInfo() == null && uri.getRawFragment() == null) {
                return uri.getPort() == -1 || uri.getPort() == 443;
            }
        } catch (Exception e) {
            // Malformed URLs are rejected below.
        }
        return false;
    }

    /**
     * When the ActivityInfo is an alias, its targetActivity is looked up in the same package. The
     * target, and the target's application, must both be enabled. Every failure surfaces as
     * NameNotFoundException, which the intent-building callers treat as "not launchable".
     */
    public static ActivityInfo requireEnabledActivity(Context context, ActivityInfo info) throws PackageManager.NameNotFoundException {
        ActivityInfo target;
        if (info.targetActivity == null) {
            target = info;
        } else {
            target = context.getPackageManager()
                    .getActivityInfo(new ComponentName(info.packageName, info.targetActivity), 0);
        }
        if (info.packageName.equals(target.packageName) && target.enabled) {
            ApplicationInfo applicationInfo = target.applicationInfo;
            if (applicationInfo != null && applicationInfo.enabled) {
                return target;
            }
        }
        throw new PackageManager.NameNotFoundException();
    }

    /**
     * Any IOException, including failure to open the file, becomes ImageInfo(0). The stream is
     * closed on both the success and the failure path, with a close error attached as suppressed.
     * Non-IO throwables from parsing still propagate.
     */
    public static ImageInfo readImageInfo(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            ImageInfo data;
            try {
                data = parseImageInfo(inputStream);
                inputStream.close();
                return data;
            } catch (Throwable th) {
                try {
                    inputStream.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
        } catch (IOException e) {
            return new ImageInfo(0);
        }
    }

    /**
     * Looks only at the first 64 KiB. The read loop stops at end of stream or on a zero-length
     * read, so a short stream simply gives a smaller length. The ByteBuffer is big-endian by
     * default, which matches the byte order used by isValidImageHeader.
     */
    public static ImageInfo parseImageInfo(InputStream inputStream) throws IOException {
        byte[] header = new byte[65536];
        int length = 0;
        while (length < 65536) {
            int read = inputStream.read(header, length, 65536 - length);
            if (read <= 0) {
                break;
            }
            length += read;
        }
        if (length < 24) {
            return new ImageInfo(0);
        }
        ByteBuffer wrap = ByteBuffer.wrap(header, 0, length);
        int magic = wrap.getInt(0);
        // For a recognised magic, moduleFlags is always kept. The richer five-field result is
        // returned only when a header entry with key 262150 is found whose value offset lies
        // within the bytes read after the 24-byte prefix.
        if (magic == 1480939569 || magic == 1480939570) {
            int moduleFlags = wrap.getInt(4);
            int headerCount = wrap.getInt(20);
            int available = length - 24;
            // headerCount is bounded by the 8-byte entries that fit in the buffer. For example,
            // 4096 bytes read leaves 4072 available and allows at most 509 entries. A negative
            // count, meaning the high bit is set, is rejected.
            if (headerCount >= 0 && headerCount <= available / 8) {
                for (int index = 0; index < headerCount; index++) {
                    int entryOffset = index * 8;
                    if (wrap.getInt(entryOffset + 24) == 262150) {
                        long unsignedLong = Integer.toUnsignedLong(wrap.getInt(entryOffset + 28));
                        if (unsignedLong <= available) {
                            int infoOffset = (int) unsignedLong;
                            // The arguments are built from fixed offsets inside the block: the int
                            // at +12, then moduleFlags, the ints at +0 and +4, and the unsigned
                            // byte at +18.
                            return new ImageInfo(wrap.getInt(infoOffset + 12), moduleFlags, wrap.getInt(infoOffset),
                                    wrap.getInt(infoOffset + 4), header[infoOffset + 18] & 255);
                        }
                    }
                }
                return new ImageInfo(moduleFlags);
            }
            return new ImageInfo(moduleFlags);
        }
        return new ImageInfo(0);
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw
     * invalidManifestError()" and the compiler can see the control flow ends there.
     */
    public static IllegalArgumentException invalidManifestError() {
        return new IllegalArgumentException("Invalid update manifest");
    }

    /**
     * Always throws with a fixed resource code. getGameSettingsJson uses it to reject title id 0.
     */
    public static void throwDefaultError() throws UiIoException {
        throw new UiIoException(2131559941);
    }

    /**
     * Matches only paths strictly below a volume directory, because the check appends a separator.
     * The volume root itself is not matched, and neither is a sibling such as "/storage/emu0"
     * against the volume "/storage/emu". Both sides are canonicalised so that symlinks cannot
     * smuggle a path in. With no StorageManager the result is false.
     */
    public static boolean isInStorageVolume(Context context, File file) throws IOException {
        File canonicalFile = file.getCanonicalFile();
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        if (storageManager == null) {
            return false;
        }
        for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
            File directory = storageVolume.getDirectory();
            if (directory != null && canonicalFile.getPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    public static boolean supportsPictureInPicture(Context context) {
        return Build.VERSION.SDK_INT >= 33 && context.getPackageManager().hasSystemFeature("android.software.picture_in_picture");
    }

    public static File resolveCanonicalFile(Context context, String path) throws IOException {
        File f = path.startsWith("content://")
                ? resolveContentFile(context, Uri.parse(path))
                : new File(path);
        return f.getCanonicalFile();
    }

    /**
     * An empty tag means "follow the system", so every system locale is kept in order. A tag is
     * accepted with either '_' or '-' separators: "pt_BR" gives [pt-BR, en] and "en_GB" gives
     * [en-GB]. English is appended as a second choice unless the language is already English. A
     * tag that parses to an empty language yields [en] alone.
     */
    public static LocaleList parseLocaleList(String tag) {
        if (tag.isEmpty()) {
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            Locale[] locales = new Locale[localeList.size()];
            for (int i = 0; i < locales.length; i++) {
                Locale locale = localeList.get(i);
                // The language code "tl" is rewritten to "fil" while region and other parts are
                // kept. This is done in both branches so the system list and explicit tags agree.
                if (locale.getLanguage().equals("tl")) {
                    locale = new Locale.Builder().setLocale(locale).setLanguage("fil").build();
                }
                locales[i] = locale;
            }
            return new LocaleList(locales);
        }
        Locale locale = Locale.forLanguageTag(tag.replace('_', '-'));
        if (locale.getLanguage().equals("tl")) {
            locale = new Locale.Builder().setLocale(locale).setLanguage("fil").build();
        }
        if (locale.getLanguage().isEmpty()) {
            return new LocaleList(Locale.ENGLISH);
        }
        if (locale.getLanguage().equals("en")) {
            return new LocaleList(locale);
        }
        return new LocaleList(locale, Locale.ENGLISH);
    }

    /**
     * Returns 1 when launchable is true. Otherwise it returns 3 for a null activity array, 1 if
     * any activity and its application are enabled and the activity has flag bit 4194304 set, and
     * 2 in all other cases. isLaunchablePackage always passes false, so for it only the flag scan
     * matters.
     */
    public static int resolveActivityStatus(ActivityInfo[] activities, boolean launchable) {
        if (!launchable) {
            if (activities == null) {
                return 3;
            }
            for (ActivityInfo activityInfo : activities) {
                ApplicationInfo applicationInfo;
                if (activityInfo != null && activityInfo.enabled && (applicationInfo = activityInfo.applicationInfo) != null && applicationInfo.enabled && (activityInfo.flags & 4194304) != 0) {
                    return 1;
                }
            }
            return 2;
        }
        return 1;
    }

    /**
     * A missing key returns defaultValue without applying the range check. A present value must be
     * an Integer or a Long, so a JSON number such as 5.0 (a Double) or a string "5" is rejected.
     * The range check is inclusive: with max 100, the values 0 and 100 pass, while -1 and 101
     * throw.
     */
    public static long optLongInRange(JSONObject json, String key, long defaultValue, long max) throws JSONException {
        if (!json.has(key)) {
            return defaultValue;
        }
        Object obj = json.get(key);
        if (!(obj instanceof Integer) && !(obj instanceof Long)) {
            throw invalidManifestError();
        }
        long value = ((Number) obj).longValue();
        if (value < 0L || value > max) {
            throw invalidManifestError();
        }
        return value;
    }

    public static void openInDocumentsUi(Activity activity, File file) throws IOException {
        File canonicalFile = file.getCanonicalFile();
        // Anything inside the app's files dir is shown through the app's own documents provider.
        // The dir itself is passed as "root"; anything else is passed as its relative path, such
        // as "saves/a.bin".
        if (canonicalFile.toPath().startsWith(activity.getFilesDir().getCanonicalFile().toPath())) {
            XeniaDocumentsProvider.openFolder(activity, activity.getFilesDir().getCanonicalFile().equals(canonicalFile) ? "root" : activity.getFilesDir().getCanonicalFile().toPath().relativize(canonicalFile.toPath()).toString());
            return;
        }
        for (StorageVolume storageVolume : activity.getSystemService(StorageManager.class).getStorageVolumes()) {
            File directory = storageVolume.getDirectory();
            // Otherwise the first storage volume containing the file supplies the document id. It
            // is "primary" or the volume UUID, then ':', then the relative path. For example,
            // Games/x on the primary volume gives "primary:Games/x". The same URI is sent as both
            // data and initial URI.
            if (directory != null && canonicalFile.toPath().startsWith(directory.getCanonicalFile().toPath())) {
                Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", (storageVolume.isPrimary() ? "primary" : storageVolume.getUuid()) + ":" + directory.getCanonicalFile().toPath().relativize(canonicalFile.toPath()));
                activity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uri, "vnd.android.document/directory").putExtra("android.provider.extra.INITIAL_URI", uri).addFlags(1));
                return;
            }
        }
        // Reached when the path is neither inside the files dir nor on any storage volume.
        throw new IOException(activity.getString(2131558788));
    }

    /**
     * Reloads through the native parser only when the config file's path, modification time, size
     * or file key differs from the last load, or when nothing is cached yet. The method is
     * synchronized on the class, so the five roots* fields are always updated together.
     */
    public static synchronized String[] getCachedRoots(Context context) throws IOException {
        // AtomicFile is used only to obtain the base file name here. The ".bak" check below looks
        // for a backup alongside it.
        File file = new AtomicFile(new File(context.getFilesDir(), "xenia-edge.config.toml")).getBaseFile();
        BasicFileAttributes attributes;
        if (file.exists()) {
            attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        } else {
            attributes = null;
        }
        FileTime modified = attributes == null ? null : attributes.lastModifiedTime();
        long size = attributes == null ? 0L : attributes.size();
        // While a ".bak" sibling exists, this condition is true on every call, so the roots are
        // re-read each time. A missing config file is cached as a null time, size 0 and null key,
        // and is reloaded once it appears.
        if (!file.equals(rootsFile) || !Objects.equals(modified, rootsModified) || size != rootsSize || cachedRoots == null
                || !Objects.equals(attributes == null ? null : attributes.fileKey(), rootsFileKey)
                || new File(file.getPath() + ".bak").exists()) {
            cachedRoots = GameSettings.rootsNative(GameSettings.configPath(context));
            rootsFile = file;
            rootsModified = modified;
            rootsSize = size;
            rootsFileKey = attributes != null ? attributes.fileKey() : null;
        }
        return cachedRoots;
    }

    /**
     * Each check has its own error code, in this order: a usable package name that is not this
     * app, then a valid media URL, then a resolvable intent. isValidPackageName runs before the
     * emptiness test. Runtime failures inside buildPackageIntent are reported the same way as "no
     * intent found".
     */
    public static Intent resolveLaunchIntent(Context context, SessionOptions sessionOptions) throws UiIoException {
        Intent intent;
        if (sessionOptions == null || !SettingsStorage.isValidPackageName(sessionOptions.title) || sessionOptions.title.isEmpty() || context.getPackageName().equals(sessionOptions.title)) {
            throw new UiIoException(2131559108);
        } else if (!SettingsStorage.isValidMediaUrl(sessionOptions.subtitle)) {
            throw new UiIoException(2131559115);
        } else {
            try {
                intent = buildPackageIntent(context, sessionOptions.title, sessionOptions.subtitle, false);
            } catch (RuntimeException e) {
                throw new UiIoException(2131559144);
            }
            if (intent == null) {
                throw new UiIoException(2131559144);
            }
            return intent;
        }
    }

    /**
     * Reads remote-host.json fully through AtomicFile.openRead. The buffer starts at the larger of
     * 8 KiB and available(), and 8 KiB chunks are read until end of stream.
     */
    public static JSONObject readRemoteHostConfig(RemoteApplication remoteApplication) {
        Object result;
        try {
            try (FileInputStream stream = new AtomicFile(new File(remoteApplication.getFilesDir(), "remote-host.json")).openRead()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));
                byte[] chunk = new byte[8192];
                for (int read = stream.read(chunk); read >= 0; read = stream.read(chunk)) {
                    buffer.write(chunk, 0, read);
                }
                result = new JSONObject(new String(buffer.toByteArray(), c2.a_2.a));
            }
        } catch (Throwable e) {
            result = Y1.a_2.r(e);
        }
        if (I1.k_2.a(result) != null) {
            result = new JSONObject();
        }
        return (JSONObject) result;
    }

    /**
     * The 16 MiB cap (16777216 bytes) is checked twice. First the on-disk length is checked; then
     * the running total is checked while reading, so a file that grows after the length check
     * still cannot push the buffer past the cap. For example, 16 MiB plus 1 byte throws "Profile
     * data too large". Symlinks anywhere on the path, or a non-regular target, give "Invalid
     * profile data".
     */
    public static byte[] readProfileBytes(File file) throws IOException {
        ArchiveUtils.checkNoSymlinks(file.toPath().toAbsolutePath().normalize());
        if (Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS) && file.length() <= 16777216L) {
            try (InputStream input = Files.newInputStream(file.toPath());
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (output.size() + read > 16777216) {
                        throw new IOException("Profile data too large");
                    }
                    output.write(buffer, 0, read);
                }
                return output.toByteArray();
            }
        } else {
            throw new IOException("Invalid profile data");
        }
    }

    public static Intent resolvePictureInPictureIntent(EmulatorActivity activity, SessionOptions sessionOptions) throws UiIoException {
        // Picture-in-picture support is checked first, so on unsupported devices every request
        // fails with the same code regardless of the package.
        if (supportsPictureInPicture(activity)) {
            if (sessionOptions != null && SettingsStorage.isValidPackageName(sessionOptions.title) && !sessionOptions.title.isEmpty() && !activity.getPackageName().equals(sessionOptions.title)) {
                if (!SettingsStorage.isValidMediaUrl(sessionOptions.subtitle)) {
                    throw new UiIoException(2131559115);
                }
                try {
                    // requirePlain is true here, unlike resolveLaunchIntent. The component is then
                    // looked up again and re-checked, so the final checks apply to the exact
                    // activity the intent will start.
                    Intent intent = buildPackageIntent(activity, sessionOptions.title, sessionOptions.subtitle, true);
                    if (intent == null) {
                        throw new UiIoException(2131559144);
                    }
                    ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                    if (isPlainLaunchable(activity, activityInfo) && sessionOptions.title.equals(activityInfo.packageName)) {
                        AppOpsManager appOpsManager = activity.getSystemService(AppOpsManager.class);
                        int mode;
                        // A missing AppOpsManager is treated as mode 2 and therefore rejected.
                        // Only mode 0 for the target's own uid and package lets the intent
                        // through.
                        if (appOpsManager == null) {
                            mode = 2;
                        } else {
                            try {
                                mode = appOpsManager.unsafeCheckOpNoThrow("android:picture_in_picture", activityInfo.applicationInfo.uid, activityInfo.packageName);
                            } catch (RuntimeException e) {
                                throw new UiIoException(2131559132);
                            }
                        }
                        if (mode == 0) {
                            return intent;
                        }
                        throw new UiIoException(2131559132);
                    }
                    throw new UiIoException(2131559144);
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    throw new UiIoException(2131559144);
                }
            }
            throw new UiIoException(2131559108);
        }
        throw new UiIoException(2131559146);
    }

    /**
     * Turns a launch argument into a library GameEntry. Content URIs that the provider cannot map
     * to a file go down a document-scan path and return early. Everything else must become a
     * readable regular file on a storage volume, pass an image check, match any existing library
     * entry's identity, and be unchanged on disk between the first and last checks.
     */
    public static GameEntry resolveGameFile(Context context, String str) throws IOException {
        GameEntry match = null;
        String launchUri = EmulatorUtils2.resolveLaunchUri(null, new String[0], str);
        if (launchUri == null) {
            throw new UiIoException(2131559606);
        }
        ArchiveUtils.recoverTransaction(context);
        if (launchUri.startsWith("content://")) {
            Uri uri = Uri.parse(launchUri);
            // URIs served by this app's own documents provider are refused, before any resolution
            // is attempted.
            if ((context.getPackageName() + ".documents").equals(uri.getAuthority())) {
                throw new UiIoException(2131558626);
            }
            File contentFile = null;
            try {
                contentFile = resolveContentFile(context, uri);
            } catch (IOException e) {
                // Falls back to the document scan below.
            }
            if (contentFile == null) {
                // Matching is by document identity, not by string, so the same document reached
                // through a different URI form still finds its library entry. The entry's stored
                // URI is then used for scanning.
                for (GameEntry entry : (ArrayList<GameEntry>) new GameLibrary(context, 3).items) {
                    if (entry.path.startsWith("content://") && SafFileScanner.sameDocument(uri, Uri.parse(entry.path))) {
                        match = entry;
                        break;
                    }
                }
                if (match != null) {
                    uri = Uri.parse(match.path);
                }
                ArchiveUtils.checkContentAccess(context, uri, new AtomicBoolean());
                if (match == null) {
                    String displayName = SafFileScanner.getDisplayName(context, uri);
                    String format = SafFileScanner.detectFormat(context, uri, displayName);
                    if (format == null) {
                        throw new UiIoException(2131558626);
                    }
                    // The display name loses only its last extension, so "Game.v2.iso" becomes the
                    // title "Game.v2". The detected format is stored as the third field.
                    match = new GameEntry(displayName.replaceFirst("\\.[^.]+$", ""), uri.toString(), format);
                }
                return match;
            }
            if (!isInStorageVolume(context, contentFile)) {
                throw new UiIoException(2131558626);
            }
        }
        // Plain paths need all-files access. Content URIs were already checked by the provider's
        // own permissions.
        if (!launchUri.startsWith("content://") && !Environment.isExternalStorageManager()) {
            throw new UiIoException(2131559613);
        }
        File canonicalFile = resolveCanonicalFile(context, launchUri);
        if (!isInStorageVolume(context, canonicalFile) || !canonicalFile.isFile() || !canonicalFile.canRead()) {
            throw new UiIoException(2131558626);
        }
        // The attributes are taken before the slower reads below. They are compared again at the
        // end, so a file replaced or modified in between is rejected.
        BasicFileAttributes basicFileAttributes = Files.readAttributes(canonicalFile.toPath(), BasicFileAttributes.class);
        // The string read here serves two roles. It is the format passed to isValidImageHeader,
        // and it later becomes the entry's format. A null result rejects the file.
        String fileText = GameLibrary.detectFormat(canonicalFile);
        if (fileText == null) {
            throw new UiIoException(2131558626);
        }
        int[] metadata;
        try {
            String absolutePath = canonicalFile.getAbsolutePath();
            // Reading the field runs the class's static initializer before the native call.
            int nativeState = AppNativeLoader.DEFAULT_FLAGS;
            metadata = GameIcons.metadataNative(null, absolutePath);
        } catch (RuntimeException | LinkageError e) {
            throw new UiIoException(2131559607);
        }
        // Either native metadata of at least 6 ints or a structurally valid header for that format
        // is enough. Only when both are missing is the file refused.
        if ((metadata == null || metadata.length < 6) && !isValidImageHeader(canonicalFile, fileText)) {
            throw new UiIoException(2131558626);
        }
        GameEntry existing = null;
        // The library is scanned for an entry pointing at the same canonical file. Entries whose
        // path can no longer be resolved are skipped, not treated as errors.
        for (GameEntry entry : (ArrayList<GameEntry>) new GameLibrary(context, 3).items) {
            try {
                if (!canonicalFile.equals((entry.path.startsWith("content://") ? resolveContentFile(context, Uri.parse(entry.path)) : new File(entry.path)).getCanonicalFile())) {
                    continue;
                }
                if (metadata != null && metadata.length >= 6 && !MetadataChecker.metadataMatches(entry.titleId, entry.mediaId, entry.discNumber, metadata[0], metadata[1], metadata[4])) {
                    throw new UiIoException(2131559605);
                }
            } catch (UiIoException e) {
                // Only the identity-mismatch code escapes the scan. Every other UiIoException,
                // such as from resolveContentFile on a stale entry, just moves on to the next
                // entry.
                if (e.code == 2131559605) {
                    throw e;
                }
                continue;
            } catch (IOException | RuntimeException e) {
                continue;
            }
            existing = entry;
            break;
        }
        // Everything is re-resolved at the end. The launch URI and the matched entry's path must
        // still point at the same file, which must still be on a volume, be a regular file, and
        // have the same size, modification time and file key as at the start.
        if (canonicalFile.equals(resolveCanonicalFile(context, launchUri)) && (existing == null || canonicalFile.equals(resolveCanonicalFile(context, existing.path))) && isInStorageVolume(context, canonicalFile)) {
            BasicFileAttributes current = Files.readAttributes(canonicalFile.toPath(), BasicFileAttributes.class);
            if (current.isRegularFile() && basicFileAttributes.size() == current.size()
                    && basicFileAttributes.lastModifiedTime().equals(current.lastModifiedTime())
                    && Objects.equals(basicFileAttributes.fileKey(), current.fileKey())) {
                if (existing == null) {
                    String baseName = canonicalFile.getName().replaceFirst("\\.[^.]+$", "");
                    // A file named default.xex takes its parent directory's name as the title:
                    // ".../MyGame/default.xex" becomes "MyGame". Other files use their name
                    // without the last extension.
                    String title = canonicalFile.getName().equalsIgnoreCase("default.xex") && canonicalFile.getParentFile() != null
                            ? canonicalFile.getParentFile().getName() : baseName;
                    existing = new GameEntry(title, canonicalFile.getAbsolutePath(), fileText);
                }
                existing.format = fileText;
                if (metadata != null && metadata.length >= 6) {
                    // The second argument combines modification time and length by XOR. The same
                    // file content at the same timestamp always gives the same value.
                    existing.applyTitleInfo(metadata, canonicalFile.lastModified() ^ canonicalFile.length());
                } else if (existing.titleId != 0 || existing.mediaId != 0 || existing.discNumber != 0) {
                    throw new UiIoException(2131559607);
                }
                ArchiveUtils.requireLayerOption(context, existing.path, existing.format, existing.launchModule);
                return existing;
            }
        }
        throw new UiIoException(2131559607);
    }

    /**
     * Only "content", "cache_host" and "app_log" come from the config roots, at indices 0, 1 and
     * 2. Any other name is simply a child of the files dir.
     */
    public static synchronized File getNamedDirectory(Context context, String name) throws IOException {
        int index = ("content".equals(name) ? 0 : ("cache_host".equals(name) ? 1 : ("app_log".equals(name) ? 2 : -1)));
        if (index < 0) {
            return new File(context.getFilesDir(), name);
        }
        String str = getCachedRoots(context)[index];
        // An empty configured root falls back to the files dir. "app_log" falls back to a file
        // named xenia.log there; the other names fall back to a child directory of the same name.
        if (str.isEmpty()) {
            return new File(context.getFilesDir(), index == 2 ? "xenia.log" : name);
        }
        File f = new File(str);
        // A relative root is taken relative to the files dir: "data/content" becomes
        // filesDir/data/content. Either form is canonicalised before return.
        return (f.isAbsolute() ? f : new File(context.getFilesDir(), str)).getCanonicalFile();
    }

    /**
     * Builds one JSON object per played title across all local profiles, keyed by the 8-digit
     * title id, and merges achievements when several profiles played the same title. The result
     * comes from a TreeMap, so it is ordered by title-id string.
     */
    public static Collection collectPlayedTitles(Context context) throws IOException, JSONException {
        if (ArchiveUtils.hasPendingTransaction(context)) {
            throw new IOException("Profile transfer recovery pending");
        }
        // Profiles are sorted before the scan, so merge order, and with it which copy of an
        // achievement is kept first, does not depend on directory listing order.
        ArrayList profiles = BackupProfiles.listProfiles(getProfilesDir(context));
        profiles.sort(Comparator.comparing(new ValueMapper(6)));
        TreeMap<String, JSONObject> titles = new TreeMap<>();
        if (profiles.size() > 128) {
            throw new IOException("Too many local profiles");
        }
        for (NamedFile profile : (ArrayList<NamedFile>) profiles) {
            // Each profile's dashboard data lives at FFFE07D1/00010000/<profile dir
            // name>/FFFE07D1.gpd. Profiles without that file are skipped silently.
            File titleDir = new File(profile.file, "FFFE07D1/00010000/" + profile.file.getName());
            File dashboardGpd = new File(titleDir, "FFFE07D1.gpd");
            if (!dashboardGpd.exists()) {
                continue;
            }
            Iterator iterator = gpd.GpdFile.readPlayedTitles(readProfileBytes(dashboardGpd)).iterator();
            while (iterator.hasNext()) {
                IdNameEntry playedTitle = (IdNameEntry) iterator.next();
                // Ids are printed as 8 uppercase hex digits, so 0x1A2B becomes "00001A2B". The
                // dashboard's own id and zero are not titles and are skipped.
                String titleId = String.format(Locale.ROOT, "%08X", playedTitle.id);
                if (!titleId.equals("FFFE07D1") && !titleId.equals("00000000")) {
                    File titleGpd = new File(titleDir, titleId.concat(".gpd"));
                    JSONObject entry = new JSONObject().put("titleId", titleId);
                    String name = playedTitle.name;
                    if (name.isEmpty()) {
                        name = titleId;
                    }
                    JSONObject named = entry.put("name", name).put("lastPlayed", playedTitle.timestamp);
                    JSONArray achievements;
                    if (titleGpd.exists()) {
                        byte[] gpdData = readProfileBytes(titleGpd);
                        TreeMap<Long, JSONObject> byId = new TreeMap<>();
                        for (BufferChunk chunk : gpd.GpdFile.readEntries(gpdData)) {
                            if (chunk.index == 1) {
                                ByteBuffer buffer = chunk.data;
                                // Every achievement record must be at least 30 bytes and start
                                // with the int 28. Otherwise the whole collection fails, rather
                                // than skipping the record.
                                if (buffer.remaining() < 30 || buffer.getInt(0) != 28) {
                                    throw new IOException("Invalid achievement entry");
                                }
                                long achievementId = Integer.toUnsignedLong(buffer.getInt(4));
                                long points = Integer.toUnsignedLong(buffer.getInt(12));
                                // An achievement's id must equal the chunk's own offset field.
                                // Points above 1000, a repeated id, or more than 1000 achievements
                                // in one title file all abort the collection.
                                if (achievementId != chunk.offset || points > 1000L || byId.containsKey(achievementId)
                                        || byId.size() >= 1000) {
                                    throw new IOException("Invalid achievement identity");
                                }
                                String achievementName = ArchiveUtils.readGpdText(buffer, 28, 512);
                                // The description starts right after the name's UTF-16 text and
                                // its 2-byte terminator. For the name "Win", that is 28 + (3+1)*2
                                // = 36.
                                String description = ArchiveUtils.readGpdText(buffer, (achievementName.length() + 1) * 2 + 28, 4096);
                                byId.put(achievementId, new JSONObject().put("id", achievementId).put("points", points)
                                        .put("name", achievementName).put("description", description)
                                        .put("unlocked", (buffer.getInt(16) & 196608) != 0)
                                        .put("unlockedAt", Optional.ofNullable(ArchiveUtils.convertFileTime(buffer.getLong(20))).orElse(Long.valueOf(0L))));
                            }
                        }
                        achievements = new JSONArray();
                        for (JSONObject achievement : byId.values()) {
                            achievements.put(achievement);
                        }
                    } else {
                        achievements = new JSONArray();
                    }
                    JSONObject title = named.put("achievements", achievements);
                    if (titles.containsKey(titleId)) {
                        JSONObject existing = titles.get(titleId);
                        TreeMap<Long, JSONObject> merged = new TreeMap<>();
                        for (int i = 0; i < 2; i++) {
                            JSONArray source = (i == 0 ? existing : title).getJSONArray("achievements");
                            for (int i2 = 0; i2 < source.length(); i2++) {
                                JSONObject achievement = source.getJSONObject(i2);
                                long id = achievement.getLong("id");
                                JSONObject known = merged.get(id);
                                if (known == null) {
                                    // The first copy of each achievement is deep-copied by
                                    // reparsing its JSON, so the later updates to "unlocked" and
                                    // "unlockedAt" never touch another profile's object.
                                    merged.put(id, new JSONObject(achievement.toString()));
                                } else if (achievement.getBoolean("unlocked")) {
                                    known.put("unlocked", true);
                                    long knownUnlockedAt = known.optLong("unlockedAt");
                                    long unlockedAt = achievement.optLong("unlockedAt");
                                    // Once unlocked anywhere, an achievement stays unlocked, and
                                    // the earliest positive time wins. With stored 500 and
                                    // incoming 300 the result is 300; with stored 0 and incoming
                                    // 300 it is also 300; an incoming 0 changes nothing.
                                    if (unlockedAt > 0L && (knownUnlockedAt == 0L || unlockedAt < knownUnlockedAt)) {
                                        known.put("unlockedAt", unlockedAt);
                                    }
                                }
                            }
                        }
                        JSONArray mergedArray = new JSONArray();
                        for (JSONObject achievement : merged.values()) {
                            mergedArray.put(achievement);
                        }
                        existing.put("achievements", mergedArray);
                        // A merged title keeps the latest lastPlayed of any profile.
                        existing.put("lastPlayed", Math.max(existing.optLong("lastPlayed"), title.optLong("lastPlayed")));
                    } else {
                        titles.put(titleId, title);
                    }
                    if (titles.size() > 5000) {
                        throw new IOException("Too many played titles");
                    }
                }
            }
        }
        return titles.values();
    }

    public static void schedulePlayerProgressUpload(Context context) {
        // Runs only in the main process of a normal Application context. Other processes return
        // without scheduling or cancelling anything.
        if (!(context.getApplicationContext() instanceof Application) || !context.getPackageName().equals(Application.getProcessName())) {
            return;
        }
        s1.s_2 workManager = s1.s_2.I(context);
        // With no signed-in user, any work tagged "player-progress" is cancelled through G, and
        // listeners are told the player changed.
        if (getUserId(context).isEmpty()) {
            workManager.G("player-progress");
            broadcastPlayerChanged(context);
            return;
        }
        Object networkRequestDefault = B1.k_2.b;
        LinkedHashSet triggers = new LinkedHashSet<>();
        B1.k_2 networkRequest = new B1.k_2(null);
        Set contentUriTriggers = J1.o_2.q0(triggers);
        r1.d_2 constraints = new r1.d_2(networkRequest, 2, false, false, false, false, -1L, -1L, contentUriTriggers);
        // The hourly request for PlayerProgressUpload gets the constraints built above and the tag
        // "player-progress". It is registered under the unique name "player-progress-hourly" with
        // policy argument 2.
        h1.x_2 hourly = (r1.A_2) new r1.A_2(PlayerProgressUpload.class, 1L).h(1L, TimeUnit.HOURS);
        ((A1.q_2) hourly.b).j = constraints;
        ((Set) hourly.c).add("player-progress");
        workManager.H("player-progress-hourly", 2, (r1.B_2) hourly.b());
        // A second, one-off request runs the same worker after a 3 second delay with input
        // foreground=true. It is registered under "player-progress-catchup", so uploads start soon
        // rather than waiting for the hourly run.
        h1.x_2 catchup = (r1.u_2) new r1.u_2(PlayerProgressUpload.class).h(3L, TimeUnit.SECONDS);
        LinkedHashMap values = new LinkedHashMap<>();
        values.put("foreground", Boolean.TRUE);
        r1.f_2 inputData = new r1.f_2(values);
        Y1.a_2.R(inputData);
        ((A1.q_2) catchup.b).e = inputData;
        ((Set) catchup.c).add("player-progress");
        workManager.m("player-progress-catchup", (r1.v_2) catchup.b());
    }

    /**
     * Index 3 of the cached roots holds the locale tag. On a read failure, "" is returned, which
     * parseLocaleList treats as "follow the system".
     */
    public static String getUiLocale(Context context) {
        try {
            return (getCachedRoots(context)[3]);
        } catch (IOException e) {
            Log.w("xenia", "Unable to read UI locale", e);
            return "";
        }
    }

    public static final void renderOverlay(L.e_2 content, D.q_2 composer, int changed) {
        composer.T(-84092935);
        // When the low two bits of changed equal 2 and composer.x() returns true, composer.N() is
        // called and no content is emitted. Otherwise the overlay content is emitted.
        if ((changed & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            Y1.a_2.c(androidx.compose.foundation.layout.c_2.c, null, L.k_2.d(-1163108509, new OverlayContent(content), composer), composer, 3078);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            // The scope from composer.r() gets a ComposableRestart carrying the same content and
            // changed value, so it can be re-run later with identical arguments.
            scope.d = new TransferFunction(content, changed, 1);
        }
    }

    public static void shareTransferFile(Activity activity, File file, String mimeType) throws IOException {
        File transfersDir = getTransfersDir(activity).getCanonicalFile();
        // Only regular, non-symlink files sitting directly in the transfers dir may be shared.
        // Files in subdirectories are refused.
        if (!file.getCanonicalFile().getParentFile().equals(transfersDir) || Files.isSymbolicLink(file.toPath()) || !file.isFile()) {
            throw new IOException("Only prepared transfer files may be shared");
        }
        // The provider's URI under its root that holds the file: "<encoded root name>/save-1.zip"
        // for ".../cache/transfers/save-1.zip".
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".transfers", file);
        Intent intent = new Intent("android.intent.action.SEND").setType(mimeType).putExtra("android.intent.extra.STREAM", uri)
                .addFlags(1);
        // The URI is also set as ClipData so the flags added on the intent cover it after it
        // passes through the chooser.
        intent.setClipData(ClipData.newUri(activity.getContentResolver(), "", uri));
        activity.startActivity(Intent.createChooser(intent, activity.getString(2131559973)));
    }

    /**
     * Returns the first key whose optString value is non-empty, in the order given. When none
     * match, it returns "" instead of null.
     */
    public static String firstNonEmptyString(JSONObject json, String[] keys) {
        for (String key : keys) {
            String value = json.optString(key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    public static void requireManifestString(int maxLength, String value) {
        // The limit counts UTF-16 chars, not bytes. Any embedded NUL char is rejected whatever the
        // length.
        if (value.length() > maxLength || value.indexOf(0) >= 0) {
            throw invalidManifestError();
        }
    }

    public static final void applyControlSetting(D.j0_2 selectedIndex, D.l0_2 draftState, Activity activity, D.j0_2 categoryIndex, D.l0_2 editingKey, D.l0_2 editingValue, int delta) {
        List items = getSettingOptions(activity, categoryIndex, draftState);
        // The item is picked by selectedIndex from the same list getSettingOptions builds. When
        // the lookup yields null, nothing changes.
        SettingItem settingItem = (SettingItem) J1.o_2.d0(selectedIndex.g(), items);
        if (settingItem == null) {
            return;
        }
        int ordinal = settingItem.type.ordinal();
        String key = settingItem.key;
        String value = settingItem.value;
        // The kind's ordinal selects the edit. 0 opens the text editor, 1 steps a number, 2 cycles
        // a choice, and 3 toggles a boolean. Any other ordinal throws H1.a_2.
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        throw new H1.a_2();
                    }
                    // Only the exact string "true" turns into "false". Any other value, including
                    // "", becomes "true".
                    draftState.setValue(ControlSettings.copyWithValue((TouchControlProperties) draftState.getValue(), key, String.valueOf(!"true".equals(value))));
                    return;
                }
                List options = settingItem.options;
                int index = options.indexOf(value);
                // A value missing from the option list counts as index 0 before stepping, so the
                // first press from an unknown value moves relative to the first option.
                String choice = (String) options.get(ControlSettings.wrapIndex(index < 0 ? 0 : index, options.size(), delta));
                draftState.setValue(ControlSettings.copyWithValue((TouchControlProperties) draftState.getValue(), key, choice));
                return;
            }
            Float parsed = c2.j_2.C(value);
            float minValue = settingItem.minValue;
            float current = parsed != null ? parsed.floatValue() : minValue;
            float step = delta;
            // An unparsable value starts from minValue. The candidate is step*delta + current,
            // which goes through v2.c_2.m with minValue and maxValue. For example, step 0.1,
            // current 0.5 and delta -1 give 0.4.
            float next = v2.c_2.m(settingItem.step * step + current, minValue, settingItem.maxValue);
            draftState.setValue(ControlSettings.copyWithValue((TouchControlProperties) draftState.getValue(), key, ControlSettings.formatFloat(next)));
            return;
        }
        // For ordinal 0 the draft is left untouched. The key and current value are handed to the
        // text editor state instead.
        editingKey.setValue(key);
        editingValue.setValue(value);
    }

    public static final void applyControllerBinding(e2.a0_2 controls, TouchControl touchControl, D.l0_2 draftState, W1.t_2 dialogRef) {
        TouchControlProperties draft = (TouchControlProperties) draftState.getValue();
        List buttonNames = ControlSettings.buttonNames;

        I1.h_2 binding;
        String action = draft.action;
        // Each button action maps to a single-bit mask under ButtonKind.Button. Sticks, triggers
        // and pause use their own kind with mask 0. "none" is Button with mask 0, and any unknown
        // action keeps the control's existing kind.
        switch (action) {
            case "move":
                binding = new I1.h_2(ButtonKind.LeftStick, 0);
                break;
            case "look":
                binding = new I1.h_2(ButtonKind.RightStick, 0);
                break;
            case "a":
                binding = new I1.h_2(ButtonKind.Button, 4096);
                break;
            case "b":
                binding = new I1.h_2(ButtonKind.Button, 8192);
                break;
            case "x":
                binding = new I1.h_2(ButtonKind.Button, 16384);
                break;
            case "y":
                binding = new I1.h_2(ButtonKind.Button, 32768);
                break;
            case "lb":
                binding = new I1.h_2(ButtonKind.Button, 256);
                break;
            case "rb":
                binding = new I1.h_2(ButtonKind.Button, 512);
                break;
            case "lt":
                binding = new I1.h_2(ButtonKind.LeftTrigger, 0);
                break;
            case "rt":
                binding = new I1.h_2(ButtonKind.RightTrigger, 0);
                break;
            case "ls":
                binding = new I1.h_2(ButtonKind.Button, 64);
                break;
            case "rs":
                binding = new I1.h_2(ButtonKind.Button, 128);
                break;
            case "start":
                binding = new I1.h_2(ButtonKind.Button, 16);
                break;
            case "back":
                binding = new I1.h_2(ButtonKind.Button, 32);
                break;
            case "pause":
                binding = new I1.h_2(ButtonKind.Pause, 0);
                break;
            case "dpad_up":
                binding = new I1.h_2(ButtonKind.Button, 1);
                break;
            case "dpad_down":
                binding = new I1.h_2(ButtonKind.Button, 2);
                break;
            case "dpad_left":
                binding = new I1.h_2(ButtonKind.Button, 4);
                break;
            case "dpad_right":
                binding = new I1.h_2(ButtonKind.Button, 8);
                break;
            case "none":
                binding = new I1.h_2(ButtonKind.Button, 0);
                break;
            default:
                binding = new I1.h_2(touchControl.kind, 0);
                break;
        }

        TouchAnalogTuning analogTuning = touchControl.analogTuning;
        // Each numeric draft field is parsed and limited to its own range, falling back to the
        // control's current value. For example, deadzone is limited to 0 to 0.95 and the scale
        // factors to 0.1 to 4.
        float deadzone = ControlSettings.parseClampedFloat(draft.deadzone, analogTuning.deadzone, 0.0f, 0.95f);
        float outer = ControlSettings.parseClampedFloat(draft.activationRadius, analogTuning.activationRadius, 0.05f, 1.0f);
        float horizontal = ControlSettings.parseClampedFloat(draft.horizontalScale, analogTuning.horizontalScale, 0.1f, 4.0f);
        float vertical = ControlSettings.parseClampedFloat(draft.verticalScale, analogTuning.verticalScale, 0.1f, 4.0f);
        float diagonal = ControlSettings.parseClampedFloat(draft.diagonalScale, analogTuning.diagonalScale, 0.1f, 4.0f);
        float response = ControlSettings.parseClampedFloat(draft.responseCurve, analogTuning.responseCurve, 0.1f, 4.0f);
        float axisRatio = ControlSettings.parseClampedFloat(draft.accelerationScale, analogTuning.accelerationScale, 0.0f, 2.0f);
        float radial = ControlSettings.parseClampedFloat(draft.smoothing, analogTuning.smoothing, 0.0f, 0.95f);
        float responseExponent = ControlSettings.parseClampedFloat(draft.maxOutput, analogTuning.maxOutput, 0.1f, 1.0f);
        TouchAnalogTuning tuning = new TouchAnalogTuning(deadzone, outer, horizontal, vertical, diagonal, response, axisRatio, radial, responseExponent, draft.invertX, draft.invertY);
        String label = draft.label;
        // The label goes through c2.d_2.j0 with 32 before it is stored.
        String trimmedLabel = c2.d_2.j0(32, label);
        // labelUsesDefault stays true only when the control already used its default label and the
        // draft's label equals the stored one. Any edit clears it.
        boolean labelUsesDefault = touchControl.labelUsesDefault && label.equals(touchControl.label);
        boolean circle = draft.shape.equals("circle");
        ButtonKind kind = (ButtonKind) binding.d;
        int mask = ((Number) binding.e).intValue();
        // A trigger action always produces the full value 255 on its own side and 0 on the other.
        int leftTrigger = action.equals("lt") ? 255 : 0;
        int rightTrigger = action.equals("rt") ? 255 : 0;
        boolean portraitOverride = draft.portraitFrame;
        Float portraitCenterX;
        // With the portrait override on, each portrait value keeps its existing setting or starts
        // from the landscape value. With it off, all four become null, which removes the portrait
        // geometry.
        if (portraitOverride) {
            Float value = touchControl.portraitCenterX;
            portraitCenterX = value != null ? value.floatValue() : touchControl.centerX;
        } else {
            portraitCenterX = null;
        }
        Float portraitCenterY;
        if (portraitOverride) {
            Float value = touchControl.portraitCenterY;
            portraitCenterY = value != null ? value.floatValue() : touchControl.centerY;
        } else {
            portraitCenterY = null;
        }
        Float portraitWidth;
        if (portraitOverride) {
            Float value = touchControl.portraitWidth;
            portraitWidth = value != null ? value.floatValue() : touchControl.width;
        } else {
            portraitWidth = null;
        }
        Float portraitHeight;
        if (portraitOverride) {
            Float value = touchControl.portraitHeight;
            portraitHeight = value != null ? value.floatValue() : touchControl.height;
        } else {
            portraitHeight = null;
        }
        Integer parsedAlpha = c2.k_2.L(draft.capturePriority);
        // Alpha is parsed with c2.k_2.L and passed to v2.c_2.n with 0 and 255. A draft that does
        // not parse keeps the control's current alpha.
        int alpha = parsedAlpha != null ? v2.c_2.n(parsedAlpha.intValue(), 0, 255) : touchControl.capturePriority;
        float scaleX = ControlSettings.parseClampedFloat(draft.heldLookScale, touchControl.heldLookScale, 0.25f, 4.0f);
        float scaleY = ControlSettings.parseClampedFloat(draft.heldMoveScale, touchControl.heldMoveScale, 0.25f, 4.0f);
        TouchSecondaryBehavior secondary = touchControl.secondaryBehavior;
        float sensitivity = ControlSettings.parseClampedFloat(draft.holdSeconds, secondary.holdSeconds, 0.05f, 1.0f);
        float radius = ControlSettings.parseClampedFloat(draft.dragThreshold, secondary.dragThresholdPoints, 2.0f, 96.0f);
        // The secondary behaviour keeps its own analog tuning, activation and release. Only the
        // trigger, action, output, sensitivity and radius come from the draft.
        TouchSecondaryBehavior newSecondary = new TouchSecondaryBehavior(draft.secondaryTrigger, draft.secondaryAction, draft.secondaryOutput, secondary.analogTuning, secondary.enablesRelativeLook, secondary.relativeLookScale, sensitivity, radius);
        float opacity = ControlSettings.parseClampedFloat(draft.opacity, touchControl.visualOpacity, 0.0f, 1.0f);
        float cornerRadius = touchControl.relativeLookScale;
        controls.g(TouchControl.copy(touchControl, trimmedLabel, kind, 0.0F, 0.0F, 0.0F, 0.0F, mask, circle, draft.action, labelUsesDefault,
                portraitCenterX, portraitCenterY, portraitWidth, portraitHeight, deadzone, outer, opacity, draft.tint,
                draft.holdWhileCaptured, draft.relativeLook, tuning, cornerRadius, scaleX, scaleY, draft.dpadRing, newSecondary, alpha,
                leftTrigger, rightTrigger, 8393337, 0));
        Object dialog = dialogRef.e;
        // The dialog reference is always set before this runs. If it is missing, W1.j_2.j is
        // called and an exception ends the method before anything is dismissed.
        if (dialog == null) {
            W1.j_2.j("dialog");
            throw null;
        }
        ((AlertDialog) dialog).dismiss();
    }

    /**
     * Rejects null, non-exported or disabled activities, disabled applications, and this app's own
     * activities. When the activity declares a permission, this app must hold it; a null or empty
     * permission needs nothing.
     */
    public static boolean isExportedLaunchable(Context context, ActivityInfo info) {
        if (info != null && info.exported && info.enabled) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            if (applicationInfo != null && applicationInfo.enabled && !context.getPackageName().equals(info.packageName)) {
                String permission = info.permission;
                if (permission == null || permission.isEmpty() || context.checkSelfPermission(info.permission) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final void hideDialogIme(D.l0_2 editingKey, W1.t_2 dialogRef) {
        // The editing key is cleared first, so the editor state closes even when the window or
        // insets controller is unavailable and the IME call is skipped.
        editingKey.setValue(null);
        Object dialog = dialogRef.e;
        if (dialog == null) {
            W1.j_2.j("dialog");
            throw null;
        }
        Window window = ((AlertDialog) dialog).getWindow();
        if (window != null) {
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.ime());
            }
        }
    }

    /**
     * The action is prefixed with this package name, so it cannot collide with another app's
     * action of the same suffix.
     */
    public static String getPlayerChangedAction(Context context) {
        return context.getPackageName() + ".player.CHANGED";
    }

    public static final List getSettingOptions(Activity activity, D.j0_2 categoryIndex, D.l0_2 draftState) {
        // The list is rebuilt from the current draft on every call. applyControlSetting calls this
        // too, so its selected index always refers to this same construction.
        int index = categoryIndex.g();
        return ControlSettings.buildSettingItems(activity, (LabelResource) LabelResource.entries.get(index), (TouchControlProperties) draftState.getValue());
    }

    public static boolean isCompatibleImageInfo(ImageInfo imgInfo, ImageInfo imgInfo2) {
        // If any bit of 120 is set in the first image's moduleFlags, the pair is accepted without
        // comparing identities.
        if ((imgInfo.moduleFlags & 120) != 0) {
            return true;
        }
        // Otherwise the title ids must be nonzero and equal. Media id, version and disc number
        // each count as a wildcard when zero on either side, so disc 1 against disc 0 passes while
        // disc 1 against disc 2 fails.
        return imgInfo.titleId != 0 && imgInfo.titleId == imgInfo2.titleId && (imgInfo.mediaId == 0 || imgInfo2.mediaId == 0 || imgInfo.mediaId == imgInfo2.mediaId) && ((imgInfo.version == 0 || imgInfo2.version == 0 || imgInfo.version == imgInfo2.version) && (imgInfo.discNumber == 0 || imgInfo2.discNumber == 0 || imgInfo.discNumber == imgInfo2.discNumber));
    }

    public static File writeLegacyConfigSnapshot(File file, boolean bcnIntercept, boolean strictDispatch, int logLevel) throws IOException {
        if (logLevel < 0 || logLevel > 2) {
            throw new IOException("Invalid legacy log level");
        }
        // logLevel 0, 1 and 2 select "off", "warn" and "info". Values outside 0 to 2 were already
        // rejected, so the array lookup cannot go out of range.
        byte[] bytes = ("[layer]\nenabled = 1\nxclipse_only = 1\nbcn_intercept = " + (bcnIntercept ? 1 : 0)
                + "\nlog_level = " + (new String[]{"off", "warn", "info"})[logLevel]
                + "\n[safety]\nstrict_dispatch = " + (strictDispatch ? 1 : 0)
                + "\ndrop_on_missing_commandbuffer_map = 0\n").getBytes(StandardCharsets.UTF_8);
        String encodeToString;
        try {
            // The file name is the unpadded URL-safe Base64 SHA-256 of the content. Identical
            // settings always map to the same snapshot file and different settings to different
            // files.
            encodeToString = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        Path path = file.toPath();
        Files.createDirectories(path);
        Path resolve = path.resolve("cfg-" + encodeToString + ".ini");
        if (Files.exists(resolve)) {
            // An existing snapshot must match the expected bytes exactly. Since the name is
            // derived from the content, a mismatch means the file on disk was altered.
            if (Files.size(resolve) != bytes.length || !Arrays.equals(Files.readAllBytes(resolve), bytes)) {
                throw new IOException("Corrupt legacy configuration snapshot");
            }
            return resolve.toFile();
        }
        Path createTempFile = Files.createTempFile(path, "cfg-", ".tmp");
        try {
            Files.write(createTempFile, bytes);
            try {
                Files.move(createTempFile, resolve, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // If the atomic move fails, the error is ignored only when the target now exists
                // with exactly the expected bytes, as happens when another writer produced the
                // same snapshot first.
                if (!Files.isRegularFile(resolve) || Files.size(resolve) != bytes.length
                        || !Arrays.equals(Files.readAllBytes(resolve), bytes)) {
                    throw e;
                }
            }
        } finally {
            // Runs on every path. After a successful move the temp name no longer exists, so the
            // delete does nothing.
            Files.deleteIfExists(createTempFile);
        }
        return resolve.toFile();
    }

    public static boolean isLaunchableImageFile(File file, Set<String> set) {
        // Files that are not .xex/.elf, or that are named default.xex, are judged only by name.
        // They count when they look like "Data" plus 4 hex digits, so "data00ff" matches but
        // "Data1" does not.
        if (!isImageFileName(file.getName()) || file.getName().equalsIgnoreCase("default.xex")) {
            return file.getName().matches("(?i)Data[0-9A-F]{4}");
        }
        // Walks up from the file's own directory. The first directory containing a default.xex
        // decides the result through isCompatibleImageInfo, with this file's header info as the
        // first argument.
        for (File parentFile = file.getParentFile(); parentFile != null; parentFile = parentFile.getParentFile()) {
            File[] listFiles = parentFile.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    if (file2.isFile() && file2.getName().equalsIgnoreCase("default.xex")) {
                        return isCompatibleImageInfo(readImageInfo(file), readImageInfo(file2));
                    }
                }
            }
            // The walk stops after searching a directory listed in set, so such a directory is
            // itself searched for default.xex but nothing above it is.
            if (set.contains(parentFile.getPath())) {
                break;
            }
        }
        return false;
    }

    public static boolean isAllowedPath(Context context, File file) throws IOException {
        Path path = file.getCanonicalFile().toPath();
        // Path.startsWith compares whole components, so the data dir itself and anything below it
        // count. A name that merely shares a prefix does not.
        if (path.startsWith(context.getDataDir().getCanonicalFile().toPath())) {
            return true;
        }
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        if (storageManager == null) {
            return false;
        }
        for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
            File directory = storageVolume.getDirectory();
            if (directory != null && path.startsWith(directory.getCanonicalFile().toPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing key means false. A present value must be a real JSON boolean, so "true" as a
     * string, or 1, throws the manifest error.
     */
    public static boolean optBooleanStrict(String key, JSONObject json) throws JSONException {
        if (!json.has(key)) {
            return false;
        }
        if (!(json.get(key) instanceof Boolean)) {
            throw invalidManifestError();
        }
        return json.getBoolean(key);
    }

    public static boolean isSupportedCurrency(String str) {
        return "ISO".equals(str) || "ZAR".equals(str);
    }

    public static JSONObject readUserProfile(Context context) {
        // Returns null both when no user is signed in and when loading fails for any reason. The
        // database is closed in either case.
        String userId = getUserId(context);
        if (userId.isEmpty()) {
            return null;
        }
        try {
            try (PlayerProgressDb playerProgressDb = new PlayerProgressDb(context)) {
                return playerProgressDb.getAccountJson(userId);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isLaunchablePackage(EmulatorActivity activity, String packageName) {
        // The package-name checks come before any PackageManager call. Lookup failures are treated
        // as not launchable instead of being thrown.
        if (packageName != null && SettingsStorage.isValidPackageName(packageName) && !packageName.isEmpty() && !activity.getPackageName().equals(packageName)) {
            try {
                // Because launchable is passed as false, the result is 1 only when some enabled
                // activity of that package has flag bit 4194304 set.
                if (resolveActivityStatus(activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities, false) == 1) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                // Treated as not launchable.
            }
        }
        return false;
    }

    /**
     * Proves the content can be memory-mapped by mapping the whole file read-only once and
     * unmapping it in the finally block. Cancellation is checked before opening, before seeking
     * and while mapped, and it throws from checkNotCancelled instead of returning.
     */
    public static boolean canMmapUri(Context context, Uri uri, AtomicBoolean cancelled) throws IOException {
        SafFileScanner.checkNotCancelled(cancelled);
        try {
            try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                if (descriptor == null) {
                    return false;
                }
                StructStat stat = Os.fstat(descriptor.getFileDescriptor());
                // Empty files, and descriptors that do not cover exactly one whole regular file,
                // return false without attempting a map.
                if (stat.st_size > 0L && isRegularFileDescriptor(descriptor, stat)) {
                    SafFileScanner.checkNotCancelled(cancelled);
                    if (Os.lseek(descriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET) == 0L) {
                        long address = Os.mmap(0L, stat.st_size, OsConstants.PROT_READ, OsConstants.MAP_SHARED, descriptor.getFileDescriptor(), 0L);
                        try {
                            SafFileScanner.checkNotCancelled(cancelled);
                        } finally {
                            Os.munmap(address, stat.st_size);
                        }
                        return true;
                    }
                }
                return false;
            }
        } catch (SecurityException e) {
            throw new UiIoException(2131559242);
        } catch (ErrnoException | FileNotFoundException e) {
            // On errno or not-found failures, a cancellation that happened meanwhile is still
            // reported as cancellation. Otherwise the result is false.
            SafFileScanner.checkNotCancelled(cancelled);
            return false;
        }
    }

    public static List getVibrators(TvAwareActivity activity) {
        Object empty = J1.x_2.d;
        Object result;
        try {
            ArrayList list;
            // On API 31 and later, every vibrator id is collected and only those reporting
            // hasVibrator are kept. When none qualify, the default vibrator alone is tried through
            // v2.k_2.z.
            if (Build.VERSION.SDK_INT >= 31) {
                VibratorManager vibratorManager = activity.getSystemService(VibratorManager.class);
                int[] vibratorIds = vibratorManager.getVibratorIds();
                ArrayList all = new ArrayList<>(vibratorIds.length);
                for (int id : vibratorIds) {
                    all.add(vibratorManager.getVibrator(id));
                }
                list = new ArrayList<>();
                for (Object vibrator : all) {
                    if (((Vibrator) vibrator).hasVibrator()) {
                        list.add(vibrator);
                    }
                }
                if (list.isEmpty()) {
                    Iterable fallback = v2.k_2.z(vibratorManager.getDefaultVibrator());
                    list = new ArrayList<>();
                    for (Object vibrator : fallback) {
                        if (((Vibrator) vibrator).hasVibrator()) {
                            list.add(vibrator);
                        }
                    }
                }
            } else {
                Object systemVibrator = activity.getSystemService(Vibrator.class);
                // Before API 31, only the system Vibrator service is consulted. A null service
                // yields the shared empty list J1.x_2.d.
                Iterable candidates = systemVibrator != null ? v2.k_2.z(systemVibrator) : (Iterable) empty;
                list = new ArrayList<>();
                for (Object vibrator : candidates) {
                    if (((Vibrator) vibrator).hasVibrator()) {
                        list.add(vibrator);
                    }
                }
            }
            result = list;
        } catch (Throwable e) {
            result = Y1.a_2.r(e);
        }
        // Failures are passed to Y1.a_2.r. A result of type I1.j_2 is replaced by the shared empty
        // list J1.x_2.d, so callers always receive a List.
        return (List) (!(result instanceof I1.j_2) ? result : empty);
    }

    public static void broadcastPlayerChanged(Context context) {
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent(getPlayerChangedAction(context)).setPackage(context.getPackageName()));
    }

    public static Intent buildPackageIntent(Context context, String packageName, String url, boolean requirePlain) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent;
        // With no URL the launcher entry is used. The LEANBACK_LAUNCHER category is tried only
        // when no exported, enabled launcher activity of that exact package answers MAIN/LAUNCHER.
        if (url.isEmpty()) {
            intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER").setPackage(packageName);
            boolean hasLauncher = false;
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (isExportedLaunchable(context, resolveInfo.activityInfo) && packageName.equals(resolveInfo.activityInfo.packageName)) {
                    hasLauncher = true;
                    break;
                }
            }
            if (!hasLauncher) {
                intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LEANBACK_LAUNCHER").setPackage(packageName);
            }
        } else {
            // A URL becomes a VIEW intent with its scheme normalised and the BROWSABLE category,
            // still restricted to the given package.
            intent = new Intent("android.intent.action.VIEW", Uri.parse(url).normalizeScheme()).addCategory("android.intent.category.BROWSABLE").setPackage(packageName);
        }
        // The resolve and query calls use flags 65536 only for the URL case, and the same flags
        // are used for both, so both calls see the same set of activities.
        int flags = url.isEmpty() ? 0 : 65536;
        ResolveInfo resolved = packageManager.resolveActivity(intent, flags);
        ActivityInfo activityInfo = resolved == null ? null : resolved.activityInfo;
        // The activity chosen by resolveActivity must be exported and launchable, belong to the
        // requested package, and pass the plain-launch check when requirePlain is set. An alias
        // must point at an enabled target.
        if (isExportedLaunchable(context, activityInfo) && packageName.equals(activityInfo.packageName) && (!requirePlain || isPlainLaunchable(context, activityInfo))) {
            try {
                requireEnabledActivity(context, activityInfo);
            } catch (PackageManager.NameNotFoundException | SecurityException e) {
                return null;
            }
            ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
            // The chosen component must also appear in the query results and pass the same checks
            // again. Only then is the intent pinned to that component, with all intent flags
            // cleared.
            for (ResolveInfo resolveInfo2 : packageManager.queryIntentActivities(intent, flags)) {
                ActivityInfo activityInfo2 = resolveInfo2.activityInfo;
                if (activityInfo2 != null && componentName.equals(new ComponentName(activityInfo2.packageName, activityInfo2.name)) && isExportedLaunchable(context, activityInfo2) && (!requirePlain || isPlainLaunchable(context, activityInfo2))) {
                    return intent.setComponent(componentName).setFlags(0);
                }
            }
        }
        return null;
    }

    /**
     * A path written against the data dir's absolute form is rebased onto its canonical form. For
     * example, if /d links to /r, then /d/files/x becomes /r/files/x. Paths under neither form
     * throw "unsafe_path", and any symlink left along the result is rejected by checkNoSymlinks.
     */
    public static File resolveSafeFile(Context context, File file) throws IOException {
        Path absoluteDataDir = context.getDataDir().toPath().toAbsolutePath().normalize();
        Path canonicalDataDir = absoluteDataDir.toFile().getCanonicalFile().toPath();
        Path path = file.toPath().toAbsolutePath().normalize();
        if (path.startsWith(absoluteDataDir)) {
            path = canonicalDataDir.resolve(absoluteDataDir.relativize(path));
        } else if (!path.startsWith(canonicalDataDir)) {
            throw new CatalogException("unsafe_path");
        }
        ArchiveUtils.checkNoSymlinks(path);
        return path.toFile();
    }

    public static int getTitleIdExtra(Intent intent) {
        BaseBundle extras = intent.getExtras();
        Object titleId = extras == null ? null : extras.get("title_id");
        // Accepts an Integer, or a Long from -2^31 to 2^32-1, and keeps its low 32 bits. So
        // 4294967295L gives -1 and 2147483648L gives Integer.MIN_VALUE. Any other type, an
        // out-of-range value, or a missing extra gives 0.
        if ((titleId instanceof Integer) || (titleId instanceof Long)) {
            long coerced = ((Number) titleId).longValue();
            if (coerced >= -2147483648L && coerced <= 4294967295L) {
                return (int) coerced;
            }
        }
        return 0;
    }

    public static void showLanguagePicker(Activity activity) {
        ArrayList languages = new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(2130771978)));
        languages.sort(new MultiComparator(0));
        // "" is put first after sorting so the "follow system" choice always stays at the top. It
        // is labelled from a string resource.
        languages.add(0, "");
        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            Locale forLanguageTag = Locale.forLanguageTag((String) languages.get(i));
            // Every other tag is shown in its own language, so "de" is listed as "Deutsch"
            // whatever the current UI language is.
            names[i] = i == 0 ? activity.getString(2131559816) : forLanguageTag.getDisplayName(forLanguageTag);
        }
        // Stored tags may use '_', so they are converted to match the list's '-' form. A tag not
        // in the list gives index -1, and then no item is checked.
        String current = getUiLocale(activity).replace('_', '-');
        new DialogBuilder(activity)
                .setTitle(2131558739)
                .setSingleChoiceItems(names, languages.indexOf(current), new DialogClickListener4(1, activity, languages))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static String getUserId(Context context) {
        // Returns "" when there is no decrypted session, no "user" object, or no "id" string.
        // Callers such as schedulePlayerProgressUpload treat "" as signed out.
        JSONObject session = CloudApi.readSession(context);
        if (session == null) {
            return "";
        }
        if (session.optJSONObject("user") == null) {
            return "";
        }
        return session.optJSONObject("user").optString("id");
    }

    public static File getProfilesDir(Context context) throws IOException {
        File absoluteFile = context.getFilesDir().getAbsoluteFile();
        Path normalize = absoluteFile.toPath().normalize();
        // When the content root lies under the files dir's absolute path, it is rebased onto the
        // canonical files dir, the same way resolveSafeFile handles the data dir. Paths elsewhere
        // are kept as configured, and only the symlink check applies to them.
        Path absolutePath = getNamedDirectory(context, "content").toPath().toAbsolutePath().normalize();
        if (absolutePath.startsWith(normalize)) {
            absolutePath = absoluteFile.getCanonicalFile().toPath().resolve(normalize.relativize(absolutePath));
        }
        ArchiveUtils.checkNoSymlinks(absolutePath);
        return absolutePath.toFile();
    }

    /**
     * True only when the descriptor spans one entire regular file: start offset 0, a declared
     * length that is unknown (-1) or equal to the file size, and a regular-file mode. A slice
     * starting at offset 4096 therefore fails.
     */
    public static boolean isRegularFileDescriptor(AssetFileDescriptor assetFileDescriptor, StructStat structStat) {
        long length = assetFileDescriptor.getDeclaredLength();
        return assetFileDescriptor.getStartOffset() == 0 && structStat.st_size >= 0 && (structStat.st_mode & OsConstants.S_IFMT) == OsConstants.S_IFREG && (length == -1 || length == structStat.st_size);
    }

    public static List getInputVibrators(InputDevice inputDevice) {
        Object result;
        try {
            ArrayList list;
            if (Build.VERSION.SDK_INT >= 31) {
                // Same selection as getVibrators, using the input device's own vibrator manager,
                // with a fallback to its single vibrator when none of the listed ones reports
                // hasVibrator.
                VibratorManager vibratorManager = inputDevice.getVibratorManager();
                int[] vibratorIds = vibratorManager.getVibratorIds();
                ArrayList all = new ArrayList<>(vibratorIds.length);
                for (int id : vibratorIds) {
                    all.add(vibratorManager.getVibrator(id));
                }
                list = new ArrayList<>();
                for (Object vibrator : all) {
                    if (((Vibrator) vibrator).hasVibrator()) {
                        list.add(vibrator);
                    }
                }
                if (list.isEmpty()) {
                    Iterable fallback = v2.k_2.z(inputDevice.getVibrator());
                    list = new ArrayList<>();
                    for (Object vibrator : fallback) {
                        if (((Vibrator) vibrator).hasVibrator()) {
                            list.add(vibrator);
                        }
                    }
                }
            } else {
                Iterable candidates = v2.k_2.z(inputDevice.getVibrator());
                list = new ArrayList<>();
                for (Object vibrator : candidates) {
                    if (((Vibrator) vibrator).hasVibrator()) {
                        list.add(vibrator);
                    }
                }
            }
            result = list;
        } catch (Throwable e) {
            result = Y1.a_2.r(e);
        }
        Object empty = J1.x_2.d;
        return (List) (result instanceof I1.j_2 ? empty : result);
    }

    /**
     * Copies in 64 KiB chunks and closes neither stream. Cancellation is checked after each read
     * and before the write, so a cancelled copy never writes the chunk just read.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream, AtomicBoolean cancelled) throws IOException {
        if (inputStream != null && outputStream != null) {
            byte[] buffer = new byte[65536];
            long total = 0;
            while (true) {
                int readSize = inputStream.read(buffer);
                if (readSize == -1) {
                    return;
                }
                if (cancelled != null && cancelled.get()) {
                    throw new IOException("Transfer cancelled");
                }
                long chunkSize = readSize;
                // The running total may not exceed Integer.MAX_VALUE bytes. For example,
                // 2147483000 bytes already copied plus a 65536-byte chunk throws before that chunk
                // is written.
                if (chunkSize > 2147483647L - total) {
                    throw new IOException("Transfer is too large");
                }
                outputStream.write(buffer, 0, readSize);
                total += chunkSize;
            }
        } else {
            throw new IOException("Transfer stream unavailable");
        }
    }

    public static File createTransferFile(Context context, String prefix, String extension) throws IOException {
        // The prefix allows 1 to 64 letters, digits, '_' or '-'. The extension allows 1 to 40 of
        // those plus '.'. The random UUID keeps names unique, giving names such as
        // "save-<uuid>.zip".
        if (prefix.matches("[A-Za-z0-9_-]{1,64}") && extension.matches("[A-Za-z0-9._-]{1,40}")) {
            // Only the name is chosen here; no file is created. Getting the transfers dir also
            // prunes files older than 7 days.
            return new File(getTransfersDir(context), prefix + "-" + UUID.randomUUID() + "." + extension);
        } else {
            throw new IllegalArgumentException("Invalid transfer filename");
        }
    }

    public static File getDatabaseFile(Context context) throws IOException {
        if (ArchiveUtils.isValidFileName("x360_mobile.db")) {
            // The database path must resolve inside the data dir without symlinks. Its -wal, -shm
            // and -journal companions are checked the same way, because SQLite opens them next to
            // the main file.
            File databaseFile = resolveSafeFile(context, context.getDatabasePath("x360_mobile.db"));
            for (String suffix : new String[]{"-wal", "-shm", "-journal"}) {
                ArchiveUtils.checkNoSymlinks(new File(databaseFile.getPath() + suffix).toPath());
            }
            return databaseFile;
        }
        throw new CatalogException("unsafe_path");
    }

    public static boolean isPlainLaunchable(Context context, ActivityInfo activityInfo) {
        if (isExportedLaunchable(context, activityInfo)) {
            try {
                // requireEnabledActivity resolves an alias to its target, so the flag, the launch
                // modes and flag bit 64 are all read from the activity that would actually start.
                if ((requireEnabledActivity(context, activityInfo).flags & 4194304) != 0) {
                    ActivityInfo target = requireEnabledActivity(context, activityInfo);
                    // Only the default launchMode and documentLaunchMode, 0 in both cases, are
                    // accepted, together with flag bit 64 clear.
                    if (target.launchMode == 0 && target.documentLaunchMode == 0 && (target.flags & 64) == 0) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException | SecurityException e) {
                // Treated as not launchable.
            }
        }
        return false;
    }

    public static File getTransfersDir(Context context) throws IOException {
        File file = new File(context.getCacheDir().getCanonicalFile(), "transfers");
        // A symlinked transfers directory is refused outright, because everything shared from it
        // is assumed to live in the cache dir.
        if (Files.isSymbolicLink(file.toPath())) {
            throw new IOException("Unsafe transfer directory");
        } else if (file.isDirectory() || file.mkdirs()) {
            // Each call deletes regular, non-symlink files in the directory that were last
            // modified more than 7 days ago. Subdirectories are left alone.
            long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7);
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    if (file2.isFile() && !Files.isSymbolicLink(file2.toPath()) && file2.lastModified() < cutoff) {
                        Files.deleteIfExists(file2.toPath());
                    }
                }
            }
            return file;
        } else {
            throw new IOException("Cannot create transfer directory");
        }
    }

    public static File resolveTreeUri(Context context, Uri contentUri) throws IOException {
        File canonicalFile;
        // External-storage tree URIs are mapped directly from their document id. Other providers
        // have their root document opened, and the real path is read back through /proc/self/fd.
        if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
            canonicalFile = resolveStorageDocument(context, DocumentsContract.getTreeDocumentId(contentUri));
        } else {
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(contentUri, DocumentsContract.getTreeDocumentId(contentUri));
            try (ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(documentUri, "r")) {
                if (fileDescriptor == null) {
                    throw new UiIoException(2131558788);
                }
                canonicalFile = new File(Os.readlink("/proc/self/fd/" + fileDescriptor.getFd())).getCanonicalFile();
            } catch (Exception e) {
                throw new UiIoException(2131558788);
            }
        }
        // Whichever way it was resolved, the result must be an existing directory.
        if (!canonicalFile.isDirectory()) {
            throw new UiIoException(2131558626);
        }
        return canonicalFile;
    }

    public static List listLaunchableApps(Context context, SessionOptions options) {
        // Devices without picture-in-picture support get an empty list, matching
        // resolvePictureInPictureIntent, which refuses every request there.
        if (!supportsPictureInPicture(context)) {
            return Collections.EMPTY_LIST;
        }
        PackageManager packageManager = context.getPackageManager();
        LinkedHashMap<String, AppEntry> linkedHashMap = new LinkedHashMap<>();
        ArrayList<ResolveInfo> infoList = new ArrayList<>();
        for (String category : new String[]{"android.intent.category.LAUNCHER", "android.intent.category.LEANBACK_LAUNCHER"}) {
            infoList.addAll(packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory(category), 0));
        }
        for (ResolveInfo resolveInfo : infoList) {
            ActivityInfo info = resolveInfo.activityInfo;
            // Launcher results are gathered before leanback ones. The LinkedHashMap keeps the
            // first activity seen for each package and skips later ones.
            if (isExportedLaunchable(context, info) && !linkedHashMap.containsKey(info.packageName)) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);
                    // Only the package named in the session options is tested with its saved URL.
                    // Every other package is tested with its plain launcher intent.
                    String url = options != null && info.packageName.equals(options.title) ? options.subtitle : "";
                    boolean launchable = buildPackageIntent(context, info.packageName, url, true) != null;
                    int activityStatus = resolveActivityStatus(packageInfo.activities, launchable);
                    CharSequence applicationLabel = packageManager.getApplicationLabel(info.applicationInfo);
                    String packageName = info.packageName;
                    String label = applicationLabel == null ? packageName : applicationLabel.toString();
                    buildPackageIntent(context, info.packageName, "", true);
                    linkedHashMap.put(packageName, new AppEntry(packageName, label, activityStatus, launchable));
                } catch (PackageManager.NameNotFoundException | SecurityException e) {
                    String packageName = info.packageName;
                    linkedHashMap.put(packageName, new AppEntry(packageName, packageName, 3, false));
                }
            }
        }
        Collection<AppEntry> value = linkedHashMap.values();
        ArrayList<AppEntry> arrayList = new ArrayList<>(value);
        arrayList.sort(new CollatorComparator(Collator.getInstance()));
        // Entries are sorted by CollatorComparator using the default locale's Collator, and the
        // returned list cannot be modified.
        return Collections.unmodifiableList(arrayList);
    }

    public static File resolveStorageDocument(Context context, String documentId) throws IOException {
        // The document id is "<volume>:<relative path>", split at the first colon. For example,
        // "primary:Games/a.xex" selects the primary volume and "Games/a.xex". An id without a
        // colon is refused.
        int indexOf = documentId.indexOf(58);
        if (indexOf < 0) {
            throw new UiIoException(2131558788);
        }
        String volumeId = documentId.substring(0, indexOf);
        String relativePath = documentId.substring(indexOf + 1);
        for (StorageVolume storageVolume : context.getSystemService(StorageManager.class).getStorageVolumes()) {
            // "primary" matches only the primary volume. Any other prefix is compared with volume
            // UUIDs, ignoring case.
            if ((storageVolume.isPrimary() && "primary".equals(volumeId)) || volumeId.equalsIgnoreCase(storageVolume.getUuid())) {
                File directory = storageVolume.getDirectory();
                if (directory != null) {
                    File canonicalFile = directory.getCanonicalFile();
                    File canonicalFile2 = new File(canonicalFile, relativePath).getCanonicalFile();
                    // After canonicalisation, the result must be the volume root or lie below it.
                    // A path such as "primary:../../x" that escapes the volume throws a separate
                    // error code.
                    if (canonicalFile2.equals(canonicalFile) || canonicalFile2.getPath().startsWith(canonicalFile.getPath() + File.separator)) {
                        // An unreadable match does not fail immediately. The loop continues, and
                        // if nothing else matches the method ends with the "not found" error.
                        if (canonicalFile2.canRead()) {
                            return canonicalFile2;
                        }
                    } else {
                        throw new UiIoException(2131558607);
                    }
                }
            }
        }
        throw new UiIoException(2131558626);
    }

    public static boolean isImageFileName(String str) {
        String lowerCase = str.toLowerCase(Locale.ROOT);
        // Lower-casing with Locale.ROOT keeps the suffix test independent of the device language,
        // so ".XEX" and ".Elf" both match.
        return lowerCase.endsWith(".xex") || lowerCase.endsWith(".elf");
    }

    public static final String getGameSettingsJson(Context context, int titleId) {
        try {
            // Title id 0 is refused. The id is then widened as unsigned, so -1 becomes the key
            // 4294967295.
            if (titleId == 0) {
                throwDefaultError();
            }
            ControlsSettings preferences = new ControlsSettings(context, true);
            long key = titleId & 0xffffffffL;
            JSONObject json = new JSONObject();
            Object nativeTouch = preferences.getNativeTouchOverride(key);
            json.put("nativeTouch", nativeTouch == null ? JSONObject.NULL : nativeTouch);
            String slotKey = "game:".concat(ControlsSettings.toKeyHex(key));
            // Without a "game:<hex key>" setting, the mode is "inherit". Otherwise the game's
            // layout slot is reported with its display name and a hash of its encoding.
            if (!preferences.settings.has(slotKey)) {
                json.put("mode", "inherit");
            } else {
                TouchLayout layout = preferences.getLayout(preferences.getGameSlot(key));
                json.put("mode", "layout").put("sha256", layoutSha256(layout)).put("name", layout.displayName);
            }
            return json.toString();
        } catch (Throwable e) {
            // Every failure, checked or not, is rethrown as-is, without a throws clause or
            // wrapping.
            throw sneakyThrow(e);
        }
    }

    public static String layoutSha256(TouchLayout layout) throws IOException, NoSuchAlgorithmException {
        // The layout is encoded in its default-slot form before hashing, so the same layout always
        // produces the same digest. The 32 digest bytes are turned into a string by J1.m_2.g0 with
        // ItemMapper(2).
        byte[] encoded = LayoutCodec.instance.encode(LayoutCodec.defaultSlotLayout(0, layout));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(encoded);
        return J1.m_2.g0(digest, new ItemMapper(2));
    }

    public static File resolveContentFile(Context context, Uri contentUri) throws IOException {
        boolean regularFile;
        try {
            // The content must first open as one whole regular file. A SecurityException becomes
            // the permission error code, and an fstat failure counts as not regular.
            try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(contentUri, "r")) {
                regularFile = descriptor != null && isRegularFileDescriptor(descriptor, Os.fstat(descriptor.getFileDescriptor()));
            }
        } catch (SecurityException e) {
            throw new UiIoException(2131559242);
        } catch (ErrnoException e) {
            regularFile = false;
        }
        if (!regularFile) {
            throw new UiIoException(2131558788);
        }
        // For external-storage documents, the document id is mapped to a volume path directly. If
        // that fails, resolution falls through to the descriptor path below.
        if ("com.android.externalstorage.documents".equals(contentUri.getAuthority())) {
            try {
                return resolveStorageDocument(context, DocumentsContract.getDocumentId(contentUri));
            } catch (IOException e) {
                // Falls back to resolving the open file descriptor.
            }
        }
        try (ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(contentUri, "r")) {
            if (fileDescriptor != null) {
                // The open descriptor's /proc/self/fd entry is read as a link to find the real
                // file. That file must be regular, readable, and inside the data dir or a storage
                // volume.
                File file = new File(Os.readlink("/proc/self/fd/" + fileDescriptor.getFd()));
                if (file.isFile() && file.canRead() && isAllowedPath(context, file)) {
                    return file.getCanonicalFile();
                }
            }
        } catch (Exception e) {
            // Any failure while opening or inspecting the descriptor is wrapped with the localized
            // message. A clean pass that finds no acceptable file ends with the UiIoException
            // after this block instead.
            throw new IOException(context.getString(2131558788), e);
        }
        throw new UiIoException(2131558788);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The SDL rumble target for an Android controller: the id of the SDL endpoint with the same
     * vendor and product id. With a path hint (the endpoint the user picked for this controller)
     * only that path matches; without one the match must be unambiguous, so one endpoint and one
     * such Android controller. 0 means no target.
     */
    public static int findSdlDeviceIndex(int vendorId, int productId, int sameModelCount, String pathHint,
            int[] ids, int[] vendors, int[] products, String[] paths) {
        int found = 0;
        int matches = 0;
        for (int i = 0; i < ids.length; i++) {
            if (vendors[i] != vendorId || products[i] != productId) continue;
            if (pathHint != null && !pathHint.isEmpty()) {
                if (pathHint.equals(paths[i])) return ids[i];
                continue;
            }
            found = ids[i];
            matches++;
        }
        return matches == 1 && sameModelCount <= 1 ? found : 0;
    }
}
