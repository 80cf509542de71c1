package jp.pridanex.emulator;

import android.view.View;

/**
 * Handles two sidebar buttons of the settings navigator, chosen by kind. Kind 0 asks for
 * confirmation, and any other kind opens the "all" item.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsNavigator owner;

    public ButtonClickListener(SettingsNavigator owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                SettingsNavigator owner = this.owner;
                // The dialog opens only for global settings when the navigator is ready, not busy
                // and active; in every other case the click does nothing.
                if (owner.globalSettings && owner.ready && !owner.busy && owner.isActive()) {
                    new DialogBuilder(owner.activity).setTitle(2131559506).setMessage(2131559504).setPositiveButton(2131559502, new ConfirmDialogClickListener(owner, 0)).setNegativeButton(android.R.string.cancel, null).show();
                    return;
                } else {
                    return;
                }
            }
            default: {
                SettingsNavigator owner = this.owner;
                owner.openItem(SettingsNavigator.findItem("all"));
            }
        }
    }
}
