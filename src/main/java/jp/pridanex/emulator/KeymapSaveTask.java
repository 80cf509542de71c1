/*
 * Rewrites a single scope in the shortcut scopes JSON document using optimistic concurrency. It
 * reads the current text, requires its SHA-256 hex to equal expectedDigest, then removes or
 * replaces the scope and writes the file atomically. The result carries the bindings now in
 * effect, the remove flag and the digest of the new text, so a caller can pass that digest to its
 * next save.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeymapSaveTask implements IoTask {
    public final SettingsStorage store;
    public final String expectedDigest;
    public final int scopeId;
    public final boolean remove;
    public final List<BindingEntry> bindings;

    public KeymapSaveTask(SettingsStorage store, String expectedDigest, int scopeId, boolean remove,
                   List<BindingEntry> bindings) {
        this.store = store;
        this.expectedDigest = expectedDigest;
        this.scopeId = scopeId;
        this.remove = remove;
        this.bindings = bindings;
    }

    @Override
    public final LookupResult run() throws IOException, NoSuchAlgorithmException, JSONException {
        String text = store.readShortcutsText();
        // A mismatch means the file changed after the caller loaded it, so the task throws instead
        // of overwriting someone else's edits.
        if (!SettingsStorage.sha256Hex(text).equals(expectedDigest))
            throw new UiIoException(R.string.controller_storage_changed);
        JSONObject document = SettingsStorage.parseScopesDocument(text);
        JSONObject scopes = document.getJSONObject("scopes");
        // Scope 0 maps to "global", and any other scope maps to eight uppercase hex digits. For
        // example, 255 becomes "000000FF", and a negative int such as -1 becomes "FFFFFFFF".
        String key = scopeId == 0 ? "global"
                : String.format(Locale.ROOT, "%08X", scopeId);
        if (remove) {
            scopes.remove(key);
        } else {
            JSONArray values = new JSONArray();
            for (BindingEntry entry : (List<BindingEntry>) BindingEntry.checkShortcuts(bindings)) {
                values.put(new JSONObject()
                        .put("action", entry.action)
                        .put("keys", new JSONArray(entry.buttons)));
            }
            scopes.put(key, values);
        }
        String next = document.toString();
        byte[] bytes = next.getBytes(StandardCharsets.UTF_8);
        // Documents larger than 262144 bytes (256 KiB) are rejected before the file is touched.
        if (bytes.length > 262144) throw new IOException();
        AtomicFile atomic = new AtomicFile(store.resolveShortcutsFile());
        FileOutputStream stream = null;
        try {
            // AtomicFile writes to a separate file and swaps it in only on finishWrite. failWrite
            // discards the partial file, so the previous document stays intact when writing fails.
            stream = atomic.startWrite();
            stream.write(bytes);
            atomic.finishWrite(stream);
        } catch (Exception error) {
            if (stream != null) atomic.failWrite(stream);
            throw error;
        }
        // After a removal the scope's own entry no longer exists, so the returned bindings fall
        // back to the global list, which is empty if that list is missing.
        String effectiveKey = remove ? "global" : key;
        JSONArray effective = scopes.optJSONArray(effectiveKey);
        return new LookupResult(effective == null ? Collections.emptyList()
                : SettingsStorage.parseShortcuts(effective), remove, SettingsStorage.sha256Hex(next));
    }
}
