/*
 * Builds GPD (XDBF) containers in memory with the gpd, text and achievement helpers, then checks
 * what GpdFile.parse extracts and that it refuses damaged input. It also opens the offline
 * achievements screen with no local profiles. A built file is a 24-byte header of six ints, then
 * an 18-byte index entry per record, then the record bytes packed together.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import gpd.GpdFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The offline achievements browser and the profile files (GPD) it reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class OfflineAchievementsActivityTest {

    @Test
    public void withoutLocalProfilesNothingIsRecorded() throws Exception {
        StartHarness harness = new StartHarness();
        harness.run("OfflineAchievementsActivity", "", "");
        // With no profile files, the screen shows its empty-state message.
        DataJobs.awaitText(harness.top(), "No achievements recorded.");
    }

    /** A GPD (XDBF) file holding the given entries: {namespace, id, bytes}. */
    private static byte[] gpd(Object[]... entries) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // ByteBuffer is big-endian by default, so every header field is written big-endian.
        ByteBuffer head = ByteBuffer.allocate(24 + entries.length * 18);
        // The magic and version come first, then the entry count written twice, then two zero
        // ints.
        head.putInt(0x58444246).putInt(0x10000).putInt(entries.length).putInt(entries.length).putInt(0).putInt(0);
        for (Object[] entry : entries) {
            byte[] bytes = (byte[]) entry[2];
            // Each index entry is a 2-byte namespace, an 8-byte id, and a 4-byte offset and
            // length. The offset is the data size before this record is added, so it counts from
            // the start of the data section: the second record of two 60-byte records gets offset
            // 60.
            head.putShort(((Integer) entry[0]).shortValue()).putLong((Long) entry[1]).putInt(data.size()).putInt(bytes.length);
            data.writeBytes(bytes);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(head.array());
        file.writeBytes(data.toByteArray());
        return file.toByteArray();
    }

    private static byte[] text(String s) {
        // UTF-16BE with a terminating NUL, so "Do it" becomes 12 bytes.
        return (s + "\0").getBytes(StandardCharsets.UTF_16BE);
    }

    private static Object[] achievement(long id, int points, boolean unlocked, String name) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // The 28-byte fixed part: its own size 28, the id, a zero, the points, a flag word that is
        // 0x20000 only when unlocked, and an 8-byte zero.
        record.writeBytes(ByteBuffer.allocate(28).putInt(28).putInt((int) id).putInt(0).putInt(points)
                .putInt(unlocked ? 0x20000 : 0).putLong(0).array());
        // Three NUL-terminated strings follow the fixed part; the parser reads the third as the
        // description.
        record.writeBytes(text(name));
        record.writeBytes(text("Done it"));
        record.writeBytes(text("Do it"));
        // Namespace 1 marks the record as an achievement.
        return new Object[]{1, id, record.toByteArray()};
    }

    @Test
    public void aTitleFileGivesItsAchievementsAndTotals() throws Exception {
        // "Second" is written first, yet the parsed list starts with "First" (id 1), so the
        // parser's order does not follow the file order.
        GpdFile title = GpdFile.parse(gpd(achievement(2, 20, false, "Second"), achievement(1, 10, true, "First"),
                new Object[]{5, GpdFile.TITLE_NAME_ID, text("Sample Racer")}));
        assertEquals("Sample Racer", title.titleName);
        assertEquals("First", title.achievements.get(0).name);
        assertEquals("Do it", title.achievements.get(1).description);
        // Only the unlocked 10 are earned, while the total is 10 + 20 = 30.
        assertEquals(10, title.earnedPoints);
        assertEquals(30, title.totalPoints);
    }

    @Test
    public void damagedFilesAreRefused() throws Exception {
        byte[] notGpd = "plain text, no container".getBytes(StandardCharsets.UTF_8);
        // An achievement record of only 4 bytes, too short for the 28-byte fixed part.
        byte[] shortRecord = gpd(new Object[]{1, 1L, new byte[]{0, 0, 0, 28}});
        for (byte[] data : new byte[][]{notGpd, shortRecord}) {
            try {
                GpdFile.parse(data);
                fail();
            } catch (IOException expected) {
                // Either refusal must be an IOException whose message starts with "Not a GPD" or
                // "Invalid".
                assertTrue(expected.getMessage().startsWith("Not a GPD") || expected.getMessage().startsWith("Invalid"));
            }
        }
    }
}
