package jp.pridanex.emulator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        collect(view, into);
        return into;
    }

    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (!text.isEmpty())
                into.add(text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), into);
    }

    /** The clickable view (or its clickable ancestor) that shows exactly the text, or null. */
    static View find(View view, String text) {
        View found = shown(view, text);
        while (found != null && !found.isClickable() && found.getParent() instanceof View)
            found = (View) found.getParent();
        return found;
    }

    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Whether some visible text under the view contains the part. */
    static boolean shows(View view, String part) {
        for (String text : texts(view))
            if (text.contains(part))
                return true;
        return false;
    }
}
