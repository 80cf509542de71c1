package jp.pridanex.emulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app under Robolectric the way Android would. It starts the activity that
 * the manifest marks MAIN/LAUNCHER (or the one named by -Dstart.activity, with -Dstart.extras
 * key=value,..., -Dstart.action and -Dstart.data), brings it to resumed, follows activities that it
 * starts and finishes, then runs the steps of -Dstart.steps (separated by ';'; none given:
 * wait:3500;wait:1000;back): click:TEXT, longclick:TEXT, type:TEXT, imeaction, key:KEYCODE_NAME,
 * back, wait:MS, broadcast:RECEIVER[/ACTION] [key=value,...], query:URI. The system's folder picker
 * hands the app -Dstart.pick, its document picker -Dstart.open (to open) and a new file in
 * -Dstart.save (to create), as documents of the external-storage provider; the stand-in web hosts
 * serve the files under -Dstart.serve. Like a device, the start gives surfaces buffers of their
 * size, reports real free space and picture-in-picture, sends results through a copied
 * ResultReceiver to the original, keeps the app's data in -Dstart.dataDir when given, and
 * runs a step only once the app has settled.
 * After each step it writes a PNG of the window to target/start/ and prints the texts it shows and
 * the toasts shown since.
 * Not a test of its own: ./start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {SurfaceShadow.class, ResultReceiverShadow.class, LinuxShadow.class})
