/*
 * Sends intents straight to GameCommandReceiver as ordered broadcasts and reads back the final
 * result code and data that the receiver sets. One test sets a per-title setting, checks the JSON
 * reply and the stored GameSettings value, then resets it. The other checks that bad requests come
 * back with code 0 and the exception's text.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The automation API: ordered broadcasts to GameCommandReceiver, as `adb shell am broadcast -n` sends them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameCommandReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int code;
    private String data;

    /**
     * Extras come as name, value pairs: extras[0] is a name, extras[1] its value, and so on.
     */
    private void send(String... extras) throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName(context, GameCommandReceiver.class));
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        // data is cleared first so the wait below ends only on this broadcast's reply.
        data = null;
        // The final receiver runs after GameCommandReceiver and copies the code and data it left;
        // the initial code -1 equals Activity.RESULT_OK and the initial data is null.
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                code = getResultCode();
                data = getResultData();
            }
        }, null, -1, null, null);
        Await.until(() -> data != null);
    }

    @Test
    public void setsAndReadsATitleSetting() throws Exception {
        send("operation", "set", "title_id", "4D5307E6", "name", "apu_max_queued_frames", "value", "5");
        // The reply text serves as the failure message, so a refused request shows its reason.
        assertEquals(data, Activity.RESULT_OK, code);
        JSONObject reply = new JSONObject(data);
        assertTrue(reply.getBoolean("restart_required"));
        assertEquals("5", reply.getJSONObject("option").getString("value"));
        // The stored value is read back through GameSettings, at index 4 of the array getSetting
        // returns.
        assertEquals("5", new GameSettings(context, 0x4D5307E6).getSetting("apu_max_queued_frames")[4]);

        send("operation", "reset", "title_id", "4D5307E6", "name", "apu_max_queued_frames");
        // After reset, the option reports override as false.
        assertEquals(false, new JSONObject(data).getJSONObject("option").getBoolean("override"));
    }

    /** Bad requests come back with code 0 and the exception text. */
    @Test
    public void refusesBadRequests() throws Exception {
        // A title id of seven hex digits rather than eight is refused with an
        // IllegalArgumentException.
        send("operation", "get", "title_id", "4D5307E", "name", "vsync");
        assertEquals(0, code);
        assertTrue(data, data.startsWith("java.lang.IllegalArgumentException"));
        // A set request without a value is refused with "Missing cvar value".
        send("operation", "set", "title_id", "4D5307E6", "name", "apu_max_queued_frames");
        assertEquals(0, code);
        assertTrue(data, data.contains("Missing cvar value"));
        // A "patches" request is refused here with a SecurityException.
        send("operation", "patches", "title_id", "4D5307E6");
        assertTrue(data, data.startsWith("java.lang.SecurityException"));
    }
}
