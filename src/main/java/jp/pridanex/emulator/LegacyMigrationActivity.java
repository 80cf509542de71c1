/*
 * Shows the legacy migration screen as a sidebar dialog holding a scrolling list with an info
 * label, a loading status line and rows added through addMenuItem. Creation builds the dialog at
 * once, and the list content is then loaded on a single background thread. Each load carries the
 * generation number that was current when it began, and destroy bumps that number again. While
 * migrating is set, back presses are ignored.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LegacyMigrationActivity extends TvAwareActivity {
    public static final int MODE_NONE = 0;
    /**
     * One worker thread, so background loads run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public SidebarLayout migrationDialog;
    public LinearLayout listLayout;
    public int loadGeneration;
    public boolean migrating;

    /**
     * Appends a folder-style row titled with the given string resource, with a click dispatcher
     * built around the action.
     */
    public final void addMenuItem(int titleId, Runnable action) {
        View row = SettingsTransfer.createRow(this, getString(titleId), "folder", false);
        row.setOnClickListener(new ClickDispatcher(7, this, action));
        listLayout.addView(row, SettingsTransfer.createLayoutParams(this, -2, 8));
    }

    public final void showMigrationDialog() {
        // Each call takes a fresh generation number, which is later handed to the background task
        // together with the status label.
        int generation = ++loadGeneration;
        migrationDialog = new SidebarLayout(this, getString(R.string.settings_legacy_migration),
            new MigrationStepRunnable(this, MODE_NONE), true);
        migrationDialog.backEnabled = new EnabledCheck(8, this);

        ScrollView scroll = new ScrollView(this);
        scroll.setTag(2131165269, "migration-scroll");
        listLayout = SettingsTransfer.createColumn(this);
        scroll.addView(listLayout);
        migrationDialog.bodyLayout.addView(scroll, new LinearLayout.LayoutParams(-1, -1));

        listLayout.addView(SettingsTransfer.createLabel(this,
            getString(R.string.legacy_migration_info), 15, 0xfff2f5f3, false),
            SettingsTransfer.createLayoutParams(this, -2, 12));

        TextView status = SettingsTransfer.createLabel(this,
            getString(R.string.title_loading), 14, 0xffb8c0bc, false);
        listLayout.addView(status, SettingsTransfer.createLayoutParams(this, -2, 12));
        executor.execute(new DeferredUiTask(this, generation, status, 13));
    }

    @Override
    public final void onBackPressed() {
        // Back does nothing while a migration is running, so the screen cannot be closed midway.
        if (migrating) {
            return;
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMigrationDialog();
    }

    @Override
    public final void onDestroy() {
        // Invalidates results of loads still running in the background.
        loadGeneration++;
        executor.shutdownNow();
        super.onDestroy();
    }
}
