/*
 * One installed patch file of a title as the native snapshot reports it: the file name, its TOML
 * text, the snapshot's true/false flag for the file, and the patches described in it.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class PatchGroup {
    public final String fileName;
    public final String source;
    public final boolean flag;
    public final List patches;

    public PatchGroup(String fileName, String source, boolean flag, List patches) {
        this.fileName = fileName;
        this.source = source;
        this.flag = flag;
        this.patches = patches;
    }
}
