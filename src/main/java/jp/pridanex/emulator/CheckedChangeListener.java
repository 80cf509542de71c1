/*
 * Routes a switch's checked change to one of two handlers picked by the constructor: mode 0 stores
 * the new state in a controller file holder and refreshes the remote controllers screen, and mode
 * 1 records a patch toggle on the tools screen unless that screen has suppressed events.
 */
package jp.pridanex.emulator;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;
    public final Object payload;

    public CheckedChangeListener(ControllerFileCallback holder, RemoteControllersActivity activity) {
        this.mode = 0;
        this.owner = holder;
        this.payload = activity;
    }

    public CheckedChangeListener(ToolsActivity activity, String[] patch) {
        this.mode = 1;
        this.owner = activity;
        this.payload = patch;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        Object payload = this.payload;
        Object owner = this.owner;
        switch (mode) {
            case 0: {
                int n = RemoteControllersActivity.requestCode;
                ControllerFileCallback holder = (ControllerFileCallback) owner;
                Boolean value = checked;
                holder.setChecked(value);
                ((RemoteControllersActivity)payload).refresh();
                return;
            }
            default: {
                ToolsActivity activity = (ToolsActivity)owner;
                String[] patch = (String[]) payload;
                if (activity.suppressed) {
                    return;
                }
                // The recorded value is patch[3], a colon and the new state, so checked true with
                // patch[3] x gives x:true; patch[0] is passed as the second argument.
                activity.applyChange("patch", patch[0], new StringBuilder(String.valueOf(patch[3])).append(":").append(checked).toString(), null);
            }
        }
    }
}
