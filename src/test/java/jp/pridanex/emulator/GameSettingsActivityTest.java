/*
 * Tests GameSettingsActivity's cvar list and dashboard, and the global and per-title layering in
 * GameSettings. The UI tests open the activity, wait through Await until the settings are loaded
 * and the activity is no longer busy, and then act through hosted dialogs. Saved values are
 * checked both in the config file on disk and through a newly built GameSettings. A row from
 * getSetting is read by index: index 4 holds the effective value and index 6 is "true" only when
 * the title sets its own value, as the inheritance test shows.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings editor: the cvar list (edit through the dialog) and the dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameSettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editsValueInTheListAndWritesTheConfig() throws Exception {
        GameSettingsActivity activity = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent(context, GameSettingsActivity.class).putExtra("settings_page", "cvars")).setup().get();
        // Until the settings are loaded, filteredSettings may be empty, and the search below would
        // leave position at -1.
        Await.until(() -> activity.allSettings.length > 0 && !activity.busy);
        int position = -1;
        // A linear search on the cvar name in column 0; if the name appeared twice, the last match
        // would win.
        for (int i = 0; i < activity.filteredSettings.size(); i++)
            if (activity.filteredSettings.get(i)[0].equals("apu_max_queued_frames"))
                position = i;
        // The position doubles as the item id; no row view is passed.
        activity.resultList.performItemClick(null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit field is only looked up once the dialog is showing.
        Await.until(dialog::isShowing);
        ((EditText) dialog.findViewById(R.id.settings_value_edit)).setText("4");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for the dialog to close before it reads the config and the list back.
        Await.until(() -> !dialog.isShowing());

        assertTrue(GameSettings.readConfig(GameSettings.configPath(context)).contains("apu_max_queued_frames"));
        // A fresh GameSettings for scope 0 (global) reads the value at index 4, showing it was
        // stored and not only shown.
        assertEquals("4", new GameSettings(context, 0).getSetting("apu_max_queued_frames")[4]);
        // The row text joins the section and the value with a middle dot, here "Audio · 4".
        assertTrue(Await.shows(activity.resultList, "Audio \u00b7 4"));
    }

    /**
     * Sends a key down and then a key up, as a controller button press does.
     */
    private static void press(AlertDialog dialog, int code) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The page hosts its dialog (its buttons in the page's bar); B cancels it and A presses its positive button. */
    @Test
    public void controllerKeysPressTheHostedDialogsButtons() throws Exception {
        GameSettingsActivity activity = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent(context, GameSettingsActivity.class).putExtra("settings_page", "cvars")).setup().get();
        Await.until(() -> activity.allSettings.length > 0 && !activity.busy);
        // The reset button opens a confirmation dialog hosted by the page.
        activity.findViewById(R.id.settings_reset).performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        // DialogStack must list the hosted dialog before B is sent, or the key would reach no
        // dialog.
        Await.until(() -> DialogStack.hasDialogs(activity));
        press(cancelled, KeyEvent.KEYCODE_BUTTON_B);
        // Cancelling must both dismiss the dialog and remove it from the page's stack.
        Await.until(() -> !cancelled.isShowing() && !DialogStack.hasDialogs(activity));
        activity.findViewById(R.id.settings_reset).performClick();
        AlertDialog confirmed = (AlertDialog) ShadowDialog.getLatestDialog();
        Await.until(confirmed::isShowing);
        // A presses the positive button, which confirms the reset.
        press(confirmed, KeyEvent.KEYCODE_BUTTON_A);
        Await.until(() -> !confirmed.isShowing());
    }

    @Test
    public void dashboardOpensSections() throws Exception {
        GameSettingsActivity activity = Robolectric.buildActivity(GameSettingsActivity.class,
                new Intent(context, GameSettingsActivity.class)).setup().get();
        // Without a settings_page extra the dashboard is shown; the test waits until its
        // "Graphics" entry exists.
        Await.until(() -> Await.find(activity.getWindow().getDecorView(), "Graphics") != null);
        Await.find(activity.getWindow().getDecorView(), "Graphics").performClick();
        Await.until(() -> Await.find(activity.getWindow().getDecorView(), "Graphics drivers") != null);
        // The drivers entry starts DriversActivity instead of opening a page inside this activity.
        Await.find(activity.getWindow().getDecorView(), "Graphics drivers").performClick();
        assertEquals(DriversActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A title inherits the global value until it sets its own; a reset returns to the inherited one. */
    @Test
    public void titleSettingsInheritOverrideAndReset() throws Exception {
        GameSettings global = new GameSettings(context, 0);
        // A non-zero title id gives a per-title scope that sits on top of the global scope 0.
        GameSettings title = new GameSettings(context, 0x4D5307E6);
        global.setValue("apu_max_queued_frames", "4");
        String[] row = title.getSetting("apu_max_queued_frames");
        // The title sets nothing itself, so it shows the global 4 and index 6 is not "true".
        assertEquals("4", row[4]);
        assertNotEquals("true", row[6]);

        title.setValue("apu_max_queued_frames", "6");
        assertEquals("6", title.getSetting("apu_max_queued_frames")[4]);
        assertEquals("true", title.getSetting("apu_max_queued_frames")[6]);
        // The title's override leaves the global value at 4.
        assertEquals("4", global.getSetting("apu_max_queued_frames")[4]);

        // A null value removes the title's own entry, so the title falls back to the global 4 and
        // its config file no longer names the cvar.
        title.setValue("apu_max_queued_frames", null);
        assertEquals("4", title.getSetting("apu_max_queued_frames")[4]);
        assertFalse(GameSettings.readConfig(title.configPath).contains("apu_max_queued_frames"));
    }

    /**
     * Asking for a cvar name that is not known throws IllegalArgumentException instead of
     * returning a row.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownSettingIsRefused() throws Exception {
        new GameSettings(context, 0).getSetting("no_such_setting");
    }
}
