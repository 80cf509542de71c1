package jp.pridanex.emulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: waits for background jobs that post back to the main looper, and reads screens. */
final class Await {
    private Await() {
    }

    /** Runs the main looper until the condition holds (background threads keep running). */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the job");
            Thread.sleep(20);
        }
    }

    /** The visible texts under a view, trimmed, in layout order. */
    static List<String> texts(View view) {
        List<String> into = new ArrayList<>();
        StartHarness.texts(view, into);
        return into;
    }

    /** The clickable view (or its clickable ancestor) that shows exactly the text, or null. */
    static View find(View view, String text) {
        View found = StartHarness.find(view, text);
        while (found != null && !found.isClickable() && found.getParent() instanceof View)
            found = (View) found.getParent();
        return found;
    }

    /** Whether some visible text under the view contains the part. */
    static boolean shows(View view, String part) {
        for (String text : texts(view))
            if (text.contains(part))
                return true;
        return false;
    }
}
