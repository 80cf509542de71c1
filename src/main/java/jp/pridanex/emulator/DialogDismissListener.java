/*
 * Runs the cleanup that matches kind when a dialog is dismissed. Kind 0 updates
 * AnnouncementManager, kind 1 resets the ControllerShortcutsActivity edit state, and kind 2
 * handles EmulatorActivity pause flags. Kind 3 and any other unlisted kind remove the dialog from
 * an open-dialog set. Kind 4 moves the lifecycle registry to DESTROYED and calls a() on the dialog
 * object.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object owner;
    public final Object dialog;

    public DialogDismissListener(int kind, Object owner, Object dialog) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // State is cleared only when the dismissed dialog is still the current one, so a newer
        // dialog shown in the meantime is left untouched.
        if (kind == 0) { AnnouncementManager manager = (AnnouncementManager) owner; AlertDialog shown = (AlertDialog) dialog; if (manager.currentDialog == shown) manager.currentDialog = null; if (manager.running && !manager.closed) manager.handler.post(manager.dismissRunnable); return; }
        if (kind == 1) { ControllerShortcutsActivity activity = (ControllerShortcutsActivity) owner; if (activity.dialog == (AlertDialog) dialog) { activity.dialog = null; activity.browseState = null; activity.manager = null; activity.pending.clear(); } return; }
        if (kind == 3) { ((UpdateNotifier) owner).dismissListeners.remove((AlertDialog) dialog); return; }
        if (kind == 4) { LifecycleSavedStateOwner lifecycleOwner = (LifecycleSavedStateOwner) owner; lifecycleOwner.lifecycleRegistry.setCurrentState(androidx.lifecycle.Lifecycle.State.DESTROYED); ((V1.a_2) dialog).a(); return; }
        if (kind != 2) { ((DialogManager) owner).openDialogs.remove((AlertDialog) dialog); return; }
        EmulatorActivity activity = (EmulatorActivity) owner;
        activity.activeDialog = null;
        // For kind 2 the dialog slot holds a one-element boolean array. When its value is false,
        // both pause flags are cleared before updatePauseState recomputes the pause.
        if (!((boolean[]) dialog)[0]) { activity.dialogPaused = false; activity.menuPaused = false; activity.updatePauseState(); }
    }
}
