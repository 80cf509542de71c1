/*
 * Runnable that either closes its owning activity or opens PlayerAccountActivity, picked by a mode
 * fixed at construction.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.Intent;

// モードに応じてアクティビティを終了するか、プレイヤーアカウント画面を開く Runnable。
public final class NavigationTask implements Runnable {
	public final int mode;
	public final TvAwareActivity owner; // 遷移元となるアクティビティ

	public NavigationTask(TvAwareActivity owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Only mode 0 closes the owner; any other value, negatives included, starts the account
		// screen with the owner as Context.
		switch (this.mode) {
			case 0:
				this.owner.finish();
				return;
			default: {
					Context context = this.owner;
					context.startActivity(new Intent(context, PlayerAccountActivity.class));
					return;
				}
		}
	}
}
