/*
 * A dialog button listener whose action depends on kind. Kind 0 clears the busy flag on profiles,
 * and kinds 1 and 3 or higher refresh them. Kind 2 hands a DispatchRunnable3 to profiles.post
 * rather than doing the work inside the click. The dialog and the button pressed are ignored.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ProfileClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AndroidProfiles profiles;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                profiles.createProfile(false);
                break;

            case 1:
                profiles.refresh();
                break;

            case 2:
                AndroidProfiles profs2 = profiles;
                profs2.getClass();
                profs2.post(new DispatchRunnable3(1, profs2));
                break;

            default:
                profiles.refresh();
                break;
        }
    }

    public ProfileClickListener(AndroidProfiles profiles, int kind) {
        this.kind = kind;
        this.profiles = profiles;
    }
}
