package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The start through the manifest: splash, launcher and its library, the Start menu, added game folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {
    /** Past the splash (fade and pause): the launcher, which offers the first-run setup while the library is empty. */
    private static final String PAST_SPLASH = "wait:3500";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void splashOpensTheLauncherWithItsLibrary() throws Exception {
        StartHarness harness = new StartHarness();
        harness.run("", "", PAST_SPLASH);
        List<String> shown = leaveSetup(harness);
        assertTrue(shown.toString(), shown.containsAll(List.of("Pinned (0)", "Recent", "All games")));
    }

    @Test
    public void startMenuOpensAPage() throws Exception {
        StartHarness harness = new StartHarness();
        // B ("Close") on the about panel opens the Start menu; its entries lead to the pages.
        harness.run("", "", PAST_SPLASH);
        leaveSetup(harness);
        step(harness, "click:Close");
        step(harness, "click:Compatibility");
        assertTrue(harness.top().getClass().getName(), harness.top() instanceof CompatibilityActivity);
    }

    @Test
    public void addedGameFolderShowsItsGames() throws Exception {
        // The primary storage volume holds Games/ with two games, a data file and a note.
        File volume = temp.newFolder("storage");
        File games = new File(volume, "Games");
        new File(games, "Pokémon Demo").mkdirs();
        Files.write(new File(games, "Alpha Run.iso").toPath(), new byte[16]);
        Files.write(new File(games, "Pokémon Demo/default.xex").toPath(), new byte[16]);
        Files.write(new File(games, "Pokémon Demo/Data0001").toPath(), new byte[16]);
        Files.write(new File(games, "readme.txt").toPath(), "notes".getBytes());
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", volume, "Internal",
                Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        // All-files access, which the setup asks for, lets the picked tree be read as a folder.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);

        StartHarness harness = new StartHarness();
        harness.run("", "", PAST_SPLASH);
        leaveSetup(harness);
        LauncherActivity launcher = (LauncherActivity) harness.top();
        // "Add folder" confirmed: the tree picker opens; the user picks Games.
        new LauncherDialogListener(launcher, 3).onClick(null, 0);
        Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Games");
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        for (int i = 0; i < 250 && (launcher.scanning || launcher.refreshing); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(launcher.getWindow().getDecorView(), "All games");
        List<String> shown = texts(launcher.getWindow().getDecorView(), new ArrayList<>());
        // The grid shows a letter per game and the selected game's name; the data file and the note are left out.
        assertTrue(shown.toString(), shown.containsAll(List.of("A", "P", "Alpha Run")));
        List<String> listed = new ArrayList<>();
        for (Object entry : launcher.libraryView.games)
            listed.add(((GameEntry) entry).name);
        assertEquals(List.of("Alpha Run", "Pokémon Demo"), listed);
        // Search ignores case and accents: "poke" finds "Pokémon Demo" alone.
        launcher.libraryView.searchField.setText("poke");
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(launcher.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Pokémon Demo") && !shown.contains("Alpha Run"));
        assertTrue(new CredentialStore(launcher, 0).getGameFolders().contains(games.getCanonicalPath()));
    }

    @Test
    public void scanKeepsGameFilesOnly() throws Exception {
        File root = temp.newFolder("games");
        new File(root, "Disc/sub").mkdirs();
        Files.write(new File(root, "Game.v2.iso").toPath(), new byte[4]);
        Files.write(new File(root, "Disc/default.xex").toPath(), new byte[4]);
        Files.write(new File(root, "Disc/DataA0F1").toPath(), new byte[4]);
        Files.write(new File(root, "photo.jpg").toPath(), new byte[4]);
        ArrayList<GameEntry> found = new ArrayList<>();
        GameLibrary.scanDirectory(root, root, found, 0, false, new AtomicBoolean(), (value, name) -> { }, new HashSet<>());
        List<String> names = new ArrayList<>();
        for (GameEntry entry : found)
            names.add(entry.name + "=" + entry.artPath); // the format, saved as "format"
        names.sort(null);
        // default.xex takes its folder's name; other files lose only their last extension.
        assertEquals(List.of("Disc=XEX", "Game.v2=ISO"), names);
    }

    /** Waits for the setup that the launcher starts on its executor, leaves it with back, waits for the library. */
    private static List<String> leaveSetup(StartHarness harness) throws Exception {
        for (int i = 0; i < 250 && !(harness.top() instanceof InitialSetupActivity
                && ((InitialSetupActivity) harness.top()).ready && !((InitialSetupActivity) harness.top()).busy); i++) {
            Thread.sleep(20);
            step(harness, "wait:1");
        }
        step(harness, "back");
        for (int i = 0; i < 250 && ((LauncherActivity) harness.top()).libraryView == null; i++) {
            Thread.sleep(20);
            step(harness, "wait:1");
        }
        return texts(harness.top().getWindow().getDecorView(), new ArrayList<>());
    }

    /** One step of the harness, as on the ./start command line. */
    private static void step(StartHarness harness, String step) throws Exception {
        java.lang.reflect.Method run = StartHarness.class.getDeclaredMethod("run", String.class);
        run.setAccessible(true);
        run.invoke(harness, step);
    }

    private static void click(View view, String text) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        for (View v : all)
            if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
                while (!v.isClickable() && v.getParent() instanceof View)
                    v = (View) v.getParent();
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no view shows " + text);
    }

    private static void collect(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), into);
    }

    private static List<String> texts(View view, List<String> into) {
        List<View> all = new ArrayList<>();
        collect(view, all);
        for (View v : all)
            if (v instanceof TextView)
                into.add(String.valueOf(((TextView) v).getText()).trim());
        return into;
    }
}
