/*
 * Small callbacks chosen by kind: 9, walked over the library views on a key press or touch, drops
 * pending view-state restores so they no longer move the focus the user just took; 10 reads the
 * picture-in-picture app choice from pip.json; 12 reads a temperature-source choice ("" when none
 * is stored or the stored one is invalid).
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;
import android.view.View;

import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Callback implements ViewStringCallback, JsonFileReader, AtomicFileReader {
    public final int kind;

    public Callback(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(View view, String key) {
        Object restorer = view.getTag(R.id.view_state_restorer);
        if (restorer instanceof ViewStateRestorer) {
            ((ViewStateRestorer) restorer).unregister();
        }
    }

    @Override
    public Object read(AtomicFile file) throws IOException {
        if (kind == 10) {
            try {
                return SettingsStorage.buildPipState(SettingsStorage.readPipDocument(file));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        if (!file.getBaseFile().exists()) {
            return "";
        }
        String source = new String(SettingsStorage.readLimited(file, 512), StandardCharsets.UTF_8).trim();
        return SettingsStorage.isValidTemperatureSource(source) ? source : "";
    }
}
