/*
 * Builds ControlsActivity with Robolectric and drives it by visible text through Await: the
 * editor's rows are read and toggled, a layout is exported to a document and imported into the
 * other profile after a preview, and an invalid file is refused. Document requests are answered
 * with file URIs in a TemporaryFolder, and results are checked in controls.json and by toast.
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
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The touch-controls screen: its composed layout editor, and a layout's export and import. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ControlsActivityTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs the activity up to resumed, and idling the main looper lets work posted during
     * creation run before the test reads the screen.
     */
    private ControlsActivity start(Intent intent) {
        ControlsActivity activity = Robolectric.buildActivity(ControlsActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads from the latest dialog while it is showing, since previews and errors appear there,
     * else from the activity's window.
     */
    private static View window(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }

    /**
     * A file never written reads as empty text, so a contains check on a fresh controls.json
     * simply finds no match.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The value shown beside a label in the editor's row list. */
    private static String rowValue(Activity activity, String label) {
        // The row is the clickable ancestor of the label, and its last text in layout order is
        // taken as the value.
        View row = Await.find(activity.getWindow().getDecorView(), label);
        assertNotNull("no row " + label, row);
        List<String> texts = Await.texts(row);
        return texts.get(texts.size() - 1);
    }

    /** Opened for editing (as the in-game menu does), the composed editor shows its texts, and a
     * click on the snap row flips it. */
    @Test
    public void editorShowsItsScreenAndSnapRowToggles() {
        // With the edit extra set to true, the editor's texts show at start.
        ControlsActivity activity = start(new Intent(context, ControlsActivity.class).putExtra("edit", true));
        List<String> texts = Await.texts(activity.getWindow().getDecorView());
        for (String text : new String[] {"Touch controls editor", "Move", "Resize", "Opacity", "Snap to grid"})
            assertTrue(text + " in " + texts, texts.contains(text));
        // Snap to grid starts On; one click and a looper idle turn it Off.
        assertEquals("On", rowValue(activity, "Snap to grid"));
        Await.find(activity.getWindow().getDecorView(), "Snap to grid").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Off", rowValue(activity, "Snap to grid"));
    }

    /** Export from the menu writes the layout to the picked document; that file imported into
     * the game profile, after its preview is confirmed, becomes that profile's layout. */
    @Test
    public void exportedLayoutImportsIntoTheOtherProfile() throws Exception {
        ControlsActivity activity = start(new Intent(context, ControlsActivity.class));
        Await.find(activity.getWindow().getDecorView(), "Touch layout: All games").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Item 1 of the All games dialog is export, which must ask for a CREATE_DOCUMENT.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File exported = temp.newFile("exported.toml");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        // Waits until the activity's dialog field is null again, which is how the end of the
        // background write shows.
        Await.until(() -> activity.dialog == null);
        String toml = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(toml, toml.contains("[[controls]]"));

        File picked = temp.newFile("picked.toml");
        // Moving the first center_x from 0.115 to 0.3 makes the imported copy distinguishable from
        // what the profile held.
        Files.write(picked.toPath(), toml.replaceFirst("center_x = 0.115\n", "center_x = 0.3\n").getBytes(StandardCharsets.UTF_8));
        Await.find(activity.getWindow().getDecorView(), "Touch layout: This game").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // In the This game dialog item 0 is import, answered below with the edited file.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Await.until(() -> activity.dialog == null);
        // The import first shows a preview naming Primary; pressing its positive button commits,
        // and the saved layout is read after.
        assertTrue(Await.shows(window(activity), "Primary"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> activity.dialog == null);
        // controls.json holds each profile's layout as TOML text under layout:N, here layout:1 for
        // the game profile.
        String saved = new JSONObject(read(new File(context.getFilesDir(), "controls.json"))).getString("layout:1");
        assertTrue(saved, saved.contains("center_x = 0.3\n"));
        assertEquals(context.getString(R.string.touch_layout_imported), ShadowToast.getTextOfLatestToast());
    }

    /** A picked file that is no layout is refused with the import error and its reason, and the
     * profile keeps its layout. */
    @Test
    public void importOfAnInvalidFileShowsTheImportError() throws Exception {
        ControlsActivity activity = start(new Intent(context, ControlsActivity.class));
        File picked = temp.newFile("notes.toml");
        // A controls table with an id and no other values, which the importer reports as a values
        // error.
        Files.write(picked.toPath(), "[[controls]]\nid = 3\n".getBytes(StandardCharsets.UTF_8));
        Await.find(activity.getWindow().getDecorView(), "Touch layout: All games").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Await.until(() -> activity.dialog == null);
        List<String> texts = Await.texts(window(activity));
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.controls_import_error)));
        assertTrue(texts.toString(), texts.contains(context.getString(R.string.layout_error_values)));
        // No layout:0 key means the All games profile was not written.
        assertFalse(read(new File(context.getFilesDir(), "controls.json")).contains("layout:0"));
    }
}
