/*
 * Carries out one emulator-screen action on an EmulatorActivity, chosen by the integer action code
 * given at construction. Each instance is a small Runnable, so callers can post it to a handler,
 * hand it to the activity's executor, or run it directly. Most codes either call a single activity
 * method, build a dialog whose click and dismiss listeners call back into the same activity, or
 * start another activity with extras copied from the emulator's launch Intent. Several branches
 * change shared pause flags on the activity and then call updatePauseState so the new pause state
 * takes effect.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.InputDevice;

/**
 * Holds nothing beyond the target activity and the code, so one class can serve every menu entry
 * and shortcut without a separate Runnable type for each.
 */
public final class EmulatorActionRunnable implements Runnable {
    public final int action;
    public final EmulatorActivity activity;

    public EmulatorActionRunnable(EmulatorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Codes 0 to 28 each have a case; any other value, including a negative one, falls to the
        // default and opens help.
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.openQuickMenu();
                return;
            case 2:
                this.activity.toggleHud();
                return;
            case 3:
                this.activity.showGameInfo();
                return;
            case 4: {
                EmulatorActivity emulatorActivity = this.activity;
                // The pause menu is only built while emulation is running and no shutdown is under
                // way; otherwise the action does nothing.
                if (emulatorActivity.running) {
                    if (!emulatorActivity.shuttingDown) {
                        emulatorActivity.hideOverlays();
                        // menuPaused is set before updatePauseState so emulation is held while the
                        // menu is up; the dismiss listener in mode 5 receives the dialog's dismiss
                        // event.
                        emulatorActivity.menuPaused = true;
                        emulatorActivity.updatePauseState();
                        String[] items = {emulatorActivity.getString(2131559129), emulatorActivity.getString(2131559140), emulatorActivity.getString(2131559110), emulatorActivity.getString(2131559113), emulatorActivity.getString(2131559142)};
                        // The five labels are shown in array order, so
                        // EmulatorDialogClickListener2 mode 8 gets positions 0 to 4 that match
                        // that order.
                        AlertDialog create = new DialogBuilder(emulatorActivity).setTitle(2131559145).setItems(items, new EmulatorDialogClickListener2(emulatorActivity, 8)).create();
                        create.setOnDismissListener(new EmulatorDismissListener(emulatorActivity, 5));
                        // Keeping the dialog in menuDialog lets other activity code reach the open
                        // menu later.
                        emulatorActivity.menuDialog = create;
                        emulatorActivity.menuDialog.show();
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                EmulatorActivity emulatorActivity = this.activity;
                // Same target as case 6, but with edit set to true; a missing title_id extra
                // becomes 0.
                emulatorActivity.startActivity(new Intent(emulatorActivity, ControlsActivity.class).putExtra("title_id", emulatorActivity.getIntent().getLongExtra("title_id", 0L)).putExtra("edit", true));
                return;
            }
            case 6: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, ControlsActivity.class).putExtra("title_id", emulatorActivity.getIntent().getLongExtra("title_id", 0L)));
                return;
            }
            case 7: {
                EmulatorActivity emulatorActivity = this.activity;
                // GameSettingsActivity gets title_id as an int, so the long from the Intent is
                // narrowed here, unlike the long passed to ControlsActivity.
                emulatorActivity.startActivity(new Intent(emulatorActivity, GameSettingsActivity.class).putExtra("game_path", emulatorActivity.gamePath).putExtra("title_id", (int) emulatorActivity.getIntent().getLongExtra("title_id", 0L)).putExtra("game_name", emulatorActivity.getIntent().getStringExtra("game_name")));
                return;
            }
            case 8: {
                // Builds one label per slot for exactly four slots, in the form "slot name ·
                // source".
                String[] slotLabels = new String[4];
                EmulatorActivity emulatorActivity = this.activity;
                int slot = 0;
                while (true) {
                    if (slot < 4) {
                        int deviceId = emulatorActivity.slotStates[slot].pointerId;
                        // A negative deviceId means the slot has no physical device bound, so no
                        // lookup is tried.
                        InputDevice device = deviceId < 0 ? null : InputDevice.getDevice(deviceId);
                        // The source label is picked in priority order: a remote bridge slot
                        // first, then the saved preference values disconnected, virtual and
                        // keyboard, then the bound device's name, with a fallback string when
                        // there is no device. For example, slot 2 with preference "keyboard" and
                        // no remote slot shows the keyboard string even if a device is bound.
                        StringBuilder label = new StringBuilder().append(emulatorActivity.getString(2131559155, Integer.valueOf(slot + 1))).append(" · ").append(RemoteInputBridge.isRemoteSlot(slot) ? emulatorActivity.getString(2131559387) : "disconnected".equals(emulatorActivity.controllerPrefs.getString("slot" + slot, "")) ? emulatorActivity.getString(2131558555) : "virtual".equals(emulatorActivity.controllerPrefs.getString("slot" + slot, "")) ? emulatorActivity.getString(2131560059) : "keyboard".equals(emulatorActivity.controllerPrefs.getString("slot" + slot, "")) ? emulatorActivity.getString(2131559096) : device == null ? emulatorActivity.getString(2131559051) : device.getName());
                        slotLabels[slot] = label.toString();
                        slot++;
                    } else {
                        // DialogClickListener4 mode 13 gets the label array, so the chosen
                        // position maps straight to the slot index.
                        new DialogBuilder(emulatorActivity).setTitle(2131558517).setItems(slotLabels, new DialogClickListener4(13, emulatorActivity, slotLabels)).setNegativeButton(android.R.string.cancel, null).show();
                        return;
                    }
                }
            }
            case 9: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, RumbleTestActivity.class));
                return;
            }
            case 10: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, ControllerShortcutsActivity.class).putExtra("title_id", emulatorActivity.getTitleId()).putExtra("game_name", emulatorActivity.getIntent().getStringExtra("game_name")));
                return;
            }
            case 11:
                // Codes 11 and 18 both reach runBackgroundTask; 18 routes it through the
                // activity's executor, while 11 runs it on whatever thread ran this Runnable.
                EmulatorActivity.runBackgroundTask(this.activity);
                return;
            case 12: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, QuickFavoritesActivity.class).putExtra("title_id", emulatorActivity.getTitleId()).putExtra("game_name", emulatorActivity.getIntent().getStringExtra("game_name")));
                return;
            }
            case 13: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, RemoteControllersActivity.class));
                return;
            }
            case 14:
                this.activity.openSettingsPage(20);
                return;
            case 15:
                this.activity.showPerformanceDialog();
                return;
            case 16: {
                EmulatorActivity emulatorActivity = this.activity;
                String[] items = {emulatorActivity.getString(2131559820), emulatorActivity.getString(2131559819), emulatorActivity.getString(2131559821)};
                AlertDialog create = new DialogBuilder(emulatorActivity).setTitle(2131559822).setItems(items, new EmulatorDialogClickListener2(emulatorActivity, 4)).setNegativeButton(android.R.string.cancel, null).create();
                // The dialog is stored before the dismiss listener is attached, so the listener in
                // mode 2 can see the same optionsDialog.
                emulatorActivity.optionsDialog = create;
                create.setOnDismissListener(new EmulatorDismissListener(emulatorActivity, 2));
                emulatorActivity.optionsDialog.show();
                return;
            }
            case 17:
                this.activity.openSettingsPage(11);
                return;
            case 18: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.executor.execute(new EmulatorActionRunnable(emulatorActivity, 11));
                return;
            }
            case 19:
                EmulatorActivity.requestReset(this.activity);
                return;
            case 20:
                EmulatorActivity.requestReload(this.activity);
                return;
            case 21: {
                EmulatorActivity emulatorActivity = this.activity;
                // The confirmation only runs its action through EmulatorDialogClickListener2 mode
                // 7 when the positive button is pressed; cancel just dismisses, and
                // EmulatorDismissListener mode 4 gets the dismiss event in every case.
                emulatorActivity.confirmDialog = new DialogBuilder(emulatorActivity).setTitle(2131559765).setMessage(2131559764).setNegativeButton(android.R.string.cancel, null).setPositiveButton(2131559765, new EmulatorDialogClickListener2(emulatorActivity, 7)).setOnDismissListener(new EmulatorDismissListener(emulatorActivity, 4)).show();
                return;
            }
            case 22: {
                EmulatorActivity emulatorActivity = this.activity;
                // The prompt is skipped when it is disabled, while shutting down, or once the user
                // has declined it.
                if (!emulatorActivity.promptEnabled || emulatorActivity.shuttingDown || emulatorActivity.promptDeclined) {
                    return;
                }
                emulatorActivity.promptShown = true;
                emulatorActivity.menuPaused = true;
                emulatorActivity.updatePauseState();
                // A one-element array gives the positive-button listener and the dismiss listener
                // one shared mutable flag, so the dismiss handler can tell a confirm from a
                // cancel.
                boolean[] confirmed = new boolean[1];
                emulatorActivity.confirmDialog = new DialogBuilder(emulatorActivity).setTitle(2131559434).setMessage(2131559433).setNegativeButton(android.R.string.cancel, null).setPositiveButton(2131559436, new DialogClickListener4(12, emulatorActivity, confirmed)).setOnDismissListener(new DialogDismissListener(2, emulatorActivity, confirmed)).show();
                return;
            }
            case 23: {
                EmulatorActivity emulatorActivity = this.activity;
                // Only the overlay pause reason is cleared; updatePauseState still weighs any
                // other pause flag, such as menuPaused.
                emulatorActivity.overlayPaused = false;
                emulatorActivity.updatePauseState();
                return;
            }
            case 24:
                this.activity.setToggle(OverlayToggle.PAUSE, true);
                return;
            case 25:
                EmulatorActivity.requestExit(this.activity);
                return;
            case 26: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, HistoryActivity.class).putExtra("session_id", emulatorActivity.hudState.sessionRecord.optString("id")));
                return;
            }
            case 27: {
                EmulatorActivity emulatorActivity = this.activity;
                emulatorActivity.startActivity(new Intent(emulatorActivity, HistoryActivity.class).putExtra("session_id", emulatorActivity.hudState.sessionRecord.optString("id")).putExtra("live_log", true));
                return;
            }
            case 28:
                this.activity.openDiagnostics();
                return;
            // Also covers code 29 and any code without a case of its own.
            default:
                this.activity.openHelp();
                return;
        }
    }
}
