/*
 * Plain mutable record of one source's label, path, name, size, version and hash.
 */
package jp.pridanex.emulator;

public final class SourceRecord {
    public String label;
    public String path;
    public String name;
    public long size;
    public String version;
    public String hash;
}
