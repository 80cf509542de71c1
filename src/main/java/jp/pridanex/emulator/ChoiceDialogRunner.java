/*
 * Builds an ActionRunnable2 for the source and passes it, along with the dialog, label and flag
 * array, to one of the owner's dialog steps. Each kind uses a different mode and different string
 * ids. The same array object is passed through, so whatever the owner writes into it is visible to
 * any other holder of that array.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.widget.TextView;

/** Runs one of three dialog steps on an {@link UpdateNotifier}, selected by {@code kind}. */
public final class ChoiceDialogRunner implements Runnable {

    public final int kind;

    public final UpdateNotifier owner;

    public final AlertDialog dialog;

    public final TextView label;

    public final boolean[] flags;

    public final RecommendedSettings2 source;

    public ChoiceDialogRunner(UpdateNotifier owner,
            AlertDialog dialog,
            TextView label,
            boolean[] flags,
            RecommendedSettings2 source,
            int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
        this.label = label;
        this.flags = flags;
        this.source = source;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kind 0 pairs ActionRunnable2 mode 2 with dismissAndRun; kind 1 uses mode 0 and any other
            // kind uses mode 1, both through showConfirm.
            case 0 -> {
                final UpdateNotifier thiz = owner;
                final ActionRunnable2 action = new ActionRunnable2(thiz, source, 2);
                final TextView feedback = label;
                final boolean[] pasteButton = flags;
                thiz.dismissAndRun(dialog, feedback, pasteButton, action, 2131559307);
            }
            case 1 -> {
                final UpdateNotifier thiz = owner;
                final ActionRunnable2 action = new ActionRunnable2(thiz, source, 0);
                final TextView feedback = label;
                final boolean[] pasteButton = flags;
                thiz.showConfirm(dialog, feedback, pasteButton, 2131559350, 2131559349, action, 2131559351);
            }
            default -> {
                final UpdateNotifier thiz = owner;
                final ActionRunnable2 action = new ActionRunnable2(thiz, source, 1);
                final TextView feedback = label;
                final boolean[] pasteButton = flags;
                thiz.showConfirm(dialog, feedback, pasteButton, 2131559348, 2131559347, action, 2131559307);
            }
        }
    }
}
