/*
 * Writes two history records through HudOverlayState and an unparseable c.json into the same
 * store, then opens HistoryActivity through StartHarness. It checks that the record with the later
 * start time is listed first and that the damaged file does not stop the list from showing.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The session history screen over the history records the emulator leaves in files/session-history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsRecordedSessionsNewestFirstAndSkipsADamagedRecord() throws Exception {
        // The store is the directory whose JSON files hold the history records.
        File store = HudOverlayState.getStore(app);
        HudOverlayState.writeHistory(store, new JSONObject().put("id", "a").put("name", "Older Game")
                .put("started", 1_000_000L).put("state", "stopped"));
        HudOverlayState.writeHistory(store, new JSONObject().put("id", "b").put("name", "Newer Game")
                .put("started", 2_000_000L).put("state", "failed"));
        // Malformed JSON placed beside the valid records; the screen must still list the other
        // two.
        Files.write(new File(store, "c.json").toPath(), "{broken".getBytes(StandardCharsets.UTF_8));

        StartHarness harness = new StartHarness();
        harness.run("HistoryActivity", "", "");
        // Waits until "Older Game" is shown and returns every text on screen at that moment.
        List<String> shown = DataJobs.awaitText(harness.top(), "Older Game");
        // Both indices stay at -1 until a row is found, so the assertion below also fails if
        // either row is missing.
        int newer = -1, older = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).startsWith("Newer Game")) newer = i;
            if (shown.get(i).startsWith("Older Game")) older = i;
        }
        assertTrue(shown.toString(), newer >= 0 && newer < older);
        // The older row ends with its recorded state, "stopped".
        assertTrue(shown.get(older).endsWith("stopped"));
    }
}
