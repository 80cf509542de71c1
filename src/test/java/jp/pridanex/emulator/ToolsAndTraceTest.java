package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/** The tool pages (global and per title) and the trace viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = SurfaceShadow.class)
public class ToolsAndTraceTest {
    @Test
    public void globalAndPerTitlePagesList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> storage = new StartHarness().run("ToolsActivity", "page=storage", "wait:500");
        assertTrue(storage.contains(context.getString(R.string.settings_storage_title)));
        assertTrue(storage.contains(context.getString(R.string.list_empty)));

        Intent intent = new Intent(context, ToolsActivity.class).putExtra("page", "patches").putExtra("title_id", 0x4D5307E6);
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        EmulatorSessionTest.await(() -> !tools.loading && tools.revision > 0);
        assertEquals(context.getString(R.string.settings_content_patches_title), tools.header.titleView.getText().toString());
        assertEquals(0x4D5307E6, tools.titleId);
    }

    /** Storage lists the content folder's entries with their sizes and total; the title updates
     * of all titles offer a button per title with updates, which lists its updates to choose from. */
    @Test
    public void storageAndTitleUpdatesListTheContentFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File title = new File(context.getFilesDir(), "content/0000000000000000/4D5307E6");
        assertTrue(new File(title, "00000002").mkdirs() && new File(title, "000B0000").mkdirs());
        Files.write(new File(title, "00000002/MapPack").toPath(), new byte[2048]);
        Files.write(new File(title, "000B0000/TU_1").toPath(), new byte[4096]);
        List<String> storage = new StartHarness().run("ToolsActivity", "page=storage", "wait:500");
        assertTrue(storage.toString(), storage.contains("MapPack\n4D5307E6 · " + context.getString(R.string.tools_content_type_dlc) + " · 2.05 kB"));
        assertTrue(storage.toString(), storage.contains(context.getString(R.string.tools_content_summary, 2, "6.14 kB")));
        List<String> updates = new StartHarness().run("ToolsActivity", "page=title_updates", "wait:500;click:4D5307E6;wait:500");
        assertTrue(updates.toString(), updates.contains(context.getString(R.string.tools_version_base)));
        assertTrue(updates.toString(), updates.contains("TU_1\nTU_1"));
    }

    /** The core's invalid-parameter status for a new profile's empty name is told as a name that is not valid. */
    @Test
    public void newProfileWithAnEmptyNameIsRefusedAsNotValid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> texts = new StartHarness().run("ToolsActivity", "page=profiles", "wait:500;click:New profile;wait:300;click:New profile;wait:800");
        assertTrue(texts.toString(), texts.contains(context.getString(2131559060, context.getString(R.string.profiles_name_invalid))));
    }

    @Test
    public void traceFileOpensTheViewerWhichClosesWithoutAUsableSurface() throws Exception {
        TraceActivity activity = openViewer();
        ((SurfaceShadow) Shadow.extract(activity.surfaceView)).getFakeSurfaceHolder().emitSurfaceChanged(1, 1280, 720);
        // No GPU backs the surface here, so the loader finds it unusable and the viewer closes.
        EmulatorSessionTest.await(activity::isFinishing);
        assertTrue(activity.loaderStarted);
        assertTrue(!activity.traceOpened);
    }

    /** On a surface that the compositor backs, the viewer opens the trace and shows its page, with Back. */
    @Test
    public void traceFileOpensInTheViewerOnAUsableSurface() throws Exception {
        TraceActivity activity = openViewer();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((SurfaceShadow) Shadow.extract(activity.surfaceView)).getFakeSurfaceHolder();
        holder.getSurface().transferFrom(ImageReader.newInstance(1280, 720, PixelFormat.RGBA_8888, 2).getSurface());
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        EmulatorSessionTest.await(() -> activity.traceOpened);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Await.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.back)));
        assertFalse(activity.isFinishing());
    }

    /** Opens the viewer on a trace file, once its surface view is laid out. */
    private static TraceActivity openViewer() throws Exception {
        File trace = Files.createTempFile("frame", ".xtr").toFile();
        Files.write(trace.toPath(), new byte[4096]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceActivity.class)
                .putExtra("trace_path", trace.getAbsolutePath());
        TraceActivity activity = Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
        EmulatorSessionTest.await(() -> activity.surfaceView != null);
        return activity;
    }
}
