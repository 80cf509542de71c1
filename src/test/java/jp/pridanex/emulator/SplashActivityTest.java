package jp.pridanex.emulator;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The splash's composed about panel (AboutBoxContent). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SplashActivityTest {
    /** Started from the launcher icon with the boot video turned off (fast splash, the user's
     * option), the splash shows the about panel's texts at once. */
    @Test
    public void aboutPanelShowsItsTexts() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("x360_mobile_startup", 0).edit()
                .putBoolean("fast_splash", true).commit();
        List<String> texts = new StartHarness().run("", "", "");
        for (String text : new String[] {"Emulator", "Play your own games anywhere", "Version 0.6.6+1c45825e5.11658",
                "A fan-made front-end for playing your own games.", "Not affiliated with any console maker."})
            assertTrue(text + " in " + texts, texts.contains(text));
    }
}
