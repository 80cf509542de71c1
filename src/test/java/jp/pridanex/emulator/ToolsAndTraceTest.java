package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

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

    @Test
    public void traceFileOpensTheViewerWhichClosesWithoutAUsableSurface() throws Exception {
        File trace = Files.createTempFile("frame", ".xtr").toFile();
        Files.write(trace.toPath(), new byte[4096]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceActivity.class)
                .putExtra("trace_path", trace.getAbsolutePath());
        TraceActivity activity = Robolectric.buildActivity(TraceActivity.class, intent).setup().get();
        EmulatorSessionTest.await(() -> activity.surfaceView != null);
        ((SurfaceShadow) Shadow.extract(activity.surfaceView)).getFakeSurfaceHolder().emitSurfaceChanged(1, 1280, 720);
        // No GPU backs the surface here, so the loader finds it unusable and the viewer closes.
        EmulatorSessionTest.await(activity::isFinishing);
        assertTrue(activity.loaderStarted);
        assertTrue(!activity.traceOpened);
    }
}
