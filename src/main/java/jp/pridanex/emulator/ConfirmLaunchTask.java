/*
 * Re-checks a game entry after a deferred launch check, then either asks the user to confirm or
 * launches directly. run first clears launchCheckPending, so the flag is reset even when the task
 * stops early. It stops silently if the activity is gone, and shows file_unavailable if the entry
 * left the list or its path or launch module changed from the values captured at construction.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;

public final class ConfirmLaunchTask implements Runnable {
	public final LauncherActivity activity;
	public final GameEntry entry;
	public final String expectedPath;
	public final String expectedLaunchModule;
	public final boolean launchNow;
    public final int resumeIndex;
	public ConfirmLaunchTask(LauncherActivity activity, GameEntry entry, String expectedPath, String expectedLaunchModule, boolean launchNow, int resumeIndex) {
		this.activity = activity;
		this.entry = entry;
		this.expectedPath = expectedPath;
		this.expectedLaunchModule = expectedLaunchModule;
		this.launchNow = launchNow;
        this.resumeIndex = resumeIndex;
	}
	@Override
	public final void run() {
		LauncherActivity launcherActivity = this.activity;
		launcherActivity.launchCheckPending = false;
		if (launcherActivity.isFinishing() || launcherActivity.isDestroyed()) {
			return;
		}
		GameEntry gameEntry = this.entry;
		if (!((ArrayList)launcherActivity.games.items).contains(gameEntry) || !gameEntry.path.equals(this.expectedPath) || !gameEntry.launchModule.equals(this.expectedLaunchModule)) {
			launcherActivity.showErrorMessage(launcherActivity.getString(R.string.file_unavailable));
			return;
		}
		// Without launchNow, a legal-use confirmation showing the entry's path is displayed;
		// LaunchChoiceListener handles its positive button, and cancel does nothing.
		if (!this.launchNow) {
			new DialogBuilder(launcherActivity).setMessage(launcherActivity.getString(R.string.confirm_legal_use) + "\n\n" + gameEntry.path).setPositiveButton(R.string.launch_game, new LaunchChoiceListener(launcherActivity, gameEntry, 1)).setNegativeButton(android.R.string.cancel, null).show();
			return;
		}
        // resumeIndex is written into the entry's titleId before the launch intent is built from
        // that entry.
        gameEntry.titleId = this.resumeIndex;
		launcherActivity.startActivity(EmulatorUtils2.buildGameLaunchIntent(launcherActivity, gameEntry));
	}
}
