package jp.pridanex.emulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The start: runs the app under Robolectric the way Android would. It starts the activity that
 * the manifest marks MAIN/LAUNCHER (or the one named by -Dstart.activity, with -Dstart.extras
 * key=value,...), brings it to resumed, follows activities that it starts and finishes, then runs
 * the steps of -Dstart.steps (separated by ';'; none given: wait:3500;wait:1000;back): click:TEXT,
 * key:KEYCODE_NAME, back, wait:MS. The system's folder picker hands the app -Dstart.pick, and the
 * stand-in web hosts serve the files under -Dstart.serve.
 * After each step it writes a PNG of the window to target/start/ and prints the texts it shows.
 * Not a test of its own: ./start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartHarness {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File out = new File(System.getProperty("start.out", "target/start"));
    /** The folder that the system's folder picker hands the app (-Dstart.pick), or null. */
    public File pick = System.getProperty("start.pick", "").isEmpty() ? null : new File(System.getProperty("start.pick"));

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("start.steps", "");
        // The stand-in web hosts serve the files of -Dstart.serve (HOST/PATH under it).
        File www = new File(System.getProperty("start.serve", ""));
        www.mkdirs();
        try (StandIn server = new StandIn(www)) {
            // Started plainly, it waits as a user would while the splash plays, then leaves the
            // first-run setup that the launcher offers for the library.
            run(System.getProperty("start.activity", ""), System.getProperty("start.extras", ""),
                    steps.isEmpty() ? "wait:3500;wait:1000;back" : steps);
        }
    }

    /**
     * Starts the activity (the manifest's MAIN/LAUNCHER one when name is empty), runs the steps
     * and returns the texts that the screen shows at the end.
     */
    public List<String> run(String name, String extras, String steps) throws Exception {
        out.mkdirs();
        // Robolectric cannot draw a TextureView (ShadowTextureView), so windows are drawn in
        // software, as on a device without hardware rendering, and views see that.
        android.view.ThreadedRenderer.sRendererEnabled = false;
        if (pick != null)
            offerPick();
        offerServices();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            name = found.get(0).activityInfo.name;
        }
        if (!name.contains("."))
            name = "jp.pridanex.emulator." + name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq <= 0)
                continue;
            String key = extra.substring(0, eq), value = extra.substring(eq + 1);
            // true and false are given as booleans, other values as strings.
            if (value.equals("true") || value.equals("false"))
                intent.putExtra(key, Boolean.parseBoolean(value));
            else
                intent.putExtra(key, value);
        }
        launch(intent);
        List<String> shown = shot("start");
        int n = 0;
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            run(step);
            shown = shot(++n + "-" + step.replaceAll("[^A-Za-z0-9]+", "_"));
        }
        return shown;
    }

    /**
     * The picked folder lies on the device's primary storage (its parent folder), and the app
     * holds the all-files access that its setup asks for, so it reads the picked tree as a folder.
     */
    private void offerPick() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                pick.getCanonicalFile().getParentFile(), "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * The app's services, which its activities bind: each is created and its binder handed to
     * whoever binds it, as Android does on the first bind (here at the start).
     */
    private void offerServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            IBinder binder = Robolectric.buildService(type).create().get().onBind(new Intent(app, type));
            if (binder != null)
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
        }
    }

    /** The activity on top. */
    public Activity top() {
        return stack.peek().get();
    }

    /** Starts an activity from its intent, to resumed, as Android would. */
    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        // CLEAR_TOP finishes the activities above one of the same class; with SINGLE_TOP that one
        // gets the intent instead of being started again.
        boolean below = false;
        for (ActivityController<? extends Activity> c : stack)
            below |= c.get().getClass() == type;
        if (below && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.peek().get().getClass() != type)
                stack.pop().pause().stop().destroy();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                stack.peek().newIntent(intent).restart().start().resume().windowFocusChanged(true);
                settle();
                return;
            }
            stack.pop().destroy();
        }
        if (!stack.isEmpty() && !stack.peek().get().isFinishing())
            stack.peek().pause().stop();
        // The resumed activity gets window focus, as on a device.
        stack.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        settle();
    }

    /** Runs the main looper, then follows started and finished activities until none is left to follow. */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                continue;
            }
            // The system's folder picker: the user picks the folder given to the start.
            if (next != null && pick != null && Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.getAction())) {
                Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + pick.getName());
                shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                        new Intent().setData(tree));
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().start().resume().windowFocusChanged(true);
                continue;
            }
            if (top.isFinishing() && !top.isDestroyed())
                stack.peek().pause().stop().destroy();
            return;
        }
    }

    /** Runs one step, as given on the ./start command line. */
    void run(String step) throws Exception {
        Activity top = stack.peek().get();
        if (step.startsWith("click:")) {
            View view = find(root(), step.substring(6));
            if (view == null)
                throw new AssertionError("no view shows the text " + step.substring(6));
            while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                // An item of a list (such as a list dialog) is clicked through its list.
                if (view.getParent() instanceof AdapterView<?> list) {
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    view = null;
                    break;
                }
                view = (View) view.getParent();
            }
            if (view != null)
                view.performClick();
        } else if (step.startsWith("key:")) {
            int code = KeyEvent.keyCodeFromString(step.substring(4));
            // A key press leaves touch mode and a view gets focus first, as on a device.
            View decor = top.getWindow().getDecorView();
            if (decor.findFocus() == null)
                decor.requestFocusFromTouch();
            boolean handled = top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            // A D-pad press that no view handled moves focus, as the window does on a device.
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            View focused = decor.findFocus();
            View next = !handled && direction != 0 && focused != null ? focused.focusSearch(direction) : null;
            if (next != null)
                next.requestFocus(direction);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null)
                dialog.onBackPressed();
            else
                top.onBackPressed();
        } else if (step.startsWith("wait:")) {
            // The clock moves in slices, each with a short real pause, so that the app's own
            // threads work alongside as they would on a device.
            for (long left = Long.parseLong(step.substring(5)); left > 0; left -= 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
                Thread.sleep(10);
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window on top: a showing dialog, else the top activity. */
    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView()
                : stack.peek().get().getWindow().getDecorView();
    }

    /** The visible view that shows exactly the text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Adds the visible texts under the view, trimmed, in layout order. */
    static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (!text.isEmpty())
                into.add(text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), into);
    }

    private List<String> shot(String label) throws Exception {
        View root = root();
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, label + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("== " + label + ": " + stack.peek().get().getClass().getSimpleName()
                + (dialog() != null ? " (dialog)" : "") + ", " + png);
        for (String text : shown)
            System.out.println("   " + text);
        return shown;
    }
}
