/*
 * Immutable record of one content item: index, count, label, display texts, source, timestamp and
 * flags. A second constructor copies an existing entry and adds copy header and body texts,
 * marking the result with isCopy.
 */
package jp.pridanex.emulator;

public final class ContentEntry {
    public final String body;
    public final int count;
    public final String extra;
    public final String footer;
    public final String header;
    public final boolean isCopy;
    public final boolean isLink;
    public final String label;
    public final String copyHeader;
    public final String copyBody;
    public final int idx;
    public final boolean pinned;
    public final String source;
    public final long timestamp;
    /** Bytes of the item's regular files. */
    public final long size;

    public ContentEntry(int idx, int count, String label, String type, boolean pinned, long size, long timestamp, String header, String body, String source, String footer, String extra) {
        this.idx = idx;
        this.count = count;
        this.label = label;
        this.pinned = pinned;
        this.timestamp = timestamp;
        this.size = size;
        // isLink is true only when the type is exactly "link" (case-sensitive); a null type
        // throws.
        this.isLink = type.equals("link");
        this.header = header;
        this.body = body;
        this.source = source;
        this.footer = footer;
        this.extra = extra;
        ContentDeleter.sha256Hex(header + "\n" + body);
        // Entries built this way always have isCopy false and empty copy texts.
        this.isCopy = false;
        this.copyHeader = "";
        this.copyBody = "";
    }

    /**
     * Every field of the given entry is carried over unchanged, so only isCopy and the two copy
     * texts differ; a null entry throws.
     */
    public ContentEntry(ContentEntry contentEntry, String copyHeader, String copyBody) {
        this.idx = contentEntry.idx;
        this.count = contentEntry.count;
        this.label = contentEntry.label;
        this.source = contentEntry.source;
        this.timestamp = contentEntry.timestamp;
        this.size = contentEntry.size;
        this.isLink = contentEntry.isLink;
        this.pinned = contentEntry.pinned;
        this.header = contentEntry.header;
        this.body = contentEntry.body;
        this.footer = contentEntry.footer;
        this.extra = contentEntry.extra;
        this.isCopy = true;
        this.copyHeader = copyHeader;
        this.copyBody = copyBody;
    }
}
