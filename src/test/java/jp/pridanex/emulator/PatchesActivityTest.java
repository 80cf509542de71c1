/*
 * Robolectric tests of the patch manager and of a game's patches page. Each test writes
 * .patch.toml files under the app's files folder in patches/, starts an activity, and checks what
 * it lists, what it saves or what it writes back to the file. started() builds a fresh
 * PatchesActivity on every call, so a later call sees only what an earlier instance stored.
 * gamePatch() plays the same part for ToolsActivity.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The patch manager: lists the patch files in the patches folder and keeps its Automatic switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PatchesActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One patch file with a single disabled patch named 60 FPS. It serves as an archive entry and
     * as a file on disk, and its length is the baseline the game-page test compares against.
     */
    private static final String PATCH = "title_name = \"Test Game\"\ntitle_id = \"4D5307E6\"\nhash = \"0123456789ABCDEF\"\n\n"
            + "[[patch]]\n    name = \"60 FPS\"\n    is_enabled = false\n";

    /**
     * Robolectric's setup() takes the activity through create, start and resume. The wait on
     * loading keeps assertions from reading the list before it is filled.
     */
    private PatchesActivity started() throws Exception {
        PatchesActivity activity = Robolectric.buildActivity(PatchesActivity.class,
                new Intent(context, PatchesActivity.class)).setup().get();
        Await.until(() -> !activity.loading);
        return activity;
    }

    private static Switch automatic(PatchesActivity activity) {
        return (Switch) Await.find(activity.getWindow().getDecorView(), activity.getString(R.string.patches_automatic));
    }

    @Test
    public void listsPatchFilesAndPersistsTheAutomaticSwitch() throws Exception {
        File dir = new File(context.getFilesDir(), "patches");
        dir.mkdirs();
        // The file holds only the title fields and no patch table, so the listing is checked by
        // file name alone.
        Files.write(new File(dir, "4D5307E6 - Test Game.patch.toml").toPath(),
                "title_name = \"Test Game\"\ntitle_id = \"4D5307E6\"\n".getBytes(StandardCharsets.UTF_8));
        PatchesActivity activity = started();
        assertTrue(Await.texts(activity.patchList).toString(), Await.shows(activity.patchList, "4D5307E6 - Test Game.patch.toml"));

        assertTrue(automatic(activity).isChecked());
        automatic(activity).performClick();
        // The lookup's default is true, so false here means the click stored false.
        assertFalse(started().store.prefs.getBoolean("automatic", true));
        assertFalse(automatic(started()).isChecked());
        // This click and the check below run on two different instances, so turning the switch
        // back on must be saved, not only shown.
        automatic(started()).performClick();
        assertTrue(automatic(started()).isChecked());
    }

    /** Update downloads the patch repository's archive from its host and lists the patches in it. */
    @Test
    public void updateInstallsThePatchesOfTheRepositoryArchive() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        // StandIn serves root/HOST/PATH, so the zip sits under the host and path the update is
        // expected to request.
        File archive = new File(root, "codeload.github.com/xenia-canary/game-patches/zip/HEAD");
        archive.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(archive))) {
            // The patch sits under a top-level folder and patches/, while README.md is a second
            // entry outside patches/.
            zip.putNextEntry(new java.util.zip.ZipEntry("game-patches-main/patches/4D5307E6 - Test Game.patch.toml"));
            zip.write(PATCH.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("game-patches-main/README.md"));
            zip.write("notes".getBytes(StandardCharsets.UTF_8));
        }
        try (StandIn server = new StandIn(root)) {
            PatchesActivity activity = started();
            Await.find(activity.getWindow().getDecorView(), activity.getString(R.string.patches_update)).performClick();
            // Waits for loading to read false again, so the list is checked after the update's
            // work rather than the start's.
            Await.until(() -> !activity.loading);
            assertTrue(Await.texts(activity.patchList).toString(), Await.shows(activity.patchList, "4D5307E6 - Test Game.patch.toml"));
        }
    }

    /**
     * Each call opens a new ToolsActivity on its patches page and waits until a view shows the
     * patch name. A later call therefore reads the patch state back from the file.
     */
    private Switch gamePatch(String name) throws Exception {
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class, new Intent(context, ToolsActivity.class)
                .putExtra("page", "patches").putExtra("title_id", 0x4D5307E6)).setup().get();
        Await.until(() -> Await.find(activity.getWindow().getDecorView(), name) != null);
        return (Switch) Await.find(activity.getWindow().getDecorView(), name);
    }

    /** A game's Patch manager (the tools page patches) lists the patches of its files; a switch is kept in the file. */
    @Test
    public void gamePageSwitchesAPatchInItsFile() throws Exception {
        File file = new File(context.getFilesDir(), "patches/4D5307E6 - Test Game.patch.toml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), PATCH.getBytes(StandardCharsets.UTF_8));
        Switch patch = gamePatch("60 FPS");
        assertFalse(patch.isChecked());
        patch.performClick();
        // Turning is_enabled = false into is_enabled = true drops one character. The file's length
        // therefore differs from PATCH's once it is rewritten, and since all the text is ASCII,
        // bytes and chars count alike.
        Await.until(() -> file.length() != PATCH.length());
        assertTrue(Files.readString(file.toPath()).contains("is_enabled = true"));
        assertTrue(gamePatch("60 FPS").isChecked());
    }

    /** The search box filters the list by file name. */
    @Test
    public void searchFiltersTheList() throws Exception {
        File dir = new File(context.getFilesDir(), "patches");
        dir.mkdirs();
        Files.write(new File(dir, "4D5307E6 - Test Game.patch.toml").toPath(), new byte[]{'#'});
        Files.write(new File(dir, "58410A5D - Other Game.patch.toml").toPath(), new byte[]{'#'});
        PatchesActivity activity = started();
        // The query is lower case while the name has Other, so this match does not depend on case.
        activity.searchBox.setText("other");
        Await.until(() -> activity.filteredPatches.size() == 1);
        assertTrue(activity.filteredPatches.get(0).startsWith("58410A5D"));
    }
}
