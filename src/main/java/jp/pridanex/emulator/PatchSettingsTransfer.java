/*
 * Converts a title's installed patch choices to and from a versioned JSON form. loadPatches asks
 * native code for a snapshot of the patch files under the app's patches directory, validates each
 * file and its described patches against count and size limits, and returns them grouped by file;
 * exportSettings flattens those groups into an entries array, and importSettings parses such an
 * array back into patch references. Both directions reject duplicate cache keys. The native
 * library is loaded once, on first use by loadPatches.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PatchSettingsTransfer {
    /**
     * Set under the class lock after System.loadLibrary succeeds, so later scans skip loading.
     */
    public static boolean loaded;

    /**
     * Result has the form {version: 1, entries: [...]}; a duplicate cache key across any files, or
     * any JSON failure, is reported as the patch-scan UiIoException, while an IOException from
     * the scan passes through.
     */
    public static JSONObject exportSettings(Context context, int titleId) throws IOException {
        try {
            JSONArray patches = new JSONArray();
            HashSet<String> seen = new HashSet<String>();
            for (PatchGroup group : PatchSettingsTransfer.loadPatches(context, titleId)) {
                Iterator iterator = group.patches.iterator();
                while (iterator.hasNext()) {
                    PatchReference patch = (PatchReference)iterator.next();
                    if (!seen.add(patch.cacheKey())) {
                        throw new IllegalArgumentException("Ambiguous installed patch");
                    }
                    patches.put(patch.toJson());
                }
            }
            return new JSONObject().put("version", 1).put("entries", (Object)patches);
        }
        catch (JSONException | IllegalArgumentException error) {
            throw new UiIoException(R.string.settings_backup_patch_scan_failed);
        }
    }

    public static ArrayList<PatchReference> importSettings(int titleId, JSONObject root) throws JSONException {
        // opt plus instanceof accepts only an Integer, so a string "1" or a double 1.0 is rejected
        // even though getInt would convert it.
        if (!(root.opt("version") instanceof Integer) || root.getInt("version") != 1) {
            throw new IllegalArgumentException("Unsupported patch settings version");
        }
        JSONArray patches = root.getJSONArray("entries");
        // Uses the same 512-entry cap that loadPatches applies to installed patches.
        if (patches.length() > 512) {
            throw new IllegalArgumentException("Too many patch references");
        }
        ArrayList<PatchReference> list = new ArrayList<PatchReference>();
        HashSet<String> seen = new HashSet<String>();
        for (int index = 0; index < patches.length(); ++index) {
            PatchReference patch = new PatchReference(titleId, patches.getJSONObject(index));
            if (!seen.add(patch.cacheKey())) {
                throw new IllegalArgumentException("Duplicate patch reference");
            }
            list.add(patch);
        }
        return list;
    }

    public static ArrayList<PatchGroup> loadPatches(Context context, int titleId) throws IOException, JSONException {
        if (titleId == 0) {
            throw new IllegalArgumentException("Missing patch title");
        }
        // The files directory is canonicalised, and a patches entry that is a symbolic link or an
        // existing non-directory aborts the scan; a missing directory is passed on to native code.
        File patchRoot = new File(context.getFilesDir().getCanonicalFile(), "patches");
        if (Files.isSymbolicLink(patchRoot.toPath()) || patchRoot.exists() && !patchRoot.isDirectory()) {
            throw new UiIoException(R.string.settings_backup_patch_scan_failed);
        }
        synchronized (PatchSettingsTransfer.class) {
            if (!loaded) {
                System.loadLibrary("xenia-app");
                loaded = true;
            }
        }
        String[][] snapshot = PatchSettingsTransfer.snapshotNative(patchRoot.getAbsolutePath(), titleId);
        if (snapshot == null || snapshot.length > 64) {
            throw new IllegalArgumentException("Invalid patch snapshot");
        }
        ArrayList<PatchGroup> groups = new ArrayList<PatchGroup>();
        HashSet<String> fileNames = new HashSet<String>();
        int totalSourceBytes = 0;
        int totalPatches = 0;
        for (String[] source : snapshot) {
            // Each source row must be [file name, source text, "true" or "false"] with a valid
            // file name not seen earlier in the snapshot.
            if (source == null || source.length != 3 || !PatchSettingsTransfer.isValidPatchFile(source[0]) || !fileNames.add(source[0]) || !source[2].equals(Boolean.toString(true)) && !source[2].equals(Boolean.toString(false))) {
                throw new IllegalArgumentException("Invalid patch source");
            }
            int sourceBytes = source[1].getBytes(StandardCharsets.UTF_8).length;
            // Limits are 1 MiB per file and 8 MiB overall; comparing against 0x800000 minus the
            // running total avoids int overflow, e.g. with 7.5 MiB used a 0.75 MiB file fails
            // because only 0.5 MiB remain.
            if (sourceBytes > 0x100000 || sourceBytes > 0x800000 - totalSourceBytes) {
                throw new IllegalArgumentException("Patch sources exceed limit");
            }
            totalSourceBytes += sourceBytes;
            String[][] descriptions = PatchSettingsTransfer.describeNative(source[1], titleId);
            // Described patches are capped at 512 across all files with the same remaining-budget
            // check.
            if (descriptions == null || descriptions.length > 512 - totalPatches) {
                throw new IllegalArgumentException("Too many patch choices");
            }
            totalPatches += descriptions.length;
            ArrayList<PatchReference> patches = new ArrayList<PatchReference>();
            int n = descriptions.length;
            for (int i = 0; i < n; ++i) {
                String[] description = descriptions[i];
                if (description == null || description.length != 5 || !description[4].equals(Boolean.toString(true)) && !description[4].equals(Boolean.toString(false))) {
                    throw new IllegalArgumentException("Invalid patch description");
                }
                // Each five-field description is rebuilt as JSON, splitting the comma-separated
                // module hashes, so it goes through the same PatchReference constructor as
                // imported entries.
                patches.add(new PatchReference(titleId, new JSONObject().put("titleId", description[0]).put("moduleHashes", new JSONArray(Arrays.asList(description[1].split(",")))).put("name", description[2]).put("definitionSha256", description[3]).put("enabled", Boolean.parseBoolean(description[4]))));
            }
            groups.add(new PatchGroup(source[0], source[1], Boolean.parseBoolean(source[2]), patches));
        }
        return groups;
    }

    public static boolean isValidPatchFile(String patchFile) {
        // Eight hex digits plus the 11-character .patch.toml suffix give the 19-character minimum;
        // names over 255 UTF-8 bytes or holding a slash, backslash or control character, newlines
        // included thanks to (?s), are refused.
        return patchFile != null && patchFile.length() >= 19 && patchFile.getBytes(StandardCharsets.UTF_8).length <= 255 && patchFile.substring(0, 8).matches("[a-fA-F0-9]{8}") && patchFile.endsWith(".patch.toml") && !patchFile.matches("(?s).*[\\\\/\\p{Cntrl}].*");
    }

    public static native String[][] snapshotNative(String patchRoot, int titleId);

    public static native String[][] describeNative(String source, int titleId);

    public static native String editNative(String source, int titleId, String[][] edits);
}
