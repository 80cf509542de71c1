package jp.pridanex.emulator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** What the data-job tests share: waiting for a screen's worker thread, and reading the screen. */
final class DataJobs {
    private DataJobs() {}

    /** Runs the main looper until the background work of a screen has delivered what is awaited. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The texts that the showing dialog, else the activity, shows. */
    static List<String> shown(Activity activity) {
        List<String> into = new ArrayList<>();
        StartHarness.texts(root(activity), into);
        return into;
    }

    /** Waits until the screen shows the text, and returns what it shows. */
    static List<String> awaitText(Activity activity, String text) throws InterruptedException {
        await(() -> shown(activity).stream().anyMatch(s -> s.contains(text)));
        return shown(activity);
    }

    /** Clicks the view that shows the text (or its nearest clickable parent), as a tap would. */
    static void click(Activity activity, String text) {
        clickable(activity, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that shows the text, or its nearest clickable parent: what a tap on the text reaches. */
    static View clickable(Activity activity, String text) {
        View view = StartHarness.find(root(activity), text);
        if (view == null)
            throw new AssertionError("no view shows " + text + ": " + shown(activity));
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        return view;
    }

    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }
}
