/*
 * Builds a two-column driver screen: action and repository buttons on the left, and a status line
 * above a scrollable driver list on the right. All work goes through runBackground or
 * startDriverProbe, and both use the busy flag as a gate so only one job or probe runs at a time.
 * A probe launches DriverProbeActivity with a ResultReceiver copy of probeTask. probeTask is
 * carried across configuration changes through onRetainNonConfigurationInstance and reattached in
 * onCreate. repositoryIndex and pageIndex survive recreation through the saved-state bundle.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DriversActivity extends TvAwareActivity {

    // 状態
    public DriverStore driverMenu;
    /**
     * Probe in flight, set by startDriverProbe. It is returned from
     * onRetainNonConfigurationInstance so it outlives a rotation, and it is cancelled in onDestroy
     * unless the configuration is changing.
     */
    @Nullable public DriverProbeReceiver probeTask;
    /**
     * Read from the "title_id" extra and 0 when that extra is absent. Zero hides the per-title
     * settings button, and a retained probe is reused only when its sessionId equals this value.
     */
    public int titleId;
    public RecommendedSettingsManager folderList;
    /**
     * Set by runBackground and startDriverProbe, which both return early while it is set, and it
     * also blocks back navigation. In this class it is cleared only on the probe-start failure
     * path.
     */
    public boolean busy;
    /**
     * Driver whose probe result is awaited. When it is non-null during onCreate, the screen shows
     * the installing status instead of refreshing the list.
     */
    @Nullable public String pendingDriverId;
    // ドライバーページブラウザ用
    public int repositoryIndex = -1;
    public int pageIndex = 1;
    // View
    public TextView statusText;
    public LinearLayout driverListLayout;

    // 単一バックグラウンドスレッドでタスクを実行
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Request code that onActivityResult requires before it starts an install from the returned
     * document.
     */
    private static final int REQ_INSTALL_DRIVER = 1;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        driverMenu = new DriverStore(this);
        titleId = getIntent().getIntExtra("title_id", 0);
        folderList = new RecommendedSettingsManager(this);
        // Only a recreated activity restores these values, and the fallbacks match the field
        // initializers.
        if (savedInstanceState != null) {
            repositoryIndex = savedInstanceState.getInt("repository", -1);
            pageIndex = savedInstanceState.getInt("page", 1);
        }

        // 設定変更をまたぐ進行中のプローブセッションを復元
        Object retained = getLastNonConfigurationInstance();
        // A retained probe is adopted only if it was started for the same titleId. A probe from a
        // different title is cancelled so that its result is never applied to this session.
        if (retained instanceof DriverProbeReceiver && ((DriverProbeReceiver) retained).sessionId == titleId) {
            probeTask = (DriverProbeReceiver) retained;
            pendingDriverId = probeTask.driverId;
        } else if (retained instanceof DriverProbeReceiver) {
            ((DriverProbeReceiver) retained).cancel();
        }

        SidebarLayout layout = new SidebarLayout(this, getString(R.string.drivers_title), new ActivityAction(this, 0), true);
        layout.backEnabled = new EnabledCheck(3, this);
        ViewGroup body = layout.bodyLayout;
        body.addView(SettingsTransfer.createLabel(this, getString(R.string.drivers_description), 13,
                -4669252, false), SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 8));

        LinearLayout row = SettingsTransfer.createRow(this);
        row.setGravity(Gravity.TOP);
        // Height 0 with weight 1 makes the row fill whatever body height is left below the
        // description label.
        body.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        ScrollView actionScroll = new ScrollView(this);
        LinearLayout actionColumn = SettingsTransfer.createColumn(this);
        actionScroll.addView(actionColumn);
        actionColumn.setPadding(SettingsTransfer.dpToPx(this, 7f), SettingsTransfer.dpToPx(this, 7f),
                SettingsTransfer.dpToPx(this, 7f), SettingsTransfer.dpToPx(this, 7f));
        SettingsTransfer.applyDefaultStyle(actionScroll);
        // The action column has weight 0.42 against the list's weight 1, so it takes roughly
        // 0.42/1.42 ≈ 30% of the row width before margins.
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 0.42f);
        actionParams.setMarginEnd(SettingsTransfer.dpToPx(this, 8f));
        row.addView(actionScroll, actionParams);

        // The per-title settings button appears only when a title id was supplied.
        if (titleId != 0) {
            Button sessionSettings = SettingsTransfer.createButton(this, getString(R.string.settings_game_title), false);
            SettingsTransfer.setIcon(sessionSettings, "back");
            sessionSettings.setOnClickListener(new DriversClickListener(this, 2));
            actionColumn.addView(sessionSettings, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 6));
        }
        Button globalSettings = SettingsTransfer.createButton(this, getString(R.string.settings_title), true);
        SettingsTransfer.setIcon(globalSettings, "screen");
        globalSettings.setOnClickListener(new DriversClickListener(this, 4));
        actionColumn.addView(globalSettings, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 6));

        Button probe = SettingsTransfer.createButton(this, getString(R.string.drivers_test), false);
        SettingsTransfer.setIcon(probe, "driver");
        probe.setOnClickListener(new DriversClickListener(this, 5));
        actionColumn.addView(probe, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 6));

        Button install = SettingsTransfer.createButton(this, getString(R.string.drivers_install), false);
        SettingsTransfer.setIcon(install, "add");
        install.setOnClickListener(new DriversClickListener(this, 6));
        actionColumn.addView(install, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 12));

        actionColumn.addView(SettingsTransfer.createLabel(this, getString(R.string.drivers_repositories), 14, -4669252, false),
                SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 8));
        // Creates one button for each of the first ten driverRepos rows, labelled with column 0.
        // The row index i is passed to IndexedButtonAction, so driverRepos must have at least ten
        // rows.
        for (int i = 0; i < 10; i++) {
            Button repo = SettingsTransfer.createButton(this, RecommendedSettingsManager.driverRepos[i][0], false);
            SettingsTransfer.setIcon(repo, "folder");
            repo.setOnClickListener(new ClickDispatcher2(this, i, 1));
            actionColumn.addView(repo, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 5));
        }

        LinearLayout list = SettingsTransfer.createColumn(this);
        row.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        statusText = SettingsTransfer.createLabel(this, "", 13, -4669252, false);
        list.addView(statusText, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 6));

        ScrollView scroll = new ScrollView(this);
        driverListLayout = SettingsTransfer.createColumn(this);
        SettingsTransfer.applyDefaultStyle(driverListLayout);
        driverListLayout.setPadding(SettingsTransfer.dpToPx(this, 8f), SettingsTransfer.dpToPx(this, 8f),
                SettingsTransfer.dpToPx(this, 8f), SettingsTransfer.dpToPx(this, 8f));
        scroll.addView(driverListLayout);
        list.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1));

        // With a probe still awaiting its result, no list refresh is started and busy is set
        // directly. Any later runBackground call is therefore ignored until the flag is released.
        if (pendingDriverId != null) {
            // 進行中のプローブがあれば結果待ちの状態を表示
            busy = true;
            statusText.setText(R.string.drivers_installing);
        } else {
            refreshPage(false);
        }

        // プローブ結果の受け取り先をこのインスタンスに結び付け直す
        if (probeTask != null) {
            // The previous instance cleared its weak reference in onDestroy during the
            // configuration change. The receiver is pointed at this instance only after the views
            // and busy state exist, and then deliver is called.
            probeTask.activityRef = new WeakReference<>(this);
            probeTask.deliver();
        }
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        // The returned object becomes getLastNonConfigurationInstance() in the recreated activity,
        // and it is null when no probe is running.
        return probeTask;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting these values lets a recreated activity reopen the same repository page.
        outState.putInt("repository", repositoryIndex);
        outState.putInt("page", pageIndex);
    }

    @Override
    public final void onBackPressed() {
        // Back presses are swallowed while a job or probe is active, so the screen cannot be left
        // mid-operation.
        if (!busy) super.onBackPressed();
    }

    /**
     * With a repository selected, this loads page pageIndex of that repository and passes the
     * refresh flag on. Otherwise it runs DriverScanTask kind 2. Both paths go through
     * runBackground, so the call is dropped while busy.
     */
    public final void refreshPage(boolean refresh) {
        if (repositoryIndex >= 0) runBackground(R.string.drivers_loading, new DriverCatalogLoader(this, repositoryIndex, pageIndex, refresh));
        else runBackground(R.string.drivers_loading, new DriverScanTask(this, 2));
    }

    public final void startDriverProbe(String id) {
        if (busy) return;
        // An empty id triggers DriverScanTask kind 0 instead of launching a probe.
        if (id.isEmpty()) {
            runBackground(R.string.drivers_loading, new DriverScanTask(this, 0));
            return;
        }
        // Probe state is recorded before the launch, so a rotation during startup still retains
        // and reattaches the receiver.
        pendingDriverId = id;
        busy = true;
        probeTask = new DriverProbeReceiver(this, id);
        try {
            Intent intent = new Intent(this, DriverProbeActivity.class)
                    .putExtra("driver_id", id)
                    .putExtra("title_id", titleId);
            // サブクラスを含まない素の ResultReceiver として渡すため Parcel 経由で複製
            Parcel parcel = Parcel.obtain();
            ResultReceiver receiver;
            try {
                probeTask.writeToParcel(parcel, 0);
                // The parcel is rewound so createFromParcel reads from the start of what
                // writeToParcel wrote.
                parcel.setDataPosition(0);
                receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
            startActivity(intent.putExtra("probe_result", receiver)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            probeTask.cancel();
            probeTask = null;
            pendingDriverId = null;
            busy = false;
            Log.e("X360Graphics", "Unable to start driver probe", e);
            String note = ProbeResultCodes.resolveProbeError("probe-start/0", null, null);
            showError(new UiIoException(R.string.drivers_error_test_failed,
                    note, getString(R.string.drivers_error_test_failed_open)));
        }
    }

    /**
     * Returns immediately while busy. Otherwise it shows the message and queues the work on the
     * single-thread executor, so at most one background job is ever pending.
     */
    public final void runBackground(int messageRes, RunnableSupplier work) {
        if (busy) return;
        busy = true;
        statusText.setText(messageRes);
        executor.execute(new BackgroundRunnable(15, this, work));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled pickers and results without data are ignored.
        if (requestCode != REQ_INSTALL_DRIVER || resultCode != RESULT_OK || data == null)
            return;
        Uri document = data.getData();
        if (document == null) return;
        // The picked document is installed through TaskRunner kind 9, which is gated by busy like
        // every other job.
        runBackground(R.string.drivers_installing,
                new TaskRunner(9, this, document));
    }

    // エラーをステータス表示とダイアログで通知
    public final void showError(@NonNull Exception e) {
        // The status line is replaced by the error title so it stops showing a loading or
        // installing message.
        statusText.setText(R.string.drivers_error_title);
        new DialogBuilder(this)
                .setTitle(R.string.drivers_error_title)
                .setMessage(DialogUtils.describeError(this, e))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public final void showConfirmDialog(@NonNull DriverEntry entry) {
        // Clearing the repository selection makes the next refreshPage run a local scan instead of
        // a catalog load.
        repositoryIndex = -1;
        new DialogBuilder(this)
                .setTitle(entry.name)
                .setMessage(R.string.drivers_confirm_body)
                .setPositiveButton(R.string.drivers_confirm_download,
                        new DialogClickListener4(9, this, entry))
                .setNegativeButton(android.R.string.cancel, new DialogClickListener6(3, this))
                .setOnCancelListener(new DialogCancelAction(2, this))
                .show();
    }

    @Override
    public final void onDestroy() {
        if (probeTask != null) {
            // During a configuration change the probe is only detached so the next instance can
            // adopt it, and any other destruction cancels it.
            if (isChangingConfigurations()) probeTask.activityRef.clear();
            // 設定変更以外の終了ではプローブを中止
            else probeTask.cancel();
        }
        // shutdownNow interrupts the running job and drops anything queued, so the executor's
        // thread does not outlive the activity.
        executor.shutdownNow();
        super.onDestroy();
    }

}
