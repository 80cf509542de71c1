/*
 * What an opened backup or transfer archive holds (ArchiveFile.owner, its manifest): the labels
 * that describe it (a MetadataController in its archive-entry role: kind, profile id, title id,
 * name, path), the archive's entries, whether its contents were verified against the manifest,
 * whether the payload sits directly under payload/ (older archives) rather than payload/data/,
 * and the payload's size in bytes.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ArchiveListing {
    public final MetadataController metadata;
    public final List entries;
    public final boolean verified;
    public final boolean flatPayload;
    public final long size;

    public ArchiveListing(MetadataController metadata, List entries, boolean verified, boolean flatPayload, long size) {
        this.metadata = metadata;
        this.entries = entries;
        this.verified = verified;
        this.flatPayload = flatPayload;
        this.size = size;
    }
}
