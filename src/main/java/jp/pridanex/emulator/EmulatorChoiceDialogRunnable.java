/*
 * Shows the security-check dialog as a single-choice list built from choices 2, 3 and 4, with the
 * current selection checked. A generation stamp taken when the runnable was created makes stale
 * runs do nothing. Both the abandon path and the dialog's dismissal end in applyPendingMemoryDump,
 * so the pending dump is applied whichever way the prompt ends.
 */
package jp.pridanex.emulator;

import util.StringUtils;

public final class EmulatorChoiceDialogRunnable implements Runnable {
    public final int generation, selectedChoice, flags;
    public final long timestamp;
    public final EmulatorActivity activity;

    public EmulatorChoiceDialogRunnable(int generation, int selectedChoice, int flags,
            long timestamp, EmulatorActivity activity) {
        this.activity = activity;
        this.generation = generation;
        this.selectedChoice = selectedChoice;
        this.timestamp = timestamp;
        this.flags = flags;
    }

    @Override
    public void run() {
        EmulatorActivity activity = this.activity;
        int generation = this.generation;
        int selectedChoice = this.selectedChoice;
        long timestamp = this.timestamp;
        int flags = this.flags;
        // A changed generation means the activity's emulator callbacks were replaced after
        // posting, so this run is dropped.
        if (generation != activity.emulatorCallbackGeneration) return;
        // If the activity is finishing, destroyed, not resumed or stopped, as this check reads, the
        // prompt is abandoned. Both pending flags are cleared and the memory dump is applied at
        // once.
        if (activity.isFinishing() || activity.isDestroyed()
                || !activity.resumed || activity.stopped) {
            activity.choicePromptPending = false;
            activity.postDialogEncrypted = false;
            activity.applyPendingMemoryDump();
            return;
        }
        int[] choices = new int[] {2, 3, 4};
        String[] labels = new String[choices.length];
        int checked = -1;
        for (int i = 0; i < choices.length; i++) {
            labels[i] = activity.getString(StringUtils.labelResource(choices[i]));
            // checked stays -1 when selectedChoice is not one of the choices, so no item is
            // preselected.
            if (choices[i] == selectedChoice) checked = i;
        }
        activity.choiceDialog = new DialogBuilder(activity)
                .setTitle(R.string.emulator_security_check_title).setMessage(R.string.emulator_security_check_message)
                .setSingleChoiceItems(labels, checked, new DialogClickHandler4(activity,
                        timestamp, flags, choices))
                .create();
        activity.choiceDialog.setOnDismissListener(dialog ->
                activity.applyPendingMemoryDump());
        // The pending flag is cleared before show.
        activity.choicePromptPending = false;
        activity.choiceDialog.show();
    }
}
