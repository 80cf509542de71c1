/*
 * Sets click handlers on an AlertDialog's buttons once the dialog is showing, for four kinds of
 * dialog. The mode decides how owner, payload, extra and textView are cast and which listener
 * class gets them, so a caller must pass objects of the types its mode expects. A mismatch fails
 * with ClassCastException when the dialog shows. Setting the button views' listeners directly
 * replaces the dialog's own click handling, so the new listeners decide when the dialog closes.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

// Wires the dialog's buttons once it is shown; the mode selects which owner handles the clicks.
public final class DialogButtonBinder implements DialogInterface.OnShowListener {
    public final int mode;
    public final Object owner;
    public final AlertDialog dialog;
    public final Object payload;
    public final Serializable extra;
    public final TextView textView;

    public DialogButtonBinder(Object owner, AlertDialog dialog, Object payload, Serializable extra, TextView textView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
        this.payload = payload;
        this.extra = extra;
        this.textView = textView;
    }

    /**
     * This constructor always selects mode 2. Note that its argument order differs from the
     * general constructor.
     */
    public DialogButtonBinder(UpdateNotifier owner, AlertDialog dialog, TextView textView, boolean[] extra, ArrayList payload) {
        this.mode = 2;
        this.owner = owner;
        this.dialog = dialog;
        this.textView = textView;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // getButton returns the button views only after the dialog is shown, which is why the
        // wiring happens in onShow.
        Serializable extra = this.extra;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (mode) {
            case 0:
                {
                    AnnouncementManager controller = (AnnouncementManager) owner;
                    AlertDialog dialog = this.dialog;
                    // -1 is the positive button and -3 the neutral button in AlertDialog.
                    View button = dialog.getButton(-1);
                    VersionedEntry selection = (VersionedEntry) payload;
                    boolean[] checked = (boolean[]) extra;
                    TextView view = this.textView;
                    button.setOnClickListener(new DialogClickListener(controller, selection, dialog, checked, view));
                    // The neutral button is wired only when the selection has a label. Otherwise
                    // it keeps the dialog's default behaviour, if it exists at all.
                    if (!selection.label.isEmpty()) {
                        dialog.getButton(-3).setOnClickListener(new MultiClickListener(controller, selection, checked, view, 2));
                    }
                    return;
                }
            case 1:
                {
                    ControllerShortcutsActivity activity = (ControllerShortcutsActivity) owner;
                    AlertDialog dialog = this.dialog;
                    View button = dialog.getButton(-1);
                    HashSet set = (HashSet) extra;
                    TextView view = this.textView;
                    OverlayToggle entry = (OverlayToggle) payload;
                    button.setOnClickListener(new DialogClickListener(activity, entry, set, view, dialog, 1));
                    return;
                }
            case 2:
                {
                    UpdateNotifier notifier = (UpdateNotifier) owner;
                    AlertDialog dialog = this.dialog;
                    View button = dialog.getButton(-1);
                    TextView view = this.textView;
                    boolean[] checked = (boolean[]) extra;
                    ArrayList list = (ArrayList) payload;
                    // Both buttons share the same state; the trailing 1 or 0 tells the listener
                    // which button it is.
                    button.setOnClickListener(new MultiChoiceClickListener(notifier, dialog, view, checked, list, 1));
                    dialog.getButton(-3).setOnClickListener(new MultiChoiceClickListener(notifier, dialog, view, checked, list, 0));
                    return;
                }
            default:
                {
                    ToolsActivity activity = (ToolsActivity) owner;
                    AlertDialog dialog = this.dialog;
                    View button = dialog.getButton(-1);
                    String first = (String) payload;
                    // In this mode the text view must be an EditText, or the cast fails when the
                    // dialog shows.
                    EditText input = (EditText) this.textView;
                    String second = (String) extra;
                    button.setOnClickListener(new DialogClickListener(activity, first, second, input, dialog, 2));
                    return;
                }
        }
    }
}
