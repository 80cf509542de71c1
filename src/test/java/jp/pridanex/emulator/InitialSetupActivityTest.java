/*
 * Drives InitialSetupActivity through StartHarness and checks the step label shown and the
 * progress stored under edge_step_v1 in the "initial_setup" preferences. The stored value is
 * zero-based: 1 shows "Step 2 of 8" and 2 shows "Step 3 of 8".
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The first-run setup wizard: its steps and the progress it keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InitialSetupActivityTest {
    /**
     * The preferences that the activity writes its progress to, read and seeded directly by the
     * tests.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("initial_setup", Context.MODE_PRIVATE);

    @Test
    public void nextStepIsShownAndRemembered() throws Exception {
        StartHarness harness = new StartHarness();
        harness.run("InitialSetupActivity", "", "");
        InitialSetupActivity activity = (InitialSetupActivity) harness.top();
        DataJobs.awaitText(activity, "Step 1 of 8");
        // The Y key is sent only after the first step has finished its work and busy is false.
        DataJobs.await(() -> !activity.busy);
        // Y advances to the next step.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        List<String> shown = DataJobs.awaitText(activity, "Step 2 of 8");
        assertTrue(shown.toString(), shown.contains("Welcome"));
        // Reaching the second step stores 1.
        assertEquals(1, prefs.getInt("edge_step_v1", 0));
    }

    @Test
    public void storedProgressResumesUnlessSetupIsRerun() throws Exception {
        // commit writes synchronously, so the activity started next already reads the stored step
        // 2.
        prefs.edit().putInt("edge_step_v1", 2).commit();
        StartHarness harness = new StartHarness();
        harness.run("InitialSetupActivity", "", "");
        DataJobs.awaitText(harness.top(), "Step 3 of 8");
        // The settings screen's "run setup again" passes rerun as a boolean extra.
        InitialSetupActivity rerun = Robolectric.buildActivity(InitialSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InitialSetupActivity.class)
                        .putExtra("rerun", true)).setup().get();
        DataJobs.awaitText(rerun, "Step 1 of 8");
        // The rerun also resets the stored step to 0; the -1 default makes a missing key fail.
        assertEquals(0, prefs.getInt("edge_step_v1", -1));
    }

    @Test
    public void consoleStepShowsTheStoredConsoleLanguage() throws Exception {
        // The step reads the console settings back while it holds the files-dir lock.
        new GameSettings(RuntimeEnvironment.getApplication(), 0).setValue("user_language", "German");
        // Stored step 2 opens on the third step, where the console language is shown.
        prefs.edit().putInt("edge_step_v1", 2).commit();
        StartHarness harness = new StartHarness();
        harness.run("InitialSetupActivity", "", "");
        // The stored value "German" is shown by its own-language name.
        DataJobs.awaitText(harness.top(), "Selected: Deutsch");
    }
}
