/*
 * A title's achievement file from a local profile (<TID>.gpd, an XDBF container): the title's
 * name, its achievements (id, gamerscore, unlocked flag and time, name, descriptions and icon
 * image) and the totals the offline achievements browser shows. readEntries lists the entries of
 * any GPD (XDBF: a big-endian header, an entry table of namespace, id, offset and length, a
 * free-space table, then the data); parse reads a title's file from them (namespace 1
 * achievements, 2 images, 5 strings) and readPlayedTitles a dashboard file's title records
 * (namespace 4).
 */
package gpd;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.pridanex.emulator.ArchiveUtils;
import jp.pridanex.emulator.BufferChunk;
import jp.pridanex.emulator.IdNameEntry;

public final class GpdFile {
    /** String entry that holds the title's name. */
    public static final long TITLE_NAME_ID = 0x8000L;

    public final String titleName;
    public final List<Achievement> achievements;
    public final long earnedPoints;
    public final long totalPoints;

    public GpdFile(String titleName, List<Achievement> achievements) {
        this.titleName = titleName;
        this.achievements = Collections.unmodifiableList(achievements);
        long earned = 0;
        long total = 0;
        for (Achievement achievement : achievements) {
            total += achievement.points;
            if (achievement.unlocked) earned += achievement.points;
        }
        this.earnedPoints = earned;
        this.totalPoints = total;
    }

    public static GpdFile parse(byte[] data) throws IOException {
        ArrayList<ByteBuffer> records = new ArrayList<>();
        HashMap<Long, byte[]> images = new HashMap<>();
        String titleName = "";
        for (BufferChunk chunk : readEntries(data)) {
            ByteBuffer buffer = chunk.data;
            if (chunk.index == 1) {
                records.add(buffer);
            } else if (chunk.index == 2 && buffer.remaining() <= 1048576) {
                byte[] image = new byte[buffer.remaining()];
                buffer.duplicate().get(image);
                images.put(chunk.offset, image);
            } else if (chunk.index == 5 && chunk.offset == TITLE_NAME_ID) {
                titleName = ArchiveUtils.readGpdText(buffer, 0, 512);
            }
        }
        ArrayList<Achievement> achievements = new ArrayList<>();
        for (ByteBuffer buffer : records) {
            // A record is a 28-byte header (size, id, image id, gamerscore, flags, unlock time)
            // followed by the UTF-16 name, unlocked description and locked description.
            if (buffer.remaining() < 30 || buffer.getInt(0) != 28) throw new IOException("Invalid achievement entry");
            long id = Integer.toUnsignedLong(buffer.getInt(4));
            long imageId = Integer.toUnsignedLong(buffer.getInt(8));
            long points = Integer.toUnsignedLong(buffer.getInt(12));
            int flags = buffer.getInt(16);
            boolean unlocked = (flags & 0x30000) != 0;
            Long time = ArchiveUtils.convertFileTime(buffer.getLong(20));
            String name = ArchiveUtils.readGpdText(buffer, 28, 512);
            int offset = 28 + (name.length() + 1) * 2;
            String unlockedText = optionalText(buffer, offset);
            offset += (unlockedText.length() + 1) * 2;
            String lockedText = optionalText(buffer, offset);
            achievements.add(new Achievement(id, points, unlocked, unlocked && time != null ? time : 0L, name,
                    unlocked || lockedText.isEmpty() ? unlockedText : lockedText, images.get(imageId)));
        }
        achievements.sort((left, right) -> Long.compare(left.id, right.id));
        return new GpdFile(titleName, achievements);
    }

    private static String optionalText(ByteBuffer buffer, int offset) {
        try {
            return offset < buffer.limit() ? ArchiveUtils.readGpdText(buffer, offset, 4096) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** The entries of a GPD file: index is the namespace, offset the entry id, data its bytes. */
    public static ArrayList<BufferChunk> readEntries(byte[] data) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(data);
        if (data.length < 24 || file.getInt(0) != 0x58444246) throw new IOException("Not a GPD file");
        long tableLength = Integer.toUnsignedLong(file.getInt(8));
        long count = Integer.toUnsignedLong(file.getInt(12));
        long freeLength = Integer.toUnsignedLong(file.getInt(16));
        long dataStart = 24 + tableLength * 18 + freeLength * 8;
        if (count > tableLength || tableLength > 100000 || freeLength > 100000 || dataStart > data.length) {
            throw new IOException("Invalid GPD header");
        }
        ArrayList<BufferChunk> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int at = 24 + i * 18;
            int namespace = file.getShort(at) & 0xFFFF;
            long id = file.getLong(at + 2);
            long offset = Integer.toUnsignedLong(file.getInt(at + 10));
            long length = Integer.toUnsignedLong(file.getInt(at + 14));
            if (dataStart + offset + length > data.length) throw new IOException("Invalid GPD entry");
            ByteBuffer slice = ByteBuffer.wrap(data, (int) (dataStart + offset), (int) length).slice();
            entries.add(new BufferChunk(namespace, id, slice));
        }
        return entries;
    }

    /**
     * The titles a profile has played, from its dashboard GPD (FFFE07D1.gpd): title id, name and
     * last played time (epoch ms, 0 unknown). Sync records and the dashboard itself are skipped.
     */
    public static ArrayList<IdNameEntry> readPlayedTitles(byte[] dashboard) throws IOException {
        ArrayList<IdNameEntry> titles = new ArrayList<>();
        for (BufferChunk chunk : readEntries(dashboard)) {
            if (chunk.index != 4 || chunk.offset <= 0 || chunk.offset >= 0xFFFFFFFFL || chunk.offset == 0xFFFE07D1L) continue;
            ByteBuffer record = chunk.data;
            // title id, achievement and gamerscore counts, avatar award counts, flags, then the
            // last-played FILETIME at 32 and the UTF-16 name at 40.
            if (record.remaining() < 42) continue;
            Long played = ArchiveUtils.convertFileTime(record.getLong(32));
            titles.add(new IdNameEntry(played == null ? 0L : played, record.getInt(0), optionalText(record, 40)));
        }
        return titles;
    }

    /** One achievement of the title. */
    public static final class Achievement {
        public final long id;
        public final long points;
        public final boolean unlocked;
        /** Unlock time in epoch milliseconds, 0 when locked or unknown. */
        public final long timestamp;
        public final String name;
        /** The unlocked description once earned, the locked one before. */
        public final String description;
        public final byte[] icon;

        public Achievement(long id, long points, boolean unlocked, long timestamp, String name,
                           String description, byte[] icon) {
            this.id = id;
            this.points = points;
            this.unlocked = unlocked;
            this.timestamp = timestamp;
            this.name = name;
            this.description = description;
            this.icon = icon;
        }
    }
}
