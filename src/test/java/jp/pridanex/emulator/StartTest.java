package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
    public void finishedSetupIsNotOfferedAgain() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("initial_setup", 0).edit().putInt("completed_version", 1).commit();
        StartHarness harness = new StartHarness();
        harness.run("", "", PAST_SPLASH);
        assertTrue(harness.top().toString(), harness.top() instanceof LauncherActivity);
    }

    @Test
    public void startMenuOpensAPage() throws Exception {
        StartHarness harness = new StartHarness();
        // The Start key opens the Start menu; its entries lead to the pages.
        harness.run("", "", PAST_SPLASH);
        leaveSetup(harness);
        harness.run("key:KEYCODE_BUTTON_START");
        harness.run("click:Compatibility");
        assertTrue(harness.top().getClass().getName(), harness.top() instanceof CompatibilityActivity);
    }

    @Test
    public void aboutPageShowsItsTabsAndBackLeavesIt() throws Exception {
        StartHarness harness = new StartHarness();
        harness.run("", "", PAST_SPLASH);
        leaveSetup(harness);
        // Settings › App › Support › About brings the launcher back with its About page.
        for (String step : new String[] {"key:KEYCODE_BUTTON_START", "click:Settings", "click:App", "click:Support", "click:About"})
            harness.run(step);
        assertTrue(harness.top().toString(), harness.top() instanceof LauncherActivity);
        assertTrue(shown(harness).toString(), shown(harness).contains("0.6.6+1c45825e5.11658 (60611658) · Android ARM64"));
        harness.run("click:Licences");
        assertTrue(shown(harness).toString(), shown(harness).contains(harness.top().getString(R.string.about_legal_intro)));
        harness.run("back");
        assertTrue(shown(harness).toString(), shown(harness).contains("All games"));
    }

    @Test
    public void addedGameFolderShowsItsGamesAndLaunchesOne() throws Exception {
        // The primary storage volume holds Games/ with two games, a data file and a note.
        File volume = temp.newFolder("storage");
        File games = new File(volume, "Games");
        new File(games, "Pokémon Demo").mkdirs();
        Files.write(new File(games, "Alpha Run.iso").toPath(), new byte[16]);
        Files.write(new File(games, "Pokémon Demo/default.xex").toPath(), new byte[16]);
        Files.write(new File(games, "Pokémon Demo/Data0001").toPath(), new byte[16]);
        Files.write(new File(games, "readme.txt").toPath(), "notes".getBytes());
        StartHarness harness = new StartHarness();
        harness.pick = games;
        harness.run("", "", PAST_SPLASH);
        leaveSetup(harness);
        LauncherActivity launcher = (LauncherActivity) harness.top();
        // Select offers to add games; its second item asks to add a folder, and Continue opens the
        // tree picker, where the user picks Games.
        harness.run("key:KEYCODE_BUTTON_SELECT");
        harness.run("click:Browse driver sources");
        harness.run("click:Continue");
        for (int i = 0; i < 250 && (launcher.scanning || launcher.refreshing); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        harness.run("click:All games");
        List<String> shown = shown(harness);
        // The grid shows a letter per game and the selected game's name; the data file and the note are left out.
        assertTrue(shown.toString(), shown.containsAll(List.of("A", "P", "Alpha Run")));
        List<String> listed = new ArrayList<>();
        for (Object entry : launcher.libraryView.games)
            listed.add(((GameEntry) entry).name);
        assertEquals(List.of("Alpha Run", "Pokémon Demo"), listed);
        // Search ignores case and accents: "poke" finds "Pokémon Demo" alone.
        launcher.libraryView.searchField.setText("poke");
        shadowOf(Looper.getMainLooper()).idle();
        shown = shown(harness);
        assertTrue(shown.toString(), shown.contains("Pokémon Demo") && !shown.contains("Alpha Run"));
        assertTrue(new CredentialStore(launcher, 0).getGameFolders().contains(games.getCanonicalPath()));
        // Down moves the search cursor to the end of "poke", Down again reaches the game, A launches
        // it once its checks, which run in the background, pass.
        for (String step : new String[] {"key:KEYCODE_DPAD_DOWN", "key:KEYCODE_DPAD_DOWN", "key:KEYCODE_BUTTON_A"})
            harness.run(step);
        for (int i = 0; i < 250 && !(harness.top() instanceof EmulatorActivity); i++) {
            Thread.sleep(20);
            harness.run("wait:1");
        }
        assertEquals(new File(games, "Pokémon Demo/default.xex").getCanonicalPath(), harness.top().getIntent().getStringExtra("game_path"));
        // Back in the launcher once the session has closed (its core and lock released), A
        // launches again, and the session opens its window.
        EmulatorActivity first = (EmulatorActivity) harness.top();
        harness.run("back");
        first.executor.awaitTermination(5, TimeUnit.SECONDS);
        harness.run("key:KEYCODE_BUTTON_A");
        for (int i = 0; i < 250 && !(harness.top() instanceof EmulatorActivity session && session.surfaceView != null); i++) {
            Thread.sleep(20);
            harness.run("wait:20");
        }
        assertTrue(harness.top().toString(), harness.top() instanceof EmulatorActivity session && session.surfaceView != null);
    }

    @Test
    public void gameFoldersPageAddsThePickedFolderAndItsGames() throws Exception {
        File games = temp.newFolder("storage", "Games");
        Files.write(new File(games, "Alpha Run.iso").toPath(), new byte[16]);
        StartHarness harness = new StartHarness();
        harness.pick = games;
        harness.run("GameSourcesActivity", "", "click:Add folder");
        DataJobs.awaitText(harness.top(), games.getCanonicalPath());
        assertEquals("Alpha Run", new GameLibrary(harness.top(), 3).dedupeGames().get(0).name);
    }

    @Test
    @Config(shadows = LinuxShadow.class)
    public void gameFilePickedFromSelectJoinsTheLibrary() throws Exception {
        File game = temp.newFile("Alpha Run.iso");
        StartHarness harness = new StartHarness();
        harness.open = game;
        harness.run("", "", PAST_SPLASH);
        leaveSetup(harness);
        LauncherActivity launcher = (LauncherActivity) harness.top();
        // Select's first item opens the document picker, where the user picks the game file.
        harness.run("key:KEYCODE_BUTTON_SELECT");
        harness.run("click:Download recommended drivers");
        for (int i = 0; i < 250 && ((ArrayList<?>) launcher.games.items).isEmpty(); i++)
            harness.run("wait:20");
        GameEntry added = (GameEntry) ((ArrayList<?>) launcher.games.items).get(0);
        assertEquals("Alpha Run=" + game.getCanonicalPath(), added.name + "=" + added.path);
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
            names.add(entry.name + "=" + entry.format);
        names.sort(null);
        // default.xex takes its folder's name; other files lose only their last extension.
        assertEquals(List.of("Disc=XEX", "Game.v2=ISO"), names);
    }

    @Test
    public void aDiscImageIsFoundAtItsThirdDescriptorOffset() throws Exception {
        File image = temp.newFile("disc.img");
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(image, "rw")) {
            out.seek(0x2090000L);
            out.write("MICROSOFT*XBOX*MEDIA".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        assertEquals("ISO", GameLibrary.detectFormat(image));
    }

    @Test
    public void aStoredGameWithoutFormatLeavesTheLaterGamesLoaded() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("android_library", 0).edit().putString("games", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("id", "a").put("name", "Alpha Run").put("path", "/g/Alpha Run.iso"))
                .put(new org.json.JSONObject().put("id", "b").put("name", "Bravo").put("path", "/g/Bravo.iso").put("format", "ISO"))
                .toString()).commit();
        List<String> names = new ArrayList<>();
        for (GameEntry entry : (ArrayList<GameEntry>) new GameLibrary(RuntimeEnvironment.getApplication(), 3).items)
            names.add(entry.name);
        assertEquals(List.of("Bravo"), names);
    }

    @Test
    public void aLibraryRowLayoutMeasuresAtAFewPixelsHigh() {
        ProportionalLinearLayout rows = new ProportionalLinearLayout(null, RuntimeEnvironment.getApplication(), true);
        rows.setOrientation(android.widget.LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++)
            rows.addView(new android.widget.TextView(RuntimeEnvironment.getApplication()));
        int exactly = android.view.View.MeasureSpec.EXACTLY;
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, exactly), android.view.View.MeasureSpec.makeMeasureSpec(12, exactly));
        assertEquals(12, rows.getMeasuredHeight());
    }

    /** Waits for the setup that the launcher starts on its executor, leaves it with back, waits for the library. */
    private static List<String> leaveSetup(StartHarness harness) throws Exception {
        for (int i = 0; i < 250 && !(harness.top() instanceof InitialSetupActivity
                && ((InitialSetupActivity) harness.top()).ready && !((InitialSetupActivity) harness.top()).busy); i++) {
            Thread.sleep(20);
            harness.run("wait:1");
        }
        harness.run("back");
        for (int i = 0; i < 250 && ((LauncherActivity) harness.top()).libraryView == null; i++) {
            Thread.sleep(20);
            harness.run("wait:1");
        }
        return shown(harness);
    }

    /** The texts that the top activity shows. */
    private static List<String> shown(StartHarness harness) {
        List<String> shown = new ArrayList<>();
        StartHarness.texts(harness.top().getWindow().getDecorView(), shown);
        return shown;
    }
}
