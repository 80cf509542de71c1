package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Recommended settings for a title, opened from the per-game settings dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RecommendedSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void opensFromThePerGameDashboard() throws Exception {
        GameSettingsActivity activity = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent(context, GameSettingsActivity.class).putExtra("title_id", 0x4D5307E6)).setup().get();
        String label = context.getString(R.string.recommended_settings);
        Await.until(() -> Await.find(activity.getWindow().getDecorView(), label) != null);
        Await.find(activity.getWindow().getDecorView(), label).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        String loading = context.getString(R.string.recommended_loading);
        Await.until(() -> !progress.isShowing() || !Await.shows(progress.getWindow().getDecorView(), loading));
        // No catalogue is bundled in the app's assets, so the load ends in its error path, shown in the dialog.
        assertTrue(Await.shows(progress.getWindow().getDecorView(), context.getString(R.string.recommended_load_failed)));
    }

    private static byte[] catalog(String entries) {
        return ("{\"schemaVersion\":1,\"revision\":3,\"entries\":[" + entries + "]}").getBytes();
    }

    /** Catalog rules: title ids are normalised; a bad level or a repeated title refuses the whole catalog. */
    @Test
    public void catalogIsValidated() throws Exception {
        String entry = "{\"titleId\":\"0x4d5307e6\",\"profileRevision\":2,\"level\":\"recommended\",\"settings\":{\"vsync\":\"false\"}}";
        assertEquals("4D5307E6", RecommendedSettings.validateCatalog(catalog(entry), false)
                .getJSONArray("entries").getJSONObject(0).getString("titleId"));
        for (byte[] bad : new byte[][]{catalog(entry.replace("recommended", "mandatory")), catalog(entry + "," + entry)}) {
            try {
                RecommendedSettings.validateCatalog(bad, false);
                fail("accepted " + new String(bad));
            } catch (IOException expected) {
            }
        }
    }
}
