/*
 * What an opened backup or transfer archive holds (ArchiveFile.owner): the manifest entry that
 * describes it (a MetadataController in its archive-entry role: kind, profile id, title id, name,
 * path), the archive's entries, and whether its contents were verified against the manifest.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ArchiveListing {
    public final MetadataController metadata;
    public final List entries;
    public final boolean verified;

    public ArchiveListing(MetadataController metadata, List entries, boolean verified) {
        this.metadata = metadata;
        this.entries = entries;
        this.verified = verified;
    }
}
