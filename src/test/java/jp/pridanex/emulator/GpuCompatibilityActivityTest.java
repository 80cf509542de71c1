/*
 * Opens GpuCompatibilityActivity for one title, finds the row for vulkan_turnip_render_mode, and
 * picks the fourth entry in its choice dialog. It then checks that the value is stored for that
 * title and that the page shows the chosen label.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The per-title GPU workaround page: pick a value, it is stored for the title and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GpuCompatibilityActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void choosesATurnipRenderMode() throws Exception {
        GpuCompatibilityActivity activity = Robolectric.buildActivity(GpuCompatibilityActivity.class,
                new Intent(context, GpuCompatibilityActivity.class).putExtra("title_id", 0x4D5307E6)).setup().get();
        Await.until(() -> !activity.busy);
        // The row is first looked up by its plain tag; if that fails, each child's keyed tag
        // 2131165269 is compared instead.
        View row = activity.listLayout.findViewWithTag("vulkan_turnip_render_mode");
        if (row == null)
            for (int i = 0; i < activity.listLayout.getChildCount(); i++)
                if ("vulkan_turnip_render_mode".equals(activity.listLayout.getChildAt(i).getTag(2131165269)))
                    row = activity.listLayout.getChildAt(i);
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Await.until(dialog::isShowing);
        // List position 3, the fourth choice, is stored as "2", as the assertion below expects.
        dialog.getListView().performItemClick(null, 3, 3);
        // Busy is cleared once the choice has been saved, so the stored value can be read
        // afterwards.
        Await.until(() -> !activity.busy);

        assertEquals("2", new GameSettings(context, 0x4D5307E6).getSetting("vulkan_turnip_render_mode")[4]);
        // On failure, the message lists every text in the list layout.
        assertTrue(Await.texts(activity.listLayout).toString(),
                Await.shows(activity.listLayout, activity.getString(2131559193)));
    }
}
