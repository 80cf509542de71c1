/*
 * Validates kiosk settings and writes them into an AtomicFile-backed JSON document, acting as a
 * JsonFileReader callback. read loads the current document, checks the package name and media URL,
 * and checks that the stored state still belongs to owner. It then sets four fields and replaces
 * the file atomically, returning null.
 */
package jp.pridanex.emulator;

public final class ConfigFileWriter implements JsonFileReader {
    public final SessionOptions settings;
    public final String owner;

    public ConfigFileWriter(SessionOptions s, String o) {
        this.settings = s;
        this.owner = o;
    }

    @Override
    public Object read(android.util.AtomicFile file) throws java.io.IOException, org.json.JSONException {
        org.json.JSONObject json = SettingsStorage.readPipDocument(file);
        SessionOptions request = this.settings;
        String packageName = request.title;
        if (!SettingsStorage.isValidPackageName(packageName)) {
            throw new UiIoException(R.string.invalid_kiosk_package);
        }
        String mediaUrl = request.subtitle;
        if (!SettingsStorage.isValidMediaUrl(mediaUrl)) {
            throw new UiIoException(R.string.invalid_kiosk_package);
        }
        // A mismatch means the document no longer matches the state owner was captured from, so
        // nothing is written.
        if (!SettingsStorage.buildPipState(json).detail.equals(this.owner)) {
            throw new UiIoException(R.string.kiosk_changed_outside_settings);
        }
        json.put("enabled", request.isEnabled)
            .put("autoLaunch", request.isLocked)
            .put("packageName", packageName)
            .put("mediaUrl", mediaUrl);
        byte[] bytes = json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // The 16384-byte limit is checked before startWrite, so an oversized document never
        // touches the file.
        if (bytes.length > 16384) {
            throw new UiIoException(R.string.kiosk_config_too_large);
        }
        java.io.FileOutputStream stream = file.startWrite();
        try {
            stream.write(bytes);
            file.finishWrite(stream);
            return null;
        } catch (java.io.IOException | RuntimeException error) {
            // failWrite discards the partial write so the previous file stays in place, and then
            // the same error is rethrown to the caller.
            file.failWrite(stream);
            throw error;
        }
    }
}
