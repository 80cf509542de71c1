/*
 * Receives an exported controls file and either shares it immediately or asks the user, through
 * the system document picker, where to save it. On any failure the file is deleted and the error
 * is shown through the activity.
 */
package jp.pridanex.emulator;

import android.content.Intent;

import java.io.File;

public final class ControlsExportCallback implements V1.c_2 {
    public ControlsExportCallback(boolean exportDirect, ControlsActivity controlsActivity, int presetIndex) {
        this.exportDirect = exportDirect;
        this.activity = controlsActivity;
        this.presetIndex = presetIndex;
    }

    @Override
    public final Object g(Object data) {
        final int presetIndex = this.presetIndex;
        File file = (File)data;

        // When exportDirect is true the file is shared right away as application/toml, with no
        // picker.
        if (exportDirect) {
            try {
                EmulatorUtils.shareTransferFile(activity, file, "application/toml");
            } catch (Exception x) {
                file.delete();
                activity.showError(x);
            }
        } else {
            // exportPath is recorded before the picker starts and is reset to null if starting it
            // fails.
            activity.exportPath = file.getPath();
            try {
                // The suggested name uses the slot id at presetIndex, so a slot id of A gives
                // X360-touch-A.toml; presetIndex must be a valid index into slotIds.
                activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                .addCategory(Intent.CATEGORY_OPENABLE)
                                .setType("application/toml")
                                .putExtra(Intent.EXTRA_TITLE, "X360-touch-" + ((String)TouchLayouts.slotIds.get(presetIndex)) + ".toml"),
                        23002);
            } catch (Exception x) {
                file.delete();
                activity.exportPath = null;
                activity.showError(x);
            }
        }
        return I1.o_2.a;
    }

    public final boolean exportDirect;
    public final ControlsActivity activity;
    public final int presetIndex;
}
