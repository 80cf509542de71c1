package jp.pridanex.emulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rumble test on the only vibrator the host has: the device's own (no controllers). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RumbleTestActivityTest {
    /** The device vibrator is the target; with one motor only "Both motors" plays, and a test
     * runs, then finishes. */
    @Test
    public void deviceVibratorRunsTheBothMotorsTest() {
        RumbleTestActivity activity = Robolectric.buildActivity(RumbleTestActivity.class).setup()
                .windowFocusChanged(true).get();
        View window = activity.getWindow().getDecorView();
        List<String> texts = Await.texts(window);
        assertTrue(texts.toString(), texts.contains("Device vibrator"));
        assertFalse(Await.find(window, "Low-frequency motor").isEnabled());
        Await.find(window, "Both motors").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Await.texts(window).contains("Vibrating…"));
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Await.texts(window).contains("Test finished."));
    }
}
