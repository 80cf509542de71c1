/*
 * Builds a scrollable settings page of GPU compatibility options for the title id passed in the
 * intent. onCreate lays out a description, a status line and an empty list, then starts a loader
 * on the shared GameSettings executor. Each load carries the current requestId, and onLoadFailed
 * drops any result whose id is stale. While busy is true, back navigation is blocked both through
 * the scaffold's backEnabled and through onBackPressed. addOption draws a row only for keys
 * already present in entries.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedHashMap;

public final class GpuCompatibilityActivity extends TvAwareActivity {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Insertion order is kept, and addOption silently skips any key that is missing here.
     */
    public final LinkedHashMap<String, String[]> entries = new LinkedHashMap<>();
    public int titleId;
    public GameSettings settings;
    public TextView statusText;
    public ScrollView scrollView;
    public LinearLayout listLayout;
    public boolean busy;
    public long requestId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives title id 0.
        titleId = getIntent().getIntExtra("title_id", 0);
        settings = new GameSettings(this, titleId);

        SidebarLayout page = new SidebarLayout(this, getString(R.string.activity_gpu_compatibility), () -> onBackPressed(), true);
        page.backEnabled = () -> !busy;
        // The unsigned form keeps ids with the high bit set positive, so -1 becomes "4294967295".
        page.setCurrentTag("gpu-compatibility:" + Integer.toUnsignedString(titleId));
        ViewGroup page_content = page.bodyLayout;

        TextView description = SettingsTransfer.createLabel(this, getString(R.string.gpu_compatibility_description), 14, 0xffb8c0bc, false);
        page_content.addView(description);
        statusText = SettingsTransfer.createLabel(this, getString(R.string.loading), 13, 0xffb8c0bc, false);
        page_content.addView(statusText, SettingsTransfer.createLayoutParams(this, -2, 8));
        scrollView = new ScrollView(this);
        listLayout = SettingsTransfer.createColumn(this);
        scrollView.addView(listLayout);
        // Height 0 with weight 1 makes the scroll view fill the space left under the status text.
        page_content.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1f));

        // Bumping the id before launching makes any earlier loader's id stale.
        requestId++;
        busy = true;
        GameSettings.executor.execute(new GpuCompatibilityTask(this, requestId, null, 0));
    }

    public final void addOption(String key, int titleId, String[] values, int[] titleIds) {
        String[] entry = entries.get(key);
        if (entry == null) {
            return;
        }
        // The last value matching the entry's current value picks the label.
        int index = -1;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(entry[4])) {
                index = i;
            }
        }
        // With no match, the raw stored value is shown; otherwise the label comes from titleIds at
        // the same index, so both arrays must be the same length.
        String displayValue = index < 0 ? entry[4] : getString(titleIds[index]);

        // The dirty marker is appended unless entry[6] is exactly "true".
        View b = SettingsTransfer.createListItem(this, getString(titleId) + ": " + displayValue + ("true".equals(entry[6]) ? "" : " \u00b7 " + getString(R.string.setting_dirty)), false);
        b.setTag(2131165269, key);
        b.setOnClickListener(new ClickActionListener2(this, values, titleIds, entry, titleId, key));
        listLayout.addView(b, SettingsTransfer.createLayoutParams(this, -2, 7));
    }

    public final void addBooleanOption(int titleId, String key) {
        // A stored "true" matches index 1 and shows the setting_value_boolean_true label.
        addOption(key, titleId, new String[]{"false", "true"}, new int[]{R.string.setting_value_boolean_false, R.string.setting_value_boolean_true});
    }

    public final void addHeader(int titleId, int desc) {
        listLayout.addView(SettingsTransfer.createLabel(this, getString(titleId), 20, 0xfff2f5f3, true), SettingsTransfer.createLayoutParams(this, -2, 14));
        listLayout.addView(SettingsTransfer.createLabel(this, getString(desc), 14, 0xffb8c0bc, false), SettingsTransfer.createLayoutParams(this, -2, 8));
    }

    public final void onLoadFailed(long rid, Exception error) {
        // Results from a superseded load, or ones arriving during teardown, are ignored.
        if (rid != requestId || isFinishing() || isDestroyed()) {
            return;
        }
        busy = false;
        listLayout.setEnabled(true);
        statusText.setText(DialogUtils.describeError(this, error));
        new DialogBuilder(this).setTitle(R.string.activity_gpu_compatibility)
                .setMessage(DialogUtils.describeError(this, error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public final void onBackPressed() {
        if (!busy) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // Any loader still running now holds a stale id, so its callbacks are discarded.
        requestId++;
        super.onDestroy();
    }
}
