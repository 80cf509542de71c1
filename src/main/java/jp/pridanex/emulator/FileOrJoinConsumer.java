/*
 * Has two behaviours chosen by kind. Kind 0 sorts each walked Path into three lists: ".so" files
 * go into target, "meta.json" in any letter case goes into payload, and any other ".json" file
 * goes into sink. Every other kind treats the value as a password and sends a netplay "join"
 * command for the room JSON in payload, using the version from the GameEntry in sink.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileOrJoinConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object sink;

    public FileOrJoinConsumer(Object target, Object payload, Object sink, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.sink = sink;
    }

    @Override
    public final void accept(Object value) {
        Object target = this.target, sink = this.sink, payload = this.payload;
        // The version is sent as an unsigned long, so an int with the high bit set stays positive
        // (-1 is sent as 4294967295). A JSONException, such as a room without "id" or "titleId",
        // is reported as "invalid_request".
        if (kind != 0) { JSONObject room = (JSONObject) payload; GameEntry game = (GameEntry) sink; String password = (String) value; NetplayActivity activity = (NetplayActivity) target;
                try { activity.sendCommand("join", NetplayActivity.jsonOf(room.getString("id"), "room").put("titleId", room.getString("titleId")).put("gameVersion", Integer.toUnsignedLong(game.version)).put("password", password)); } catch (JSONException e) { activity.showError("invalid_request"); } return; }
        File file = ((Path) value).toFile();
        if (file.getName().endsWith(".so")) ((ArrayList<File>) target).add(file);
        // meta.json is checked before the generic suffix so it never also lands in sink. Its match
        // ignores case, while the ".so" and ".json" suffix checks are case-sensitive.
        if (file.getName().equalsIgnoreCase("meta.json")) ((ArrayList<File>) payload).add(file);
        else if (file.getName().endsWith(".json")) ((ArrayList<File>) sink).add(file);
    }
}
