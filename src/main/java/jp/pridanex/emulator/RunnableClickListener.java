/*
 * Click listener that runs its stored Runnable once on every click. The kind only picks a switch
 * branch, and every branch, including the default, simply runs the action, so any kind value
 * behaves the same.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable action;
    public final int kind;

    public RunnableClickListener(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        Runnable action = this.action;
        switch (this.kind) {
            case 0:
                int flag = CompatibilityActivity.UNSET;
                action.run();
                return;
            case 1:
                action.run();
                return;
            case 2:
                action.run();
                return;
            case 3:
                action.run();
                return;
            default:
                action.run();
                return;
        }
    }
}
