/*
 * Runs one InitialSetupActivity setup step with a fixed argument. Step 0 hands runSetupTask a
 * SetupArgumentTask of kind 1 with a SetupActivityTask of kind 10, and every other step hands it
 * kind 0 with kind 9.
 */
package jp.pridanex.emulator;

import androidx.annotation.NonNull;

public final class SetupStepRunnable implements Runnable {
    public final int stepIndex;
    @NonNull
    public final InitialSetupActivity activity;
    public final String argument;

    public SetupStepRunnable(@NonNull final InitialSetupActivity activity, final String argument, final int stepIndex) {
        this.stepIndex = stepIndex;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (stepIndex) {
            case 0:
                activity.runTask(new LanguageTask(activity, argument, 1), new SetupStepTask(activity, 10));
                break;
            // Any index other than 0 falls into this branch, so a new step needs its own case.
            default:
                activity.runTask(new LanguageTask(activity, argument, 0), new SetupStepTask(activity, 9));
                break;
        }
    }
}
