/*
 * A title's achievement file from a local profile (<TID>.gpd, an XDBF container): the title's
 * name, its achievements (id, gamerscore, unlocked flag and time, name, descriptions and icon
 * image) and the totals the offline achievements browser shows. parse reads the container's
 * entries through ArchiveUtils.parseGpd (namespace 1 achievements, 2 images, 5 strings).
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
        for (BufferChunk chunk : (List<BufferChunk>) ArchiveUtils.parseGpd(data)) {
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
            String unlockedText = offset < buffer.limit() ? ArchiveUtils.readGpdText(buffer, offset, 4096) : "";
            offset += (unlockedText.length() + 1) * 2;
            String lockedText = offset < buffer.limit() ? ArchiveUtils.readGpdText(buffer, offset, 4096) : "";
            achievements.add(new Achievement(id, points, unlocked, unlocked && time != null ? time : 0L, name,
                    unlocked || lockedText.isEmpty() ? unlockedText : lockedText, images.get(imageId)));
        }
        achievements.sort((left, right) -> Long.compare(left.id, right.id));
        return new GpdFile(titleName, achievements);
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
