/*
 * Routes a click on a PlayerAccountActivity button back into that activity, keeping an index
 * chosen when the listener is made.
 */
package jp.pridanex.emulator;

import android.view.View;

// PlayerAccountActivity のボタン用クリックリスナー。どちらの種別でも同じ処理を呼ぶ。
public final class ActivityClickListener implements View.OnClickListener {
	public final int index;
	public final PlayerAccountActivity activity;

	public ActivityClickListener(PlayerAccountActivity activity, int index) {
		this.index = index;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		PlayerAccountActivity activity = this.activity;
		// The index picks a branch, but both branches call showLoginDialog, so every index
		// gives the same result.
		switch (this.index) {
			case 0: {
					activity.showLoginDialog();
					return;
				}
			default: {
					activity.showLoginDialog();
					return;
				}
		}
	}
}
