/*
 * A pick in the launcher's content-hash chooser (ChoiceOrBackupTask mode 0): the chosen entry of
 * options is applied as the game's launch selection through MetadataController.applyMetadata,
 * for the game found by uuid, path and its current description; format is the game's format.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final MetadataController owner;
    public final String uuid;
    public final String path;
    public final String format;
    public final String description;
    public final String[] options;

    public ChoiceClickListener(MetadataController owner, String uuid, String path, String format,
                               String description, String[] options) {
        this.owner = owner;
        this.uuid = uuid;
        this.path = path;
        this.format = format;
        this.description = description;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.applyMetadata(uuid, path, format, description, options[which]);
    }
}
