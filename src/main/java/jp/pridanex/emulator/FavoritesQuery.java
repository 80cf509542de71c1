/*
 * Reads the quick-favorites list of a title from the favourites document (SettingsStorage role
 * 2): the title's own list, or the global list when it has none (then the result is marked
 * inherited; title 0 reads the global list itself). Unknown or repeated keys are skipped. The
 * result's label is the slot's token (SettingsTransfer.profileName) that later writes check.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavoritesQuery implements AtomicFileParser {
    public final int titleId;

    public FavoritesQuery(int titleId) {
        this.titleId = titleId;
    }

    @Override
    public Object parse(AtomicFile file) throws IOException, JSONException {
        JSONObject document = SettingsStorage.readMenuDocument(file);
        JSONObject games = document.getJSONObject("games");
        String key = SettingsTransfer.gameKey(titleId);
        boolean inherited = titleId != 0 && !games.has(key);
        JSONArray stored = titleId == 0 || inherited ? document.getJSONArray("global") : games.getJSONArray(key);
        ArrayList<OverlayToggle> items = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            OverlayToggle item = OverlayToggle.fromKey(stored.optString(i));
            if (item != null && !items.contains(item)) {
                items.add(item);
            }
        }
        return new FavoritesResult(items, inherited, SettingsTransfer.profileName(titleId, document));
    }
}
