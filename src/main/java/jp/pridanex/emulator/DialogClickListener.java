/*
 * Handles a button press inside an AlertDialog for three screens, chosen by kind. Kind 0 marks an
 * announcement read, kind 1 validates and saves a controller shortcut, and other kinds pass an
 * EditText's text to the tools screen. The fields are loosely typed and re-cast in each branch.
 * The first constructor always fixes kind 0, and the second must be given a kind that matches the
 * objects it receives.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashSet;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final Serializable data;
    public final TextView view;
    public final AlertDialog dialog;

    public DialogClickListener(AnnouncementManager owner, VersionedEntry extra, AlertDialog dialog, boolean[] data, TextView view) {
        this.kind = 0;
        this.owner = owner;
        this.extra = extra;
        this.dialog = dialog;
        // A one-element boolean array stored as Serializable. Its first slot is read at click
        // time, not at construction.
        this.data = data;
        this.view = view;
    }

    public DialogClickListener(TvAwareActivity owner, Object extra, Serializable data, TextView view, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.data = data;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                AnnouncementManager owner = (AnnouncementManager)this.owner;
                VersionedEntry extra = (VersionedEntry)this.extra;
                Dialog dialog = this.dialog;
                boolean[] data = (boolean[])this.data;
                TextView view = this.view;
                try {
                    // The click is ignored, and the dialog stays open, unless the owner is running
                    // and not closed.
                    if (!owner.closed && owner.running) {
                        // Acknowledging comes before dismissal, so if it throws, the dialog stays
                        // up and shows the error text instead.
                        AnnouncementManager.acknowledge(owner.appContext, extra.name);
                        dialog.dismiss();
                        // After dismissal, TaskRunnable kind 1 is queued on the owner's worker.
                        owner.worker.execute(new TaskRunnable(owner, 1));
                        // When the flag is set, the announcement source also runs right away on
                        // this thread. A null source is skipped.
                        if (data[0]) {
                            DialogTask2 task = owner.announcementSource;
                            if (task != null) {
                                task.run();
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure in the steps above is reported in the dialog's own text
                    // view. The value 0 is View.VISIBLE.
                    view.setText(R.string.mark_read_failed);
                    view.setVisibility(0);
                }
                return;
            case 1:
                HashSet hashSet = (HashSet)this.data;
                ControllerShortcutsActivity activity = (ControllerShortcutsActivity)this.owner;
                OverlayToggle toggle = (OverlayToggle)this.extra;
                // An empty string means the shortcut is valid. Any other text is shown and the
                // dialog stays open.
                String error = activity.findConflict(toggle, hashSet);
                if (!error.isEmpty()) {
                    this.view.setText(error);
                } else {
                    // Dismisses first, then saves, using the same set that was validated.
                    this.dialog.dismiss();
                    activity.saveShortcut(toggle, hashSet);
                }
                return;
            default: {
                ToolsActivity tools = (ToolsActivity)this.owner;
                // In this branch the view must be an EditText, and extra and data must be Strings.
                // The dialog is passed along and not dismissed here.
                String text = ((EditText)this.view).getText().toString();
                tools.applyChange((String)this.extra, (String)this.data, text, this.dialog);
                return;
            }
        }
    }
}