public class StartHarness {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File out = new File(System.getProperty("start.out", "target/start"));
    /** The folder that the system's folder picker hands the app (-Dstart.pick), or null. */
    public File pick = System.getProperty("start.pick", "").isEmpty() ? null : new File(System.getProperty("start.pick"));
    /** The file that the system's document picker hands the app to open (-Dstart.open), or null. */
    public File open = System.getProperty("start.open", "").isEmpty() ? null : new File(System.getProperty("start.open"));
    /** The folder where the system's document picker makes the file that the app creates (-Dstart.save), or null. */
    public File save = System.getProperty("start.save", "").isEmpty() ? null : new File(System.getProperty("start.save"));
    /** The started intent's action and data URI, as another app sends them (-Dstart.action, -Dstart.data). */
    public String action = System.getProperty("start.action", ""), data = System.getProperty("start.data", "");
    /** Whether the start plays the device's part: surfaces get their size, steps wait for the app to settle. */
    private boolean device;
    /** The threads that ran before the app: the app's own threads are the others. */
    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final Set<SurfaceView> sized = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<ImageReader> readers = new ArrayList<>();
    /** The toasts shown until the last step. */
    private int toasts;

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("start.steps", "");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The platform's key store, as Android installs it in every app process.
        keystore.AndroidKeyStore.install();
        Path kept = System.getProperty("start.dataDir", "").isEmpty() ? null
                : new File(System.getProperty("start.dataDir")).getAbsoluteFile().toPath();
        if (kept != null) {
            Files.createDirectories(kept);
            keepData(kept, app.getDataDir().toPath());
        }
        // The device's free space, as the app's folders have it, and picture-in-picture.
        for (File dir : new File[] {app.getDataDir(), app.getExternalFilesDir(null)})
            if (dir != null)
                ShadowStatFs.registerStats(dir, blocks(dir.getTotalSpace()), blocks(dir.getFreeSpace()), blocks(dir.getUsableSpace()));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        device = true;
        // The stand-in web hosts serve the files of -Dstart.serve (HOST/PATH under it), unless a
        // start running beside this one has them listening already.
        File www = new File(System.getProperty("start.serve", ""));
        www.mkdirs();
        try (StandIn server = listening(443) ? null : new StandIn(www)) {
            // Started plainly, it waits as a user would while the splash plays, then leaves the
            // first-run setup that the launcher offers for the library.
            run(System.getProperty("start.activity", ""), System.getProperty("start.extras", ""),
                    steps.isEmpty() ? "wait:3500;wait:1000;back" : steps);
        } finally {
            if (kept != null)
                keepData(app.getDataDir().toPath(), kept);
        }
    }

    /**
     * The app's data folder made for this run stays a real folder, as on a device: it starts
     * with what dir holds, and keepData(made, dir) at the end leaves in dir what it holds then.
     */
    private static void keepData(Path from, Path to) throws IOException {
        if (Files.exists(to)) {
            try (Stream<Path> paths = Files.walk(to)) {
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                    Files.delete(path);
            }
        }
        // the walk lists a folder before what it holds
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator)
                Files.copy(path, to.resolve(from.relativize(path).toString()), LinkOption.NOFOLLOW_LINKS, StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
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
        offerPick();
        offerServices();
        Intent intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
        if (!data.isEmpty())
            intent.setData(Uri.parse(data));
        if (name.isEmpty()) {
            if (action.isEmpty())
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            name = found.get(0).activityInfo.name;
        }
        if (!name.contains("."))
            name = "jp.pridanex.emulator." + name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        putExtras(intent, extras);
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

    /** Puts the extras key=value,... into the intent. */
    private static void putExtras(Intent intent, String extras) {
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq <= 0)
                continue;
            String key = extra.substring(0, eq), value = extra.substring(eq + 1);
            // true and false are given as booleans, int:N as an int, str:TEXT and other values as strings.
            if (value.equals("true") || value.equals("false"))
                intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.startsWith("int:"))
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("str:"))
                intent.putExtra(key, value.substring(4));
            else
                intent.putExtra(key, value);
        }
    }

    /**
     * The device has primary storage, as every device does. The picked folder, the opened file and
     * the folder to save in lie on it (the folder that holds them all), and its documents provider
     * hands them out. The app holds the all-files access that its setup asks for, so it reads the
     * picked tree as a folder.
     */
    private void offerPick() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Path storage = null;
        for (File file : new File[] {pick, open, save})
            if (file != null) {
                Path parent = file.getCanonicalFile().toPath().getParent();
                while (storage != null && !parent.startsWith(storage))
                    storage = storage.getParent();
                storage = storage == null ? parent : storage;
            }
        Documents.storage = storage != null ? storage.toFile() : new File(app.getDataDir(), "storage").getCanonicalFile();
        Documents.storage.mkdirs();
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Documents.storage, "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageDirectory(Documents.storage.toPath());
        if (pick == null)
            return;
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
        // The one below stops; one that finished as it started this one goes away, as on a device.
        if (!stack.isEmpty() && stack.peek().get().isFinishing())
            stack.pop().pause().stop().destroy();
        else if (!stack.isEmpty())
            stack.peek().pause().stop();
        // The resumed activity gets window focus, as on a device.
        stack.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        settle();
    }

    /** Runs the main looper, then follows started and finished activities until none is left to follow. */
    private void settle() throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        for (int i = 0; i < 20; i++) {
            idle(end);
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                continue;
            }
            // The system's pickers: the user picks what was given to the start.
            Intent picked = next != null ? picked(next) : null;
            if (picked != null) {
                shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().start().resume().windowFocusChanged(true);
                continue;
            }
            if (top.isFinishing() && !top.isDestroyed())
                stack.peek().pause().stop().destroy();
            // The window manager gives the laid out surfaces of the window their size.
            if (device && sizeSurfaces(top.getWindow().getDecorView()))
                continue;
            return;
        }
    }

    /**
     * Runs the main looper; at the start, until it and the app's own threads have settled (at
     * most until end), as a user waits for a screen. A thread in a native call waits for input.
     */
    private void idle(long end) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int quiet = 0; device && quiet < 3 && System.nanoTime() < end; ) {
            Thread.sleep(10);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
                busy |= !before.contains(thread.getKey()) && thread.getKey() != Thread.currentThread()
                        && (thread.getKey().getState() == Thread.State.RUNNABLE || thread.getKey().getState() == Thread.State.BLOCKED)
                        && thread.getValue().length > 0 && !thread.getValue()[0].isNativeMethod();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The picker's answer: the folder, the file, a new file in the folder that the user names; null when none is named or no picker is asked for. */
    private Intent picked(Intent request) throws IOException {
        if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.getAction()))
            return pick == null ? null : new Intent().setData(
                    DocumentsContract.buildTreeDocumentUri(Documents.AUTHORITY, Documents.id(pick.getCanonicalFile())));
        if (Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction()))
            return open == null ? null : new Intent().setData(Documents.uri(open.getCanonicalFile()))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (save == null || !Intent.ACTION_CREATE_DOCUMENT.equals(request.getAction()))
            return null;
        String title = request.getStringExtra(Intent.EXTRA_TITLE);
        File file = new File(save, title == null || title.isEmpty() ? "untitled" : title);
        file.createNewFile();
        return new Intent().setData(Documents.uri(file.getCanonicalFile())).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** Gives each SurfaceView under the view that has no size yet its laid out size; says whether one got it. */
    private boolean sizeSurfaces(View view) {
        boolean any = false;
        if (view instanceof SurfaceView surface && view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0
                && sized.add(surface)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
            // The compositor gives the surface its buffers (an image reader's here): it is valid from now on.
            ImageReader buffers = ImageReader.newInstance(view.getWidth(), view.getHeight(), PixelFormat.RGBA_8888, 2);
            readers.add(buffers);
            holder.getSurface().transferFrom(buffers.getSurface());
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
                callback.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            any = true;
        }
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++)
                any |= sizeSurfaces(group.getChildAt(i));
        return any;
    }

    /** Runs one step, as given on the ./start command line. */
    void run(String step) throws Exception {
        Activity top = stack.peek().get();
        if (step.startsWith("click:") || step.startsWith("longclick:")) {
            boolean hold = step.startsWith("longclick:");
            String text = step.substring(step.indexOf(':') + 1);
            View view = press(text, hold);
            if (view == null)
                throw new AssertionError("no view shows the text " + text);
            // A tapped text field takes focus, as under a finger.
            if (!hold && view.isFocusableInTouchMode())
                view.requestFocus();
            while (view != null && !(hold ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
                // An item of a list (such as a list dialog) is clicked through its list.
                if (view.getParent() instanceof AdapterView<?> list) {
                    int position = list.getPositionForView(view);
                    if (!hold)
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    else if (list.getOnItemLongClickListener() != null)
                        list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
                    view = null;
                    break;
                }
                view = (View) view.getParent();
            }
            if (view != null && hold)
                view.performLongClick();
            else if (view != null)
                view.performClick();
        } else if (step.startsWith("type:")) {
            // The text goes into the focused text field of the top window (else its first one), at its cursor.
            View focused = root().findFocus();
            TextView field = focused instanceof TextView && ((TextView) focused).getEditableText() != null ? (TextView) focused : field(root());
            if (field == null)
                throw new AssertionError("no text field to type into");
            field.requestFocus();
            int start = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
            field.getEditableText().replace(start, Math.max(start, Math.max(field.getSelectionStart(), field.getSelectionEnd())), step.substring(5));
        } else if (step.equals("imeaction")) {
            // The soft keyboard's action key sends the focused field's own action (Send, Search,
            // Done, ...) through its input connection, as the keyboard does.
            View focused = root().findFocus();
            EditorInfo info = new EditorInfo();
            InputConnection connection = focused != null ? focused.onCreateInputConnection(info) : null;
            if (connection == null)
                throw new AssertionError("no focused text field");
            connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        } else if (step.startsWith("key:")) {
            int code = KeyEvent.keyCodeFromString(step.substring(4));
            // The key goes to the top window (a showing dialog, else the activity). A key press
            // leaves touch mode and a view gets focus first, as on a device.
            Window.Callback window = dialog() != null ? dialog() : top;
            View decor = root();
            if (decor.findFocus() == null)
                decor.requestFocusFromTouch();
            boolean handled = window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            // A D-pad or Tab press that no view handled moves focus, as the window does on a device.
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_TAB ? View.FOCUS_FORWARD : 0;
            View focused = decor.findFocus();
            View next = !handled && direction != 0 && focused != null ? focused.focusSearch(direction) : null;
            if (next != null)
                next.requestFocus(direction);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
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
        } else if (step.startsWith("broadcast:")) {
            broadcast(step.substring(10));
        } else if (step.startsWith("query:")) {
            // The rows of the content URI, as the platform's `content query` prints them.
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(step.substring(6)), null, (Bundle) null, null)) {
                for (int row = 0; cursor != null && cursor.moveToNext(); row++) {
                    StringBuilder line = new StringBuilder("-- Row: " + row);
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        line.append(i == 0 ? " " : ", ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                    System.out.println(line);
                }
                if (cursor == null)
                    System.out.println("-- No result");
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    /**
     * Sends an ordered broadcast as another app would (RECEIVER[/ACTION] key=value,...: an app's
     * receiver, with the action and extras) and prints the result code and data that it sets.
     */
    private void broadcast(String request) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] parts = request.split(" ", 2), target = parts[0].split("/", 2);
        Intent intent = new Intent(target.length > 1 ? target[1] : null)
                .setClassName(app, target[0].contains(".") ? target[0] : "jp.pridanex.emulator." + target[0]);
        putExtras(intent, parts.length > 1 ? parts[1] : "");
        Object[] result = new Object[2];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                result[0] = getResultCode();
                result[1] = getResultData();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        for (int i = 0; i < 2000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("-- Broadcast completed: result=" + result[0] + ", data=" + result[1]);
    }

    /** The top showing dialog of the top activity, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper)
                owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == stack.peek().get()))
                return shown.get(i);
        }
        return null;
    }

    /**
     * The view that a finger presses for the text in the top window: of the views showing it (or,
     * in an empty field, hinting it), the first pressed itself or as a list's row, else the first
     * pressed through an ancestor. A list row out of sight is scrolled to first.
     */
    private View press(String text, boolean hold) {
        List<View> found = new ArrayList<>();
        findAll(root(), text, found);
        if (found.isEmpty() && scrollTo(root(), text))
            findAll(root(), text, found);
        // A dialog that a settings page hosts has its buttons in the page's bar.
        if (hosted())
            findAll(stack.peek().get().findViewById(R.id.sidebarItems), text, found);
        for (View view : found)
            if ((hold ? view.isLongClickable() : view.isClickable()) || view.getParent() instanceof AdapterView)
                return view;
        for (View view : found)
            for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null)
                if ((hold ? at.isLongClickable() : at.isClickable()) || at.getParent() instanceof AdapterView)
                    return view;
        return found.isEmpty() ? null : found.get(0);
    }

    private static void findAll(View view, String text, List<View> into) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView field && (text.equals(String.valueOf(field.getText()).trim())
                || field.getText().length() == 0 && text.equals(String.valueOf(field.getHint()).trim())))
            into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findAll(((ViewGroup) view).getChildAt(i), text, into);
    }

    /** Scrolls a list under the view to its row that shows the text, as a user scrolls; says whether one has it. */
    private boolean scrollTo(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view instanceof AdapterView<?> list && list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (find(list.getAdapter().getView(i, null, list), text) != null) {
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (scrollTo(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The first visible text field under the view, or null. */
    private static TextView field(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView text && text.getEditableText() != null && text.isEnabled())
            return text;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = field(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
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

    /**
     * The device's external-storage documents provider, which the system's pickers hand out
     * documents of: the files of its primary storage, by id primary:PATH; a tree lists its children.
     */
    public static class Documents extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /** The folder of the primary storage. */
        static File storage;

        /** The id of a file under the storage's folder, both named as the device names them (canonical). */
        static String id(File file) {
            return "primary:" + storage.toPath().relativize(file.toPath());
        }

        static Uri uri(File file) {
            return DocumentsContract.buildDocumentUri(AUTHORITY, id(file));
        }

        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(storage, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED});
            File[] files = "children".equals(uri.getLastPathSegment()) ? file(uri).listFiles() : new File[] {file(uri)};
            for (File file : files != null ? files : new File[0])
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(file)).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_MIME_TYPE, type(file))
                        .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return type(file(uri));
        }

        private static String type(File file) {
            String type = file.isDirectory() ? Document.MIME_TYPE_DIR : URLConnection.guessContentTypeFromName(file.getName());
            return type != null ? type : "application/octet-stream";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Whether the showing dialog is hosted by the settings page under it (over its panel, its buttons in the page's bar). */
    private boolean hosted() {
        return dialog() != null && DialogStack.hasDialogs(stack.peek().get());
    }

    private List<String> shot(String label) throws Exception {
        View root = root();
        View page = stack.peek().get().getWindow().getDecorView();
        boolean hosted = hosted();
        int width = (hosted ? page : root).getWidth() > 0 ? (hosted ? page : root).getWidth() : 1280;
        int height = (hosted ? page : root).getHeight() > 0 ? (hosted ? page : root).getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (hosted) {
            page.draw(canvas);
            canvas.translate(dialog().getWindow().getAttributes().x, dialog().getWindow().getAttributes().y);
        }
        root.draw(canvas);
        File png = new File(out, label + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        if (hosted)
            texts(page.findViewById(R.id.sidebarItems), shown);
        System.out.println("== " + label + ": " + stack.peek().get().getClass().getSimpleName()
                + (dialog() != null ? " (dialog)" : "") + ", " + png);
        for (String text : shown)
            System.out.println("   " + text);
        // The toasts that the step showed.
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shownToasts.subList(toasts, shownToasts.size()))
            System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        toasts = shownToasts.size();
        return shown;
    }
}
