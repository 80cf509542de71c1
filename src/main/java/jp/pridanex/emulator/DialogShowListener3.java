/*
 * Runs mode-specific setup at the moment a dialog is shown, when its views and buttons exist. The
 * first constructor stores an owner object and the AlertDialog. The second stores a
 * KeyEvent.Callback as owner and any object as target, and the default branch expects that target
 * to be an AlertDialog array whose first slot holds the dialog.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {
    public final int mode;
    public final Object owner;
    public final Object target;

    public DialogShowListener3(Object obj, AlertDialog dialog, int i) {
        mode = i;
        owner = obj;
        target = dialog;
    }

    public DialogShowListener3(Object obj, KeyEvent.Callback callback, int i) {
        mode = i;
        owner = callback;
        target = obj;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object owner = this.owner;
        Object target = this.target;
        switch (mode) {
            default: {
                View customPanel = ((AlertDialog[]) target)[0].findViewById(android.R.id.custom);
                if (customPanel != null) {
                    ViewGroup.LayoutParams layoutParams = customPanel.getLayoutParams();
                    // -1 is MATCH_PARENT, so the custom panel stretches to the full dialog height;
                    // a missing panel is skipped, but focus is still requested.
                    layoutParams.height = -1;
                    customPanel.setLayoutParams(layoutParams);
                }
                ((View) owner).requestFocus();
                return;
            }
            case 2: {
                // The positive button (-1) gets its own click listener, so pressing it runs
                // ClickDispatcher instead of the dialog's default dismiss handling.
                ClickDispatcher folderClickListener = new ClickDispatcher(20, (DialogManager) owner, (AlertDialog) target);
                ((AlertDialog) target).getButton(-1).setOnClickListener(folderClickListener);
                return;
            }
            case 0:
            {
                // A single cancel choice is bound, with its label, icon, DialogAction and true
                // flag passed as parallel one-element arrays.
                String[] labels = new String[]{((Activity) owner).getString(android.R.string.cancel)};
                AlertDialog alertDialog = (AlertDialog) target;
                Runnable cancelAction = new DialogAction(alertDialog, 0);
                DialogUtils.bindDialogChoices(alertDialog, new int[]{android.R.drawable.ic_menu_close_clear_cancel}, new Runnable[]{cancelAction}, labels, new boolean[]{true});
                return;
            }
            // Looks up the consumer registered for this dialog in UpdateNotifier.dismissListeners
            // and passes it false.
            case 1: {
                ((Consumer) ((UpdateNotifier) owner).dismissListeners.get((AlertDialog) target)).accept(Boolean.valueOf(false));
            }
        }
    }
}
