/*
 * Runs the same action whichever index is set; index only decides which static constant is read
 * into a local first.
 */
package jp.pridanex.emulator;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int index;
    public final V1.a_2 action;

    public ActionClickListener(final V1.a_2 action, final int index) {
        this.index = index;
        this.action = action;
    }

    @Override
    public final void onClick(final View view) {
        switch (index) {
            case 0 -> {
                int i = ControlsActivity.DEFAULT_SLOT;
                action.a();
            }
            default -> {
                int i = RemoteControllersActivity.REQUEST_CODE;
                action.a();
            }
        }
    }
}
