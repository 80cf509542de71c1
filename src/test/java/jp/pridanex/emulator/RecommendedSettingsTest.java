package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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

    private static final String ENTRY = "{\"titleId\":\"0x4d5307e6\",\"profileRevision\":2,\"level\":\"recommended\",\"settings\":{\"vsync\":\"false\"}}";

    /** Signs the catalog with the stand-in's key (stubs/server/SignCatalog.java) and puts it under root to be served. */
    private static void sign(File root, byte[] catalog) throws Exception {
        File file = new File(root, "catalog.json");
        Files.write(file.toPath(), catalog);
        File keys = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), "catalog.p12");
        assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/SignCatalog.java",
                keys.getPath(), "stand-in", file.getPath(), root.getPath()).inheritIO().start().waitFor());
    }

    /** Opens Recommended settings from the per-game dashboard and waits for its check of the catalog. */
    private GameSettingsActivity open() throws Exception {
        GameSettingsActivity activity = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent(context, GameSettingsActivity.class).putExtra("title_id", 0x4D5307E6)).setup().get();
        String label = context.getString(R.string.recommended_settings);
        Await.until(() -> Await.find(activity.getWindow().getDecorView(), label) != null);
        Await.find(activity.getWindow().getDecorView(), label).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        String loading = context.getString(R.string.recommended_loading);
        Await.until(() -> !progress.isShowing() || !Await.shows(progress.getWindow().getDecorView(), loading));
        return activity;
    }

    /** The served catalog, signed with the stand-in's key whose public half the app's asset holds, is applied. */
    @Test
    public void appliesAPresetOfTheServedSignedCatalog() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        sign(root, catalog(ENTRY));
        try (StandIn server = new StandIn(root)) {
            GameSettingsActivity activity = open();
            // The dialog's buttons are in the settings page's bar.
            Await.find(activity.getWindow().getDecorView(), context.getString(R.string.recommended_apply)).performClick();
            Await.until(() -> "false".equals(vsync()));
        }
    }

    private String vsync() {
        try {
            return new GameSettings(context, 0x4D5307E6).getSetting("vsync")[4];
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A manifest changed after signing is refused: the game has no recommended settings. */
    @Test
    public void refusesACatalogWithABadSignature() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        sign(root, catalog(ENTRY));
        Path manifest = root.toPath().resolve("raw.githubusercontent.com/example-owner/example-repo/main/recommended-settings/manifest-v1.json");
        Files.writeString(manifest, Files.readString(manifest).replace("\"revision\":3", "\"revision\":4"));
        try (StandIn server = new StandIn(root)) {
            open();
            assertTrue(Await.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    context.getString(R.string.recommended_unavailable_message)));
        }
    }

    private static byte[] catalog(String entries) {
        return ("{\"schemaVersion\":1,\"revision\":3,\"entries\":[" + entries + "]}").getBytes();
    }

    /** Catalog rules: title ids are normalised; a bad level or a repeated title refuses the whole catalog. */
    @Test
    public void catalogIsValidated() throws Exception {
        String entry = ENTRY;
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
