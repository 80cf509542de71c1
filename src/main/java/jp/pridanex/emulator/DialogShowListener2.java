/*
 * Wires a dialog's buttons once it is shown, with the stored variant deciding how. Variants 0 to 2
 * attach a FolderClickListener to the positive or neutral button. Variant 3 builds the update
 * dialog's choice list, and any other variant builds an OK/cancel pair. Owner and argument are
 * stored as Object and cast in onShow according to the variant, so a constructor call whose types
 * don't match its variant fails there with ClassCastException.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final int variant;
    public final AlertDialog dialog;
    public final Object owner;
    public final Object arg;

    /**
     * Always variant 2, which uses the activity and runnable on the neutral button.
     */
    public DialogShowListener2(AlertDialog alertDialog, Activity activity, Runnable runnable) {
        this.variant = 2;
        this.dialog = alertDialog;
        this.owner = activity;
        this.arg = runnable;
    }

    public DialogShowListener2(TvAwareActivity activity, AlertDialog alertDialog, TextView textView, int variant) {
        this.variant = variant;
        this.owner = activity;
        this.dialog = alertDialog;
        this.arg = textView;
    }

    public DialogShowListener2(DialogManager dialogManager, Object arg, AlertDialog alertDialog, int variant) {
        this.variant = variant;
        this.owner = dialogManager;
        this.arg = arg;
        this.dialog = alertDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        int variant = this.variant;
        AlertDialog alertDialog = this.dialog;
        Object arg = this.arg;
        Object owner = this.owner;
        // This work happens on show because AlertDialog.getButton returns null until then. Setting
        // a button's own click listener also replaces the default dismiss-on-click behavior.
        switch (variant) {
            case 0: {
                GameSettingsActivity gameSettingsActivity = (GameSettingsActivity) owner;
                LinkedHashMap titleResIds = GameSettingsActivity.TITLE_RES_IDS;
                // Button -1 is the positive button. FolderClickListener variant 5 receives the
                // activity, the dialog and the text view.
                alertDialog.getButton(-1).setOnClickListener(new FolderClickListener(gameSettingsActivity, alertDialog, (TextView) arg, 5));
                break;
            }
            case 1: {
                PatchesActivity patchesActivity = (PatchesActivity) owner;
                int codeNone = PatchesActivity.CODE_NONE;
                alertDialog.getButton(-1).setOnClickListener(new FolderClickListener(patchesActivity, (EditText) arg, alertDialog, 6));
                break;
            }
            case 2: {
                // Button -3 is the neutral button; listener variant 7 gets the dialog, activity
                // and runnable.
                alertDialog.getButton(-3).setOnClickListener(new FolderClickListener(alertDialog, (Activity) owner, (Runnable) arg, 7));
                break;
            }
            case 3: {
                DialogManager dialogManager = (DialogManager) owner;
                // The ids, labels and actions lists stay aligned by position, starting with two
                // fixed entries each.
                List idList = Arrays.asList(new Integer[]{2131099669, 2131099670});
                ArrayList ids = new ArrayList(idList);
                ReleaseInfo releaseInfo = (ReleaseInfo) arg;
                // The first label depends on whether the release can be installed.
                int firstLabelRes = releaseInfo.isInstallable() ? 2131560024 : 2131560047;
                String[] labels = new String[2];
                Context context = dialogManager.activity;
                labels[0] = context.getString(firstLabelRes);
                labels[1] = context.getString(R.string.action_cancel_retry);
                ArrayList labelList = new ArrayList(Arrays.asList(labels));
                // The first entry runs DialogAction 3 and the cancel entry DialogAction 0.
                ArrayList actions = new ArrayList(Arrays.asList(new Runnable[]{new DialogAction(alertDialog, 3), new DialogAction(alertDialog, 0)}));
                // Download choices are offered only when the update is optional.
                if (!releaseInfo.mandatory && !releaseInfo.currentVersionBlocked) {
                    // Each appended id gets its label and action at the same index, growing the
                    // lists from two entries to four.
                    ids.add(Integer.valueOf(R.id.update_actionDoDownload));
                    labelList.add(context.getString(R.string.install));
                    actions.add(new UpdateDismissTask(0, alertDialog, releaseInfo, dialogManager));
                    ids.add(Integer.valueOf(R.id.update_actionDownloadManually));
                    labelList.add(context.getString(R.string.download_manually));
                    actions.add(new UpdateDismissTask(1, alertDialog, releaseInfo, dialogManager));
                }
                // The Integer ids are unboxed into an int array, and every choice is marked
                // enabled.
                int size = ids.size();
                int[] idArray = new int[size];
                boolean[] enabled = new boolean[ids.size()];
                Arrays.fill(enabled, true);
                for (int index = 0; index < size; index++) {
                    idArray[index] = (Integer) ids.get(index);
                }
                String[] labelArray = (String[]) labelList.toArray(new String[0]);
                DialogUtils.bindDialogChoices(alertDialog, idArray, (Runnable[]) actions.toArray(new Runnable[0]), labelArray, enabled);
                break;
            }
            default: {
                DialogManager dialogManager = (DialogManager) owner;
                Button[] buttons = (Button[]) arg;
                // Focus goes to the first passed button as the dialog appears.
                buttons[0].requestFocus();
                Context context = dialogManager.activity;
                // Uses the same two fixed ids as variant 3's base entries, with UiTask2 holding
                // the buttons for OK and DialogAction 0 for cancel.
                DialogUtils.bindDialogChoices(alertDialog, new int[]{2131099669, 2131099670}, new Runnable[]{new UiTask2(11, buttons), new DialogAction(alertDialog, 0)}, new String[]{context.getString(R.string.ok_tv), context.getString(R.string.action_cancel_retry)}, new boolean[]{true, true});
                break;
            }
        }
    }
}
