/*
 * Robolectric tests of PipSettingsActivity. One test turns picture-in-picture on with the system
 * feature present, then checks that pip.json is written and read back. The other leaves the
 * feature unset and expects a note in place of the toggle. started() builds a fresh activity on
 * each call and returns once busy reads false.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The picture-in-picture settings page: loads, toggles and saves pip.json; a device without PiP gets a note. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PipSettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private PipSettingsActivity started() throws Exception {
        PipSettingsActivity activity = Robolectric.buildActivity(PipSettingsActivity.class).setup().get();
        Await.until(() -> !activity.busy);
        return activity;
    }

    @Test
    public void togglesPictureInPictureAndSaves() throws Exception {
        // Set before the activity starts, so the feature is present when the page is built; the
        // other test leaves it unset.
        shadowOf(context.getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);
        PipSettingsActivity activity = started();
        // Both labels fill the same format string with the Off or On word, so the toggle is found
        // by its full text.
        String off = context.getString(R.string.pip_enabled_button, context.getString(R.string.value_off));
        String on = context.getString(R.string.pip_enabled_button, context.getString(R.string.value_on));
        View toggle = Await.find(activity.menu.bodyLayout, off);
        assertNotNull(Await.texts(activity.menu.bodyLayout).toString(), toggle);
        toggle.performClick();
        Await.until(() -> !activity.busy);
        assertTrue(new File(context.getFilesDir(), "pip.json").isFile());
        // A second, fresh activity shows the On label, so the value came from the saved file and
        // not from the first page's views.
        assertNotNull(Await.find(started().menu.bodyLayout, on));
    }

    @Test
    public void deviceWithoutPictureInPictureGetsANote() throws Exception {
        PipSettingsActivity activity = started();
        assertTrue(Await.shows(activity.menu.bodyLayout, context.getString(R.string.pip_unavailable)));
        // No Off value is shown, so the toggle itself is absent.
        assertFalse(Await.shows(activity.menu.bodyLayout, context.getString(R.string.value_off)));
    }
}
