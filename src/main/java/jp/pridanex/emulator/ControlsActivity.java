/*
 * Builds the touch-controls screen, which switches between a settings menu and a full-screen
 * layout editor. onCreate picks the view: a restored editor draft, the editor for the intent's
 * game slot, or the menu. Import and export go through system file pickers. Their results come
 * back in onActivityResult and run on a single background executor behind a progress dialog tied
 * to requestId. The editor's composed content follows lifecycleHolder, which the activity
 * lifecycle methods move between states. Editor key input is sent as commands stamped with the
 * sequence value in IdCounters.nextId.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ControlsActivity extends TvAwareActivity {
    public static final int DEFAULT_SLOT;

    public ControlsSettings preferences;
    public Context dataContext;
    public ControlsLayoutController editorState;
    public LifecycleSavedStateOwner lifecycleHolder;
    public int editingSlot;
    public long pendingSequence;
    public ControllerRumbleManager inputPoller;
    public long requestId;
    public Future<?> pendingTask;
    public AlertDialog dialog;
    public String exportPath;
    public SdlRumble rumble;
    /**
     * A single worker thread means queued import and export jobs run one at a time, in submission
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to -1 whenever no import picker is waiting for a result; onActivityResult accepts only 0
     * or 1 as a profile index.
     */
    public int importSlot = -1;
    /**
     * A concurrent set, because worker tasks and the main thread may both touch it; onDestroy
     * deletes every file still listed.
     */
    public final ConcurrentHashMap.KeySetView<File, Boolean> pendingTransferFiles = ConcurrentHashMap.newKeySet();
    public final AtomicBoolean destroyed = new AtomicBoolean();

    static {
        DEFAULT_SLOT = 0;
    }

    /**
     * Adds a tappable row to the column; the click listener receives the action and runs it.
     */
    public static final void addActionRow(ControlsActivity activity, LinearLayout layout, String text, V1.a_2 action) {
        View view = SettingsTransfer.createRow(activity, text, "controls", false);
        view.setOnClickListener(new ActionClickListener(action, 0));
        layout.addView(view, SettingsTransfer.createLayoutParams(activity, -2, 12));
    }

    /**
     * The SeekBar works on an offset from min, because its range starts at zero. For example, min
     * 10, max 100 and value 50 give a bar max of 90 and progress 40. The listener gets min so it
     * can add it back.
     */
    public static final void addSliderRow(ControlsActivity activity, LinearLayout layout, int labelRes, int value, int min, int max, V1.c_2 onChange) {
        TextView label = SettingsTransfer.createLabel(activity, activity.getString(labelRes, Integer.valueOf(value)), 15, -854541, false);
        layout.addView(label, SettingsTransfer.createLayoutParams(activity, -2, 12));
        SeekBar bar = new SeekBar(activity);
        bar.setMax(max - min);
        bar.setProgress(value - min);
        // Reuses the label's formatted text as the accessibility description, so it reads the
        // value shown when the row is built.
        bar.setContentDescription(label.getText());
        bar.setOnSeekBarChangeListener(new SliderChangeListener(onChange, min, label, activity, labelRes));
        layout.addView(bar, SettingsTransfer.createLayoutParams(activity, 44, 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataContext = getApplicationContext();
        preferences = new ControlsSettings(dataContext, false);
        inputPoller = new ControllerRumbleManager(this);
        // importSlot and exportPath are restored before any view is built, because a picker
        // started before recreation can still return to this new instance.
        importSlot = savedInstanceState != null ? savedInstanceState.getInt("import_slot", -1) : -1;
        exportPath = savedInstanceState != null ? savedInstanceState.getString("export_path") : null;
        // A saved editing state comes first: the draft TOML is parsed back into a layout, so
        // unsaved edits survive recreation. A null draft makes showEditor load the slot from
        // preferences.
        if (savedInstanceState != null && savedInstanceState.getBoolean("editing")) {
            editingSlot = savedInstanceState.getInt("editing_slot", 0);
            var draft = savedInstanceState.getString("draft");
            showEditor(editingSlot, draft != null ? ArchiveUtils.parseTouchLayout(draft) : null);
            return;
        }
        // Opened directly into the editor: the slot is the one stored for this title ID, and no
        // draft is passed.
        if (getIntent().getBooleanExtra("edit", false)) {
            showEditor(preferences.getGameSlot(getSlotExtra()), null);
            return;
        }
        showMainMenu();
    }

    // Accepts only regular touch-*.toml files placed directly in the transfers directory.
    public final File resolveTouchFile(String expected) throws IOException {
        // Returns null for a null path or for any failed check. Canonical paths resolve ".." and
        // symbolic links, so a path such as transfers/sub/../../x fails the parent comparison.
        // getCanonicalFile can throw IOException, which callers must handle.
        if (expected != null) {
            var candidate = new File(expected).getCanonicalFile();
            var directory = EmulatorUtils.getTransfersDir(getApplicationContext()).getCanonicalFile();
            if (Objects.equals(candidate.getParentFile(), directory)) {
                String str = candidate.getName();
                if (str.startsWith("touch-")) {
                    var str2 = candidate.getName();
                    if (str2.endsWith(".toml") && candidate.isFile()) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The editor's composed content only resumes once the activity itself is resumed.
        LifecycleSavedStateOwner holder = this.lifecycleHolder;
        if (holder != null) {
            holder.lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        }
        long j = this.pendingSequence;
        // Puts back the sequence value the editor claimed in showEditor, so commands sent from
        // dispatchKeyEvent carry that editor's value even if nextId moved on while the activity
        // was paused. Zero means no editor has been opened yet.
        if (j != 0L) {
            IdCounters.nextId.set(j);
        }
        var poller = this.inputPoller;
        if (poller != null) {
            poller.reset();
        }
    }

    @Override
    public final void onPause() {
        var poller = this.inputPoller;
        if (poller != null) {
            // Polling stops before the holder drops to STARTED, so no input arrives while the
            // activity is in the background.
            poller.stopAll();
        }
        LifecycleSavedStateOwner holder = this.lifecycleHolder;
        if (holder != null) {
            holder.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Incrementing requestId means no earlier request's id still equals the current value. The
        // running task is then cancelled with interruption and the executor refuses further work.
        destroyed.set(true);
        requestId++;
        var task = pendingTask;
        if (task != null) {
            task.cancel(true);
        }
        executor.shutdownNow();
        // Deletes temporary transfer files left over from unfinished exports, then clears the set
        // so no file is deleted twice.
        for (File file : pendingTransferFiles) {
            file.delete();
        }
        pendingTransferFiles.clear();
        // Passing null removes every pending callback and message on the main handler, so nothing
        // posted earlier runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        var dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog = null;
        var sdlRumble = this.rumble;
        if (sdlRumble != null) {
            sdlRumble.close();
        }
        rumble = null;
        var poller = this.inputPoller;
        if (poller != null) {
            poller.close();
        }
        LifecycleSavedStateOwner holder = this.lifecycleHolder;
        if (holder != null) {
            holder.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // editing is true only while the editor is open, which is when editorState is non-null;
        // showMainMenu sets it back to null.
        outState.putBoolean("editing", this.editorState != null);
        outState.putInt("editing_slot", editingSlot);
        outState.putInt("import_slot", importSlot);
        outState.putString("export_path", exportPath);
        var controlsLayoutController = editorState;
        if (controlsLayoutController != null) {
            // The draft is the editor's current layout as TOML, which onCreate parses again with
            // ArchiveUtils.parseTouchLayout.
            outState.putString("draft", ((TouchLayoutEditState) controlsLayoutController.state.current).layout.toToml());
        }
    }

    @Override
    public final void onBackPressed() {
        // In the editor, back either finishes the activity or returns to the menu instead of
        // closing straight away; see handleBack.
        if (this.editorState != null) {
            handleBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // An open dialog gets every key first, so editor navigation never acts behind a dialog.
        if (DialogStack.hasDialogs(this)) {
            return DialogStack.dispatchKey(this, event);
        }
        SidebarLayout sidebar = this.navigationView;
        // When the sidebar menu is open, or for key code 108, the event skips editor routing and
        // goes to the normal activity dispatch.
        if (sidebar != null && sidebar.isMenuOpen() || event.getKeyCode() == 108) {
            return super.dispatchKeyEvent(event);
        }
        // In the editor, this method returns true for gamepad keys, for key-up events and for
        // repeats that are filtered out. Only unmapped non-gamepad keys reach super.
        if (this.editorState != null) {
            // While editing, non-gamepad keys are translated into editor navigation inputs.
            if (!KeyEventHandlers.isGamepadKey(event)) {
                ControlInput modernShellInput;
                switch (event.getKeyCode()) {
                    case 4:
                    case 97:
                    case 111:
                        modernShellInput = ControlInput.Back;
                        break;
                    case 23:
                    case 66:
                    case 96:
                    case 160:
                        modernShellInput = ControlInput.Primary;
                        break;
                    case 99:
                        modernShellInput = ControlInput.X;
                        break;
                    case 100:
                        modernShellInput = ControlInput.Y;
                        break;
                    case 19:
                        modernShellInput = ControlInput.Up;
                        break;
                    case 20:
                        modernShellInput = ControlInput.Down;
                        break;
                    case 21:
                        modernShellInput = ControlInput.Left;
                        break;
                    case 22:
                        modernShellInput = ControlInput.Right;
                        break;
                    default:
                        return super.dispatchKeyEvent(event);
                }
                boolean directional = modernShellInput == ControlInput.Up || modernShellInput == ControlInput.Down
                        || modernShellInput == ControlInput.Left || modernShellInput == ControlInput.Right;
                int action = event.getAction();
                int repeatCount = event.getRepeatCount();
                // Directional keys auto-repeat on the first repeat and then every third one.
                if (action == KeyEvent.ACTION_DOWN && (repeatCount == 0 || directional && (repeatCount == 1 || (repeatCount - 1) % 3 == 0))) {
                    // Each command carries the current value of IdCounters.nextId, which
                    // showEditor set and onResume restores.
                    IdCounters.pool.p(new ModernShellRoutedCommand(IdCounters.nextId.get(), modernShellInput));
                    return true;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void runWithProgress(boolean cancelable, functions.ControllerFileSource source, V1.c_2 callback) {
        // Each call gets a new id. The cancel listener and the task both capture it, so they can
        // be matched against requestId later. Any earlier task is cancelled first, so only one job
        // is pending at a time.
        long id = requestId + 1L;
        requestId = id;
        var task = this.pendingTask;
        if (task != null) {
            task.cancel(true);
        }
        // The progress dialog is stored in this.dialog so onDestroy can dismiss it. cancelable
        // decides whether back or an outside touch can cancel it.
        AlertDialog progressDialog = this.dialog = new DialogBuilder(this)
                .setMessage(R.string.progress_message)
                .setCancelable(cancelable)
                .setOnCancelListener(new ControlsCancelListener(id, this))
                .show();
        this.pendingTask = executor.submit(new MultiModeTask(source, this, id, progressDialog, callback, 1));
    }

    public final void showEditor(int slot, TouchLayout layout) {
        // Input polling stops before the editor takes over.
        var it = inputPoller;
        if (it != null) {
            it.stopAll();
        }
        editingSlot = slot;
        LifecycleSavedStateOwner holder = this.lifecycleHolder;
        if (holder != null) {
            // The old holder is destroyed before a new one is made, so earlier composed content
            // never stays active next to the new editor.
            holder.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
        LifecycleSavedStateOwner lifecycleHolder2 = new LifecycleSavedStateOwner();
        lifecycleHolder = lifecycleHolder2;
        // A draft layout takes priority. Without one, the saved layout for the slot is parsed from
        // preferences. The snap default is true when the setting is missing.
        TouchLayout layout2 = layout != null ? layout : preferences.parseLayout(slot);
        ControlsLayoutController controller = this.editorState = new ControlsLayoutController(layout2, preferences.settings.optBoolean("snap", true), preferences.getOpacity(), preferences.getScale());
        // Claims a new sequence value for this editor session; onResume restores it, and key
        // commands are stamped with it.
        pendingSequence = IdCounters.nextId.incrementAndGet();
        var composeView = new o0.e0_2(this);
        // The composed view and the sidebar both carry the same holder under both tag keys.
        composeView.setTag(R.id.app_name, lifecycleHolder2);
        composeView.setTag(R.id.version_name, lifecycleHolder2);
        composeView.setViewCompositionStrategy(o0.n0_2.e);
        composeView.setContent(new L.e_2(1500619221, true, new ComposeContentLambda(1, controller, this)));
        var sidebarLayout2 = new SidebarLayout(this, getString(2131559879), new ControlsActivityAction(this, 0), true);
        sidebarLayout2.setTag(R.id.app_name, lifecycleHolder2);
        sidebarLayout2.setTag(R.id.version_name, lifecycleHolder2);
        // Visibility 8 is View.GONE, so the editor's title bar takes no space.
        sidebarLayout2.titleBar.setVisibility(8);
        var params = new LinearLayout.LayoutParams(-1, -1);
        sidebarLayout2.bodyLayout.addView(composeView, params);
    }

    public final void handleBack() {
        // If the activity was opened straight into the editor, back closes it, because there is no
        // menu to return to.
        if (getIntent().getBooleanExtra("edit", false)) {
            finish();
            return;
        }
        showMainMenu();
    }

    public final void showMainMenu() {
        // Clearing editorState switches dispatchKeyEvent and onBackPressed back to default
        // handling. The editor holder is destroyed and dropped, so onResume and onPause no longer
        // drive it.
        this.editorState = null;
        LifecycleSavedStateOwner holder = this.lifecycleHolder;
        if (holder != null) {
            holder.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }
        lifecycleHolder = null;
        SidebarLayout sidebarLayout2 = new SidebarLayout(this, getString(R.string.controls_menu_title), new ControlsActivityAction(this, 1), true);
        LinearLayout column = SettingsTransfer.createColumn(this);
        var scrollView = new ScrollView(this);
        scrollView.addView(column);
        sidebarLayout2.bodyLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        SharedPreferences sharedPreferences = dataContext.getSharedPreferences("android_settings", 0);
        var r2 = new Switch(this);
        r2.setText(getString(R.string.settings_touch_controls));
        SettingsTransfer.styleSwitch(r2);
        r2.setChecked(sharedPreferences.getBoolean("touch_controls", true));
        r2.setOnCheckedChangeListener(new CheckedChangeListener2(0, sharedPreferences));
        column.addView(r2, SettingsTransfer.createLayoutParams(this, 56, 4));
        column.addView(SettingsTransfer.createLabel(this, getString(R.string.controls_slots_header), 13, -4669252, false), SettingsTransfer.createLayoutParams(this, -2, 12));
        // The array index is the slot number: 0 is the general profile and 1 is game-specific,
        // matching getSlotName. getGameSlot picks the label shown for the current title.
        String[] strArr = new String[]{getString(R.string.controls_profile_general), getString(R.string.controls_profile_game_specific)};
        var string = getString(R.string.controls_edit_short, strArr[preferences.getGameSlot(getSlotExtra())]);
        addActionRow(this, column, string, new ControlsDialogSupplier(this, strArr, 1));
        int i = 0;
        // Each profile gets an edit row and a layout-file row. ControlsActionTask receives the slot
        // index i, and its last argument is 0 for the editor or 1 for the import/export menu.
        for (String str : strArr) {
            var string2 = getString(R.string.controls_edit_layout, str);
            addActionRow(this, column, string2, new ControlsActionTask(this, i, 0));
            var string3 = getString(R.string.touch_layout_menu_title, str);
            addActionRow(this, column, string3, new ControlsActionTask(this, i, 1));
            i++;
        }
        var strArr2 = new String[]{getString(R.string.controls_options_layout_landscape), getString(R.string.controls_options_layout_portrait)};
        // Index 1, portrait, is shown when native touch is on for this title; otherwise index 0,
        // landscape.
        var string4 = getString(R.string.controls_options_layout_short, strArr2[preferences.isNativeTouch(getSlotExtra()) ? 1 : 0]);
        addActionRow(this, column, string4, new ControlsDialogSupplier(this, strArr2, 2));
        var tv = SettingsTransfer.createLabel(this, getString(R.string.controls_options_layout_desc), 14, -4669252, false);
        column.addView(tv, SettingsTransfer.createLayoutParams(this, -2, 8));
        addSliderRow(this, column, R.string.controls_options_opacity, preferences.getOpacity(), 10, 100, new PreferenceUpdateHandler(this, 0));
        addSliderRow(this, column, R.string.controls_options_scale, preferences.getScale(), 60, 150, new PreferenceUpdateHandler(this, 1));
        if (preferences.isNativeTouch(getSlotExtra())) {
            // The stored value is clamped to the slider's range before display. For example, a
            // stored 500 shows as 300 and a stored 5 shows as 20. The default is 100.
            int sensitivity = Math.max(20, Math.min(300, preferences.settings.optInt("nativeLookSensitivity", 100)));
            addSliderRow(this, column, R.string.controls_options_sensitivity, sensitivity, 20, 300, new PreferenceUpdateHandler(this, 2));
        }
        var r4 = new Switch(this);
        r4.setText(R.string.controls_options_autofade);
        SettingsTransfer.styleSwitch(r4);
        r4.setChecked(preferences.settings.optBoolean("autoFade", true));
        r4.setOnCheckedChangeListener(new AutoSettingListener(this, 0));
        column.addView(r4, SettingsTransfer.createLayoutParams(this, -2, 12));
        var r5 = new Switch(this);
        r5.setText(R.string.controls_options_auto_hide_menu);
        SettingsTransfer.styleSwitch(r5);
        r5.setChecked(preferences.settings.optBoolean("autoHideMenuButton", false));
        r5.setOnCheckedChangeListener(new AutoSettingListener(this, 1));
        column.addView(r5, SettingsTransfer.createLayoutParams(this, -2, 12));
        column.addView(SettingsTransfer.createLabel(this, getString(R.string.controls_options_controller_system_vibration_desc), 14, -4669252, false), SettingsTransfer.createLayoutParams(this, -2, 8));
        column.addView(SettingsTransfer.createLabel(this, getString(R.string.settings_haptics_header), 14, -4669252, false), SettingsTransfer.createLayoutParams(this, -2, 14));
        addSliderRow(this, column, R.string.settings_haptic_strength, preferences.getControllerStrength(), 0, 100, new PreferenceUpdateHandler(this, 7));
        // Clamped to 0 through 100, so an out-of-range stored value cannot put the slider outside
        // its range.
        int deviceStrength = Math.max(0, Math.min(100, preferences.settings.optInt("deviceStrength", 0)));
        addSliderRow(this, column, R.string.settings_system_vibration_strength, deviceStrength, 0, 100, new PreferenceUpdateHandler(this, 8));
        var transports = new String[]{getString(R.string.settings_settings_haptic_transport_at), getString(R.string.settings_settings_haptic_transport_sdl_noevdev), getString(R.string.settings_settings_haptic_transport_sdl_evdev)};
        // getRumbleTransport is used directly as an index into the three labels, so it has to be
        // 0, 1 or 2.
        var string5 = getString(R.string.settings_settings_haptic_transport_short, transports[preferences.getRumbleTransport()]);
        addActionRow(this, column, string5, new ControlsDialogSupplier(this, transports, 0));
        column.addView(SettingsTransfer.createLabel(this, getString(R.string.settings_haptic_transport_desc), 14, -4669252, false), SettingsTransfer.createLayoutParams(this, -2, 8));
        // The permission row appears only for transports other than the first one.
        if (preferences.getRumbleTransport() != 0) {
            addActionRow(this, column, getString(R.string.settings_haptic_transport_permission), new ControlsActionRunnable(this, 0));
        }
        column.addView(SettingsTransfer.createLabel(this, getString(R.string.controls_options_battery_desc), 14, -4669252, false), SettingsTransfer.createLayoutParams(this, -2, 8));
        var string6 = getString(R.string.settings_battery_system_button);
        addActionRow(this, column, string6, new ControlsActionRunnable(this, 1));
    }

    public final void showError(Exception e) {
        var exception = e;
        // A layout failure's reason is turned into a message resource by its ordinal. An ordinal
        // above 3 throws instead of showing a dialog.
        if (exception instanceof LayoutException) {
            int ordinal = ((LayoutException) exception).reason.ordinal();
            int message;
            switch (ordinal) {
                case 0:
                    message = 2131558761;
                    break;
                case 1:
                    message = 2131558758;
                    break;
                case 2:
                    message = 2131558763;
                    break;
                case 3:
                    message = 2131558764;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            exception = new UiArgumentException(message, new Object[0]);
        }
        var descriptor = DialogUtils.describeError(this, exception);
        new DialogBuilder(this)
                .setTitle(R.string.controls_import_error)
                .setMessage(descriptor)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * 0 gives the general profile name; any other value gives the game-specific name.
     */
    public final String getSlotName(int slot) {
        var text = getString(slot == 0 ? R.string.controls_profile_general : R.string.controls_profile_game_specific);
        return text;
    }

    public final boolean reloadPreferences() {
        // recreated stays true only for the malformed-settings case where replacement preferences
        // are built without error. Only then does dismissing the dialog trigger the follow-up
        // listener.
        boolean recreated = true;
        try {
            preferences.save();
            return true;
        } catch (Exception e) {
            // A malformed settings file is replaced with fresh preferences before reporting the error.
            if (e instanceof UiIoException && ((UiIoException) e).code == R.string.controls_editor_settings_malformed) {
                try {
                    preferences = new ControlsSettings(dataContext, true);
                } catch (Throwable ignored) {
                    recreated = false;
                }
            } else {
                recreated = false;
            }
            Dialog errorDialog = new DialogBuilder(this)
                    .setTitle(R.string.controls_editor_settings_error_title)
                    .setMessage(DialogUtils.describeError(this, e))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            if (recreated) {
                errorDialog.setOnDismissListener(new DismissListener(1, this));
            }
            errorDialog.show();
            // Returns false on any save failure, even when the preferences were replaced, so
            // callers can stop what they were doing.
            return false;
        }
    }

    public final long getSlotExtra() {
        // The mask keeps the low 32 bits as a non-negative long. For example, a title ID extra of
        // -1 becomes 4294967295.
        return EmulatorUtils.getTitleIdExtra(getIntent()) & 4294967295L;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 23001 is the import picker's result and 23002 is the export picker's; other request
        // codes are ignored.
        if (requestCode != 23001) {
            if (requestCode == 23002) {
                String str = this.exportPath;
                // The saved path is used once and cleared right away. Resolve errors are swallowed
                // and leave exportFile null.
                this.exportPath = null;
                File exportFile = null;
                try {
                    exportFile = resolveTouchFile(str);
                } catch (Exception unused) {
                }
                // -1 is Activity.RESULT_OK. The export runs only if a target URI was chosen and
                // the source file passes resolveTouchFile.
                if (resultCode == -1 && (data != null ? data.getData() : null) != null) {
                    if (exportFile == null) {
                        showError(new UiIoException(R.string.controls_export_source_missing));
                        return;
                    }
                    Uri target = data.getData();
                    runWithProgress(false, new FileExportTask(exportFile, this, target), new PreferenceUpdateHandler(this, 6));
                } else if (exportFile != null) {
                    // If the picker was cancelled or returned no URI, the temporary export file is
                    // deleted straight away.
                    exportFile.delete();
                }
            }
        } else {
            var key = this.importSlot;
            this.importSlot = -1;
            // The import runs only for a chosen URI and a slot index of 0 or 1. Cancellation is
            // allowed here, while export passes false.
            if (resultCode == -1 && (data != null ? data.getData() : null) != null && key >= 0 && key < 2) {
                Uri source = data.getData();
                runWithProgress(true, new ProfileLoadTask(this, source, key), new ControllerDialogCallback(this, key));
            }
        }
    }
}
