/*
 * Tests two ways a game is launched: an ACTION_VIEW of a game file through FrontendLaunchActivity,
 * and the routing helpers in EmulatorUtils2. The first test makes the game's folder look like
 * mounted primary external storage with all-files access granted. It then advances the main looper
 * in 100 ms steps until the activity starts another one, and restores the Environment user state
 * in a finally block. The second test checks which activity a GameEntry's location selects and
 * which values resolveLaunchUri accepts or refuses.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.StorageVolumeBuilder;

/** A front-end launches a game file through FrontendLaunchActivity's countdown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameLaunchTest {
    @Test
    public void viewIntentOfAGameFileStartsTheSessionAfterTheCountdown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The parent folder of this file becomes both the storage volume and the external
        // directory below.
        File game = EmulatorSessionTest.game();
        // The game's folder is a storage volume, and the user granted all-files access.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "games", game.getParentFile(), "Games", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // Robolectric's device has no primary external storage; here it is the game's folder.
        Field user = Environment.class.getDeclaredField("sCurrentUser");
        // sCurrentUser is a private static field of Environment, so reflection must lift its
        // access check before reading or replacing it.
        user.setAccessible(true);
        // The device's own environment is kept so the finally block can put the static field back.
        Object device = user.get(null);
        // User id 0; only getExternalDirs is overridden, so every other Environment answer stays
        // as the superclass gives it.
        user.set(null, new Environment.UserEnvironment(0) {
            @Override
            public File[] getExternalDirs() {
                return new File[]{game.getParentFile()};
            }
        });
        // Marks the manage-external-storage app op as allowed for this app's uid and package,
        // which stands for the user's all-files grant.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // setClass targets the activity directly, so the test does not rely on the manifest's
        // intent filters resolving the view intent.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(game)).setClass(context, FrontendLaunchActivity.class);
        // The countdown runs only while the window has focus, as it has once shown.
        FrontendLaunchActivity launch = Robolectric.buildActivity(FrontendLaunchActivity.class, view).setup().windowFocusChanged(true).get();
        // Stays null until the activity starts something; the loop below ends as soon as it is
        // set.
        Intent next = null;
        try {
            // At most 120 rounds of 100 ms of looper time, so the countdown gets 12 s of simulated
            // clock; the 10 ms real sleep gives other threads time to run.
            for (int i = 0; i < 120 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(launch).getNextStartedActivity();
            }
        } finally {
            // Runs even when the loop throws, so the replaced environment never outlives this
            // test.
            user.set(null, device);
        }
        // If the countdown never finished, next is still null and this line fails with a
        // NullPointerException.
        assertEquals(SessionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(game.getAbsolutePath(), next.getStringExtra("game_path"));
        // The session is told to go back to the front-end when it ends; the default false makes an
        // absent extra fail.
        assertEquals(true, next.getBooleanExtra("jp.pridanex.emulator.return_to_frontend", false));
    }

    @Test
    public void launchIntentsRouteContentUrisToSafLaunchAndPathsToTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        GameEntry content = new GameEntry("Game", "content://docs/tree/game.iso", null);
        GameEntry file = new GameEntry("Game", "/sdcard/games/game.iso", null);
        // A content URI goes through SafLaunchActivity, while a plain absolute path goes straight
        // to SessionActivity.
        assertEquals(SafLaunchActivity.class.getName(), EmulatorUtils2.buildGameLaunchIntent(context, content).getComponent().getClassName());
        assertEquals(SessionActivity.class.getName(), EmulatorUtils2.buildGameLaunchIntent(context, file).getComponent().getClassName());
        // What a front-end may name: content URIs as they are, file URIs and paths as absolute paths, nothing else.
        assertEquals("content://docs/x", EmulatorUtils2.resolveLaunchUri(Intent.ACTION_VIEW, new String[0], "content://docs/x"));
        // With no action, the null entries of the array are passed over and the file URI comes
        // back as the bare path "/games/a.iso".
        assertEquals("/games/a.iso", EmulatorUtils2.resolveLaunchUri(null, new String[]{null, "file:///games/a.iso", null}, null));
        // ACTION_SEND is refused even though the path is absolute.
        assertNull(EmulatorUtils2.resolveLaunchUri(Intent.ACTION_SEND, new String[0], "/games/a.iso"));
        // A relative path is refused even under ACTION_VIEW.
        assertNull(EmulatorUtils2.resolveLaunchUri(Intent.ACTION_VIEW, new String[0], "games/a.iso"));
    }
}
