/*
 * Installs the AArch64 test library through DriverStore, opens the options screen for that package
 * by its id, and checks that the screen shows the package's name and the reset action's label.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The options page of an installed driver package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DriverOptionsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheInstalledPackage() throws Exception {
        // The library bytes come from DriversActivityTest, and the entry's id is what the screen
        // reads from the "driver_id" extra.
        DriverEntry entry = new DriverStore(context).installDriver(
                new ByteArrayInputStream(DriversActivityTest.arm64Library()), "custom.so");
        DriverOptionsActivity activity = Robolectric.buildActivity(DriverOptionsActivity.class,
                new Intent(context, DriverOptionsActivity.class).putExtra("driver_id", entry.id)).setup().get();
        Await.until(() -> true);
        // On failure the message lists every text found in the container, which shows what the
        // screen drew instead.
        assertTrue(Await.texts(activity.container).toString(), Await.shows(activity.container, entry.name));
        assertTrue(Await.shows(activity.container, context.getString(R.string.activity_driver_options_reset)));
    }
}
