/*
 * Where one entry of an archive or package tree lies: its byte offset and its size, both in
 * bytes. TimedEntry copies them next to the entry's raw data.
 */
package jp.pridanex.emulator;

public final class TreeEntry {
    public final long offset;
    public final long size;

    public TreeEntry(long offset, long size) {
        this.offset = offset;
        this.size = size;
    }
}
