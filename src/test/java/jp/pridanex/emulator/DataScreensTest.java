/*
 * Starts each smaller data screen through StartHarness by class name and extras string, then waits
 * and clicks by text through DataJobs and Await. Network cases run against a StandIn server
 * answering from a temp folder, which the tests fill with accounts or an update manifest and read
 * back afterwards for what was posted. Without a server, sign-in, metadata search and the update
 * check end in their errors.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The smaller data screens, each started as Android would start it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DataScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Extras go as one string, such as path=/proc or game_id=missing, and the activity on top
     * after the run is returned.
     */
    private static Activity start(String name, String extras) throws Exception {
        StartHarness harness = new StartHarness();
        harness.run(name, extras, "");
        return harness.top();
    }

    @Test
    public void legacyMigrationPreviewsTheInternalContentFolder() throws Exception {
        Activity activity = start("LegacyMigrationActivity", "");
        // The wait ends at any text containing Imported; the internal content folder's absolute
        // path must then be among the shown texts.
        List<String> shown = DataJobs.awaitText(activity, "Imported");
        assertTrue(shown.contains(new File(app.getFilesDir(), "content").getAbsolutePath()));
    }

    @Test
    public void legacyMigrationCopiesTheEarlierContentFolderWhichApplyMakesTheRoot() throws Exception {
        File earlier = java.nio.file.Files.createTempDirectory("earlier").toFile(), content = new File(app.getFilesDir(), "content");
        assertTrue(new File(earlier, "E000000000000001").mkdir() && new File(earlier, "E000000000000002/Account").mkdirs());
        // The config file's content_root points at the earlier folder, so the migration copies its
        // two entries, nested Account folder included, into files/content.
        java.nio.file.Files.writeString(new File(app.getFilesDir(), "xenia-edge.config.toml").toPath(),
                "[Content]\ncontent_root = \"" + earlier + "\"\n");
        Activity activity = start("LegacyMigrationActivity", "");
        DataJobs.awaitText(activity, "Imported 2 of 2 items.");
        assertTrue(new File(content, "E000000000000002/Account").isDirectory());
        DataJobs.click(activity, "Import again");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DataJobs.await(() -> "Import finished.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(content.getCanonicalFile(), EmulatorUtils.getProfilesDir(app));
    }

    /** The account page after signing in there with the email and password. */
    private static Activity signIn(String email, String password) throws Exception {
        Activity activity = start("PlayerAccountActivity", "");
        DataJobs.click(activity, "Sign in");
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // addFocusables collects the dialog's fields downward, so the first is the email and the
        // second the password.
        ArrayList<View> fields = new ArrayList<>();
        login.getWindow().getDecorView().addFocusables(fields, View.FOCUS_DOWN);
        ((EditText) fields.get(0)).setText(email);
        ((EditText) fields.get(1)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // busy going false marks the end of the sign-in call, whether it succeeded or was refused.
        Await.until(() -> !((PlayerAccountActivity) activity).busy);
        return activity;
    }

    /** A folder for the stand-in web hosts whose account service lists the one user. */
    private static File accounts(String user) throws Exception {
        // Writes the users file for the account host, one space-separated line per user: email,
        // password and, in one test, a name the page then shows.
        File root = java.nio.file.Files.createTempDirectory("www").toFile();
        File users = new File(root, "api.pocket-console.example/users");
        users.getParentFile().mkdirs();
        java.nio.file.Files.writeString(users.toPath(), user + "\n");
        return root;
    }

    @Test
    public void signInWithoutNetworkEndsInAnError() throws Exception {
        Activity activity = signIn("player@example.com", "secret");
        // No StandIn server runs here, so the call fails and the page's first text is the
        // service-unavailable string.
        assertEquals(activity.getString(R.string.compat_service_unavailable), DataJobs.shown(activity).get(0));
    }

    @Test
    public void signInOfAListedUserShowsTheAccountAndSyncsItsProgress() throws Exception {
        // Tests whose sign-in succeeds install this keystore first; the wrong-password test does
        // not.
        keystore.AndroidKeyStore.install();
        File root = accounts("ada@example.com lovelace ada");
        try (StandIn server = new StandIn(root)) {
            Activity activity = signIn("ada@example.com", "lovelace");
            // The progress sync that the sign-in schedules reaches the service, which names the player.
            Await.until(() -> DataJobs.shown(activity).contains("ada"));
            assertTrue(DataJobs.shown(activity).contains(activity.getString(R.string.sign_out)));
        }
        // Checked after the server has closed: the progress sync's request body was kept as the
        // first file under posted/.
        assertTrue(new File(root, "api.pocket-console.example/posted/rest/v1/rpc/player_progress_sync/0001.json").isFile());
    }

    @Test
    public void signInWithAWrongPasswordIsRefused() throws Exception {
        try (StandIn server = new StandIn(accounts("ada@example.com lovelace"))) {
            // The account page shows its own refusal, and nobody is signed in.
            Activity activity = signIn("ada@example.com", "wrong");
            assertEquals(activity.getString(R.string.compat_service_unavailable), DataJobs.shown(activity).get(0));
            // No session is stored after a refused sign-in.
            assertEquals(null, CloudApi.readSession(activity));
        }
    }

    @Test
    public void syncNowSendsTheRatedReportToTheService() throws Exception {
        keystore.AndroidKeyStore.install();
        File root = accounts("ada@example.com lovelace");
        try (StandIn server = new StandIn(root)) {
            signIn("ada@example.com", "lovelace");
            CompatibilityReportDatabase db = new CompatibilityReportDatabase(app);
            db.setPref("enabled", "true");
            // Turned on just now, as the settings page does, so no automatic upload is due.
            db.setPref("lastAutomatic", Long.toString(System.currentTimeMillis()));
            // Saved, updated to a draft and rated playable, r1 is what Sync now is expected to
            // upload.
            JSONObject report = new JSONObject().put("id", "r1").put("game", new JSONObject().put("titleId", "4D5307E6").put("title", "Demo"));
            assertTrue(db.saveActiveReport(report) && db.updateActiveReport(report, true));
            db.setRating("r1", "playable");
            db.close();
            Activity activity = start("CompatibilityActivity", "");
            DataJobs.click(activity, "Game settings");
            DataJobs.awaitText(activity, "Sync now");
            DataJobs.click(activity, "Sync now");
            File kept = new File(root, "api.pocket-console.example/compatibility/r1.json");
            // The service keeps each received report as compatibility/<id>.json, whose text must
            // carry the rating.
            Await.until(kept::isFile);
            assertTrue(java.nio.file.Files.readString(kept.toPath()).contains("\"rating\":\"playable\""));
        }
    }

    @Test
    public void filesOutsideTheAppAndStorageAreRefused() throws Exception {
        Activity activity = start("FilesActivity", "path=/proc");
        // A folder outside the app and its storage gets an error dialog, whose first two texts are
        // the message and its OK button.
        assertEquals(List.of("Could not open the folder in the Files app.", "OK"), DataJobs.shown(activity).subList(0, 2));
    }

    @Test
    public void filesInsideTheAppOpenInTheFilesApp() throws Exception {
        File saves = new File(app.getFilesDir(), "content");
        saves.mkdirs();
        Activity activity = start("FilesActivity", "path=" + saves);
        // A folder under the app's files dir is handed off: the activity finishes and no dialog is
        // shown.
        assertTrue("handed to the Files app", activity.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gameSourcesListsNoFoldersOnAFreshInstall() throws Exception {
        DataJobs.awaitText(start("GameSourcesActivity", ""), "No folders yet.");
    }

    @Test
    public void artworkSettingsOfferTheMetadataSources() throws Exception {
        List<String> shown = DataJobs.shown(start("ArtworkSettingsActivity", ""));
        assertTrue(shown.toString(), shown.contains("RAWG settings") && shown.contains("TheGamesDB settings"));
    }

    @Test
    public void quickFavoritesShowTheGlobalList() throws Exception {
        List<String> shown = DataJobs.shown(start("QuickFavoritesActivity", ""));
        assertTrue(shown.toString(), shown.contains("Favorites for all games"));
    }

    @Test
    public void gameInfoShowsALibraryGameAndMetadataSearchFailsOffline() throws Exception {
        File disc = new File(app.getFilesDir(), "games/Sample Racer.iso");
        disc.getParentFile().mkdirs();
        java.nio.file.Files.write(disc.toPath(), new byte[4096]);
        GameEntry game = new GameEntry("Sample Racer", disc.getAbsolutePath(), "");
        // The title id is shown as eight upper-case hex digits, right after the Title ID label.
        game.titleId = 0x4D530064;
        GameLibrary library = new GameLibrary(app, 3);
        // Adding the game to the library is what lets the info and metadata screens find it by
        // uuid.
        library.addGames(new ArrayList<>(List.of(game)), false);
        Activity info = start("GameInfoActivity", "game_id=" + game.uuid);
        List<String> shown = DataJobs.awaitText(info, "4D530064");
        assertEquals("Title ID", shown.get(shown.indexOf("4D530064") - 1));
        Activity metadata = start("MetadataActivity", "game_id=" + game.uuid);
        DataJobs.awaitText(metadata, "Enter a name to search.");
        DataJobs.click(metadata, "Search");
        // Without network every source fails fast, and the screen says so.
        DataJobs.awaitText(metadata, "Could not look up this game.");
    }

    @Test
    public void gameInfoAndMetadataCloseForAnUnknownGame() throws Exception {
        // A game_id the library does not know makes both screens finish at start.
        assertTrue(start("GameInfoActivity", "game_id=missing").isFinishing());
        assertTrue(start("MetadataActivity", "game_id=missing").isFinishing());
    }

    @Test
    public void updateCheckOffersTheNewerReleaseOfTheManifest() throws Exception {
        File root = java.nio.file.Files.createTempDirectory("www").toFile();
        File manifest = new File(root, "updates.example/app/update-manifest.json");
        manifest.getParentFile().mkdirs();
        // Two releases, the newer listed first; the check must offer 0.7.0 with its notes.
        java.nio.file.Files.write(manifest.toPath(), ("{\"schema\": 1, \"releases\": [{\"version\": \"0.7.0\", \"versionCode\": 60700000,"
                + " \"notes\": \"Faster shaders.\"}, {\"version\": \"0.6.0\", \"versionCode\": 60000000}]}").getBytes());
        try (StandIn server = new StandIn(root)) {
            Activity activity = checkForUpdates();
            // The newer of the two releases is offered, with its notes.
            List<String> shown = DataJobs.awaitText(activity, "Faster shaders.");
            assertTrue(shown.toString(), shown.contains(activity.getString(R.string.update_available_version, "0.7.0")));
        }
        // A successful check caches the manifest body under feed_body, read here after the server
        // has closed.
        assertTrue(app.getSharedPreferences("x360_update_cache", 0).getString("feed_body", "").contains("0.7.0"));
    }

    @Test
    public void updateCheckWithoutAHostEndsInItsErrorPath() throws Exception {
        Activity activity = checkForUpdates();
        // No host answers: the check says it failed, and no release is offered.
        DataJobs.awaitText(activity, activity.getString(R.string.update_check_failed));
        // A failed check leaves feed_body unset or empty.
        assertEquals("nothing is cached", "", app.getSharedPreferences("x360_update_cache", 0).getString("feed_body", ""));
    }

    /** Settings › App › Services › App updates › Check for updates, until the check has ended. */
    private Activity checkForUpdates() throws Exception {
        // Each click goes by the visible text of the next settings entry, in this order.
        Activity activity = start("GameSettingsActivity", "");
        for (String text : new String[] {"App", "Services", "App updates", "Check for updates"})
            DataJobs.click(activity, text);
        // The check runs on the checker's one thread: once a later task has run there, it has ended.
        UpdateChecker.executor.submit(() -> null).get(30, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }
}
