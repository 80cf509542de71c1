/*
 * Drives DriversActivity the way a user does: started() waits until it is no longer busy, click()
 * presses the view showing a given text, and pick() answers the document picker with a temporary
 * file. Installs land in vulkan_drivers/packages under the app's files directory, one directory
 * per package named by 64 lowercase hex digits. The tests count those directories to tell whether
 * anything was installed. Other tests cover the release listing of the first recommended
 * repository with and without a served release file, path escape in DriverStore.resolveEntry, and
 * reinstalling the same bytes. arm64Library() is shared with the other driver tests.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The driver manager: install from a picked file, install validation, the release listing offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ResultReceiverShadow.class)
public class DriversActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A minimal AArch64 ELF shared object: one 64 KiB-aligned loadable segment, no sections. */
    static byte[] arm64Library() {
        // Values are written at fixed offsets in little-endian order into a 120-byte buffer, and
        // the whole backing array is returned, so every call yields identical bytes.
        ByteBuffer elf = ByteBuffer.allocate(120).order(ByteOrder.LITTLE_ENDIAN);
        elf.putInt(0, 0x464C457F).put(4, (byte) 2).put(5, (byte) 1).put(6, (byte) 1);
        elf.putShort(0x10, (short) 3).putShort(0x12, (short) 183).putInt(0x14, 1);
        elf.putLong(0x20, 64).putShort(0x34, (short) 64).putShort(0x36, (short) 56).putShort(0x38, (short) 1)
                .putShort(0x3A, (short) 64);
        elf.putInt(64, 1).putInt(68, 5).putLong(64 + 0x20, 120).putLong(64 + 0x28, 120).putLong(64 + 0x30, 0x10000);
        return elf.array();
    }

    private DriversActivity started() throws Exception {
        DriversActivity activity = Robolectric.buildActivity(DriversActivity.class,
                new Intent(context, DriversActivity.class)).setup().get();
        // Waiting until busy is false means the screen's startup work has finished before a test
        // clicks anything.
        Await.until(() -> !activity.busy);
        return activity;
    }

    private static void click(Activity activity, String text) {
        View view = Await.find(activity.getWindow().getDecorView(), text);
        // Fails with the missing text in its message rather than with a NullPointerException on
        // performClick.
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private void pick(DriversActivity activity, byte[] content) throws Exception {
        // The file is written to the app's cache directory and handed back as a file Uri in the
        // picker's result data.
        File file = File.createTempFile("picked", ".bin", context.getCacheDir());
        Files.write(file.toPath(), content);
        click(activity, context.getString(R.string.drivers_install));
        // The install button must ask for an ACTION_OPEN_DOCUMENT result; that request's own
        // intent is then answered with RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Await.until(() -> !activity.busy);
    }

    @Test
    public void installsAPickedLibraryAndListsIt() throws Exception {
        DriversActivity activity = started();
        pick(activity, arm64Library());
        // Only names of exactly 64 lowercase hex digits count as packages, so other entries in the
        // directory are ignored.
        File[] packages = new File(context.getFilesDir(), "vulkan_drivers/packages")
                .listFiles(f -> f.getName().matches("[0-9a-f]{64}"));
        assertEquals(1, packages.length);
        // Whatever the picked file was called, the library is stored as libvulkan_custom.so, and
        // DriverStore lists exactly one driver.
        assertTrue(new File(packages[0], "libvulkan_custom.so").isFile());
        assertEquals(1, new DriverStore(context).listDrivers().size());

        // The installed package is offered for a test, which starts the probe activity with a result receiver.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Await.until(confirm::isShowing);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for busy to turn true shows that the confirmation's positive button started the
        // test before the started intents are read.
        Await.until(() -> activity.busy);
        Intent probe = shadowOf(activity).getNextStartedActivity();
        // Started intents without a component are skipped until the explicit one for the probe
        // screen turns up.
        while (probe.getComponent() == null)
            probe = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverProbeActivity.class.getName(), probe.getComponent().getClassName());
        // The probe is told the package by its directory name, the same 64-digit id that was
        // listed above.
        assertEquals(packages[0].getName(), probe.getStringExtra("driver_id"));
        assertTrue(probe.hasExtra("probe_result"));
        // The probe's reply comes back through the copied receiver well before the 25 s timeout.
        Robolectric.buildActivity(DriverProbeActivity.class, probe).setup();
        Await.until(() -> !activity.busy);
        // The dialog shown after the reply must not contain the text "no-result-at".
        assertFalse(Await.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "no-result-at"));
    }

    /** A file that is neither an AArch64 library nor a zip is refused and nothing is installed. */
    @Test
    public void refusesAFileThatIsNoDriver() throws Exception {
        DriversActivity activity = started();
        // Plain text bytes are picked in place of a library.
        pick(activity, "not a driver".getBytes());
        assertEquals(context.getString(R.string.drivers_error_title), activity.statusText.getText().toString());
        File[] packages = new File(context.getFilesDir(), "vulkan_drivers/packages")
                .listFiles(f -> f.getName().matches("[0-9a-f]{64}"));
        // listFiles returns null when the packages directory was never created, which also counts
        // as nothing installed.
        assertEquals(0, packages == null ? 0 : packages.length);
    }

    /** Without network the release listing of a repository ends in the error path, not a hang. */
    @Test
    public void releaseListingShowsTheRepositorysDriverAssets() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        // The release file sits under root at a host-and-path layout; its JSON holds one release
        // with a zip asset and a text asset.
        File releases = new File(root, "api.github.com/repos/mapledev/maple-turnip/releases");
        releases.getParentFile().mkdirs();
        String download = "https://github.com/mapledev/maple-turnip/releases/download/v24/";
        Files.write(releases.toPath(), ("[{\"name\": \"Turnip v24\", \"published_at\": \"2026-11-02\", \"assets\": ["
                + "{\"name\": \"turnip-24.zip\", \"size\": 120, \"browser_download_url\": \"" + download + "turnip-24.zip\"},"
                + "{\"name\": \"notes.txt\", \"browser_download_url\": \"" + download + "notes.txt\"}]}]").getBytes());
        // try-with-resources closes the server after the checks, even when an assertion fails.
        try (StandIn server = new StandIn(root)) {
            DriversActivity activity = started();
            // driverRepos[0][0] is the first recommended repository's label, the text click()
            // searches for on screen.
            click(activity, RecommendedSettingsManager.driverRepos[0][0]);
            Await.until(() -> !activity.busy);
            View screen = activity.getWindow().getDecorView();
            // The release's driver package is listed; the text file is not.
            assertTrue(Await.texts(screen).toString(), Await.shows(screen, "Turnip v24") && !Await.shows(screen, "notes.txt"));
        }
    }

    @Test
    public void releaseListingFailsFastOffline() throws Exception {
        DriversActivity activity = started();
        // No server runs in this test, so the same click must end with the error title rather than
        // leave the screen busy.
        click(activity, RecommendedSettingsManager.driverRepos[0][0]);
        Await.until(() -> !activity.busy);
        assertEquals(context.getString(R.string.drivers_error_title), activity.statusText.getText().toString());
    }

    @Test(expected = UiIoException.class)
    public void packagePathsMayNotEscape() throws Exception {
        // "layers/../../escape.so" climbs one level above the files directory, which resolveEntry
        // must refuse with UiIoException.
        DriverStore.resolveEntry(context.getFilesDir(), "layers/../../escape.so");
    }

    @Test
    public void reinstallingTheSameBytesFindsThePackage() throws Exception {
        DriverStore store = new DriverStore(context);
        DriverEntry first = store.installDriver(new ByteArrayInputStream(arm64Library()), "custom.so");
        DriverEntry again = store.installDriver(new ByteArrayInputStream(arm64Library()), "custom.so");
        // Installing identical bytes twice returns the existing package's id rather than creating
        // another; the library name is "custom.so" with a libvulkan_ prefix.
        assertEquals(first.id, again.id);
        assertEquals("libvulkan_custom.so", first.libraryName);
    }
}
