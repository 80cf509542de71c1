/*
 * Loads a JSON object of touch-control and per-game settings from controls.json in the app's files
 * directory, and writes changes back through AtomicFile. The constructor reads and parses the file
 * once. Getters and setters then work only on the in-memory settings object, and getters clamp
 * numbers into fixed ranges. save() serializes that object only when no transfer journal exists
 * and the file on disk still matches the savedJson text captured when it was loaded. Per-game keys
 * join a prefix with toKeyHex of the game id. The static setters each load a strict instance,
 * change one key and save at once.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import closeables.CloseableHelper;
import support.FloatClamp;
import support.ListUtil;
import text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ControlsSettings {
    public final Context appContext;
    public final AtomicFile file;
    public final boolean strictMode;
    /**
     * Exact text last read from or written to the file. save compares it with a fresh read to
     * detect outside changes, and it stays null when the file did not exist.
     */
    public String savedJson;
    public final Values settings;

    /**
     * The settings object. Its puts take a name and a plain value, so they throw no checked
     * JSONException (a null name or a non-finite number throws IllegalArgumentException).
     */
    public static final class Values extends JSONObject {
        public Values(String json) throws JSONException {
            super(json);
        }

        @Override
        public JSONObject put(String name, boolean value) {
            try {
                return super.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public JSONObject put(String name, int value) {
            try {
                return super.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public JSONObject put(String name, Object value) {
            try {
                return super.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * In strict mode, a read or parse failure, or a missing file with a leftover .bak or .new
     * sibling, throws UiIoException. Non-strict mode logs the problem and starts from an empty
     * object.
     */
    public ControlsSettings(Context context, boolean strictMode) {
        try {
            this.appContext = context;
            this.strictMode = strictMode;
            this.file = new AtomicFile(new File(context.getFilesDir(), "controls.json"));
            JSONObject loaded;
            try {
                ContextResource contextResource = new ContextResource(context);
                try {
                    FileInputStream stream = this.file.openRead();
                    String json;
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        while (true) {
                            int read = stream.read(chunk);
                            if (read < 0) {
                                break;
                            }
                            // Settings files larger than 2 MiB are rejected.
                            if (read > 2097152 - buffer.size()) {
                                // Comparing against the space left, rather than adding to the
                                // size, keeps the check exact. With 2,097,000 bytes already
                                // buffered, an 8,192-byte read exceeds the 152 bytes left and
                                // fails.
                                throw new UiIoException((int) R.string.error);
                            }
                            buffer.write(chunk, 0, read);
                        }
                        json = buffer.toString(StandardCharsets.UTF_8.name());
                    } catch (Throwable readError) {
                        CloseableHelper.closeFinally(stream, readError);
                        throw readError;
                    }
                    stream.close();
                    // savedJson is set before parsing, so a file that reads but fails to parse
                    // still has its text recorded.
                    this.savedJson = json;
                    JSONTokener tokener = new JSONTokener(json);
                    Object next = tokener.nextValue();
                    // Only a single top-level object is accepted. An array, a bare value, or
                    // trailing text such as "{} x" fails, because nextClean returns '\0' only at
                    // end of input.
                    if (!(next instanceof JSONObject) || tokener.nextClean() != '\0') {
                        throw new UiIoException((int) R.string.error);
                    }
                    loaded = (JSONObject) next;
                } catch (Throwable failure) {
                    ListUtil.closeFinally(contextResource, failure);
                    throw failure;
                }
                contextResource.close();
            } catch (FileNotFoundException missing) {
                // A missing file counts as empty only if neither the base file nor its .bak or
                // .new companion exists. Otherwise strict callers get an error instead of defaults
                // that a later save would write over real data.
                if (this.strictMode && (this.file.getBaseFile().exists() || new File(this.file.getBaseFile().getPath() + ".bak").exists() || new File(this.file.getBaseFile().getPath() + ".new").exists())) {
                    throw new UiIoException((int) R.string.error);
                }
                loaded = new JSONObject();
            } catch (Exception e) {
                if (this.strictMode) {
                    throw new UiIoException((int) R.string.error);
                }
                Log.w("X360Controls", "Cannot read controls settings", e);
                loaded = new JSONObject();
            }
            this.settings = new Values(loaded.toString());
        } catch (Throwable thrown) {
            // Checked exceptions from the nested blocks leave the constructor unchanged, even
            // though it declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Ids whose low 32 bits are zero, such as 0x100000000, are rejected because keys use only
     * those bits. The strict load means an unreadable file aborts the change rather than being
     * replaced.
     */
    public static final void setVisible(Context context, long gameId, boolean visible) throws IOException, JSONException {
        if ((4294967295L & gameId) == 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ContextResource contextResource = new ContextResource(context);
        try {
            ControlsSettings controlsSettings = new ControlsSettings(context, true);
            controlsSettings.settings.put("visible:" + toKeyHex(gameId), visible);
            controlsSettings.save();
        } catch (Throwable failure) {
            ListUtil.closeFinally(contextResource, failure);
            throw failure;
        }
        contextResource.close();
    }

    /**
     * A null hudOption deletes the per-game key, and 0 to 3 stores it. Any other value throws
     * before the file is touched.
     */
    public static final void setHudOption(Context context, long gameId, Integer hudOption) throws IOException, JSONException {
        if ((4294967295L & gameId) == 0 || (hudOption != null && (hudOption.intValue() < 0 || hudOption.intValue() > 3))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ContextResource contextResource = new ContextResource(context);
        try {
            ControlsSettings controlsSettings = new ControlsSettings(context, true);
            JSONObject settings = controlsSettings.settings;
            String key = "hud:" + toKeyHex(gameId);
            if (hudOption == null) {
                settings.remove(key);
            } else {
                settings.put(key, hudOption.intValue());
            }
            controlsSettings.save();
        } catch (Throwable failure) {
            ListUtil.closeFinally(contextResource, failure);
            throw failure;
        }
        contextResource.close();
    }

    // Per-game keys use the low 32 bits of the id as eight hex digits.
    public static String toKeyHex(long gameId) {
        // For example, gameId 0x10000ABCD drops its upper bits and becomes "0000ABCD", and 255
        // becomes "000000FF".
        return String.format("%08X", Arrays.copyOf(new Object[]{Long.valueOf(gameId & 4294967295L)}, 1));
    }

    // Falls back to the slot's default layout when the stored one is blank or cannot be parsed.
    public final TouchLayout parseLayout(int slotIndex) {
        String key = "layout:" + slotIndex;
        String stored = this.settings.optString(key);
        TouchLayout layout = null;
        if (!StringUtils.isBlank(stored)) {
            Object parsed;
            try {
                // Any exception from parsing is swallowed, so a corrupt stored layout silently
                // yields the default.
                parsed = ArchiveUtils.parseTouchLayout(stored);
            } catch (Throwable parseError) {
                parsed = null;
            }
            layout = (TouchLayout) parsed;
        }
        if (layout == null) {
            // Only the default lookup clamps slotIndex to 0..1. An index of 5 reads key layout:5
            // but falls back to the slot 1 default.
            layout = TouchLayouts.layoutForSlot((String) TouchLayouts.slotIds.get(FloatClamp.coerceIn(slotIndex, 0, 1)));
        }
        return layout;
    }

    public final boolean isNativeTouch(long gameId) {
        String key = "nativeTouch:" + toKeyHex(gameId);
        JSONObject settings = this.settings;
        // The per-game value wins. Without it, the global "nativeTouch" flag applies, and without
        // that, false.
        return settings.optBoolean(key, settings.optBoolean("nativeTouch", false));
    }

    /**
     * Returns null when the game has no key of its own, so callers can tell an inherited value
     * from an explicit one.
     */
    public final Boolean getNativeTouchOverride(long gameId) {
        String key = "nativeTouch:" + toKeyHex(gameId);
        JSONObject settings = this.settings;
        if (settings.has(key)) {
            // A stored value that is not a boolean reads as false.
            return Boolean.valueOf(settings.optBoolean("nativeTouch:" + toKeyHex(gameId)));
        }
        return null;
    }

    public final int getGameSlot(long gameId) {
        String key = "game:" + toKeyHex(gameId);
        JSONObject settings = this.settings;
        // The per-game "game:" key is tried first, then the global "slot", and each is clamped to
        // 0..1. A global slot of 7 with no per-game key gives 1.
        return FloatClamp.coerceIn(settings.optInt(key, FloatClamp.coerceIn(settings.optInt("slot", 0), 0, 1)), 0, 1);
    }

    public final void setGameSlot(long gameId, Integer slot) throws JSONException {
        JSONObject settings = this.settings;
        if (slot == null) {
            settings.remove("game:" + toKeyHex(gameId));
            return;
        }
        // The stored value is clamped, so setGameSlot(id, 4) stores 1. A null slot removes the
        // override, and only memory changes until save.
        settings.put("game:" + toKeyHex(gameId), FloatClamp.coerceIn(slot.intValue(), 0, 1));
    }

    /**
     * Unlike the clamping getters, a stored value outside 0..3, or one that is not an Integer such
     * as a string, throws UiIoException. An absent key gives null.
     */
    public final Integer getHudOption(long gameId) throws UiIoException {
        String key = "hud:" + toKeyHex(gameId);
        JSONObject settings = this.settings;
        Object value = settings.opt(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            int hudOption = ((Number) value).intValue();
            if (hudOption >= 0 && hudOption < 4) {
                return (Integer) value;
            }
        }
        throw new UiIoException((int) R.string.error);
    }

    /**
     * These getters fall back to a default when the key is missing or not numeric, then clamp the
     * result. A stored scale of 200 reads as 150, and an opacity of 5 reads as 10.
     */
    public final int getScale() {
        return FloatClamp.coerceIn(this.settings.optInt("scale", 100), 60, 150);
    }

    public final int getOpacity() {
        return FloatClamp.coerceIn(this.settings.optInt("opacity", 65), 10, 100);
    }

    public final int getControllerStrength() {
        return FloatClamp.coerceIn(this.settings.optInt("controllerStrength", 100), 0, 100);
    }

    /**
     * Accepted range is 0 to 2, with 0 as the default.
     */
    public final int getRumbleTransport() {
        return FloatClamp.coerceIn(this.settings.optInt("rumbleTransport", 0), 0, 2);
    }

    /**
     * Strict counterpart of parseLayout. The index must be 0 or 1. A missing value, JSON null or
     * empty string gives the slot's default layout. A string is decoded by LayoutCodec, whose
     * failures propagate, and any other type throws.
     */
    public final TouchLayout getLayout(int index) throws UiIoException {
        if (index < 0 || index >= 2) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        String key = "layout:" + index;
        Object value = this.settings.opt(key);
        if (value != null && !value.equals(JSONObject.NULL) && !value.equals("")) {
            if (value instanceof String) {
                LayoutCodec layoutCodec = LayoutCodec.instance;
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                return layoutCodec.decodeLayout(bytes);
            }
            throw new UiIoException((int) R.string.error);
        }
        return TouchLayouts.layoutForSlot((String) TouchLayouts.slotIds.get(index));
    }

    /**
     * Changes only the in-memory object; save() must follow to persist it, and the index is not
     * range-checked here.
     */
    public final void setLayout(int index, TouchLayout layout) {
        String key = "layout:" + index;
        String serialized = layout.toToml();
        this.settings.put(key, serialized);
    }

    public final TouchOverlayConfiguration getSlotSettings(long gameId) {
        int gameSlot = getGameSlot(gameId);
        String slotKey = "slot:" + gameSlot;
        TouchLayout layout = parseLayout(gameSlot);
        // Percentages become fractions, so an opacity of 65 gives 0.65. nativeLookSensitivity is
        // clamped to 20..300 before dividing, so 500 gives 3.0. autoFade defaults to true and
        // autoHideMenuButton to false.
        float opacity = getOpacity() / 100.0f;
        float scale = getScale() / 100.0f;
        boolean nativeTouch = isNativeTouch(gameId);
        JSONObject settings = this.settings;
        return new TouchOverlayConfiguration(slotKey, layout, opacity, scale, nativeTouch, settings.optBoolean("autoFade", true), FloatClamp.coerceIn(settings.optInt("nativeLookSensitivity", 100), 20, 300) / 100.0f, settings.optBoolean("autoHideMenuButton", false));
    }

    /**
     * Runs the journal check first, then change detection, and only then writes. Every failure
     * surfaces unchecked through sneakyThrow.
     */
    public final void save() {
        try {
            Context appContext = this.appContext;
            ContextResource contextResource = new ContextResource(appContext);
            try {
                File journal = new File(appContext.getNoBackupFilesDir(), "settings-transfer-journal.json");
                // Writing is refused while a settings transfer journal exists.
                for (File candidate : Arrays.asList(journal, new File(journal.getPath() + ".bak"), new File(journal.getPath() + ".new"))) {
                    if (candidate.exists()) {
                        throw new UiIoException((int) R.string.error);
                    }
                }
                // Refuses to overwrite a file that changed since it was loaded here.
                if (!Objects.equals(new ControlsSettings(appContext, true).savedJson, this.savedJson)) {
                    throw new UiIoException((int) R.string.error_settings_file_changed);
                }
                String json = this.settings.toString();
                AtomicFile atomicFile = this.file;
                FileOutputStream stream = atomicFile.startWrite();
                try {
                    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                    stream.write(bytes);
                    atomicFile.finishWrite(stream);
                    // savedJson advances only after finishWrite succeeds, so later saves from this
                    // instance compare against what it wrote.
                    this.savedJson = json;
                } catch (Exception writeError) {
                    // failWrite discards the partial new file and leaves the previous contents,
                    // and savedJson is not touched.
                    atomicFile.failWrite(stream);
                    throw writeError;
                }
            } catch (Throwable failure) {
                ListUtil.closeFinally(contextResource, failure);
                throw failure;
            }
            contextResource.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
