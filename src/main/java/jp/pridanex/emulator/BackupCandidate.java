/*
 * One exportable save found under the profiles directory at <profile>/<title>/00000001/<entry>:
 * the entry itself, the title id folder name and the profile (XUID) folder name, both upper-case.
 */
package jp.pridanex.emulator;

import java.io.File;

public final class BackupCandidate {
    public final File file;
    public final String label;
    public final String titleId;

    public BackupCandidate(File file, String label, String titleId) {
        this.file = file;
        this.label = label;
        this.titleId = titleId;
    }
}
