/*
 * Drives BackupActivity through StartHarness and DataJobs: a save folder is exported through a
 * CREATE_DOCUMENT result into memory, and the bytes are reopened with ArchiveUtils.openArchive to
 * check the labels and payload. Two handmade zips are refused with their CatalogException message,
 * with the working folder left empty. A picked file that is no archive ends in an error dialog.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The backup screen: a save folder exported to an archive and read back; the archive's manifest checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BackupActivityTest {

    @Test
    public void exportsASaveFolderToAnArchiveThatOpensIntact() throws Exception {
        // The folder sits under the profiles dir as profile, title, a further level and slot name;
        // the title part comes back as the archive's peer label.
        File saves = new File(EmulatorUtils.getProfilesDir(RuntimeEnvironment.getApplication()),
                "0000000000000000/4D530064/00000001/Slot1");
        Files.createDirectories(saves.toPath());
        Files.write(new File(saves, "save.bin").toPath(), "level 3".getBytes(StandardCharsets.UTF_8));

        StartHarness harness = new StartHarness();
        harness.run("BackupActivity", "", "");
        BackupActivity activity = (BackupActivity) harness.top();
        activity.contentLayout.getChildAt(2).performClick();
        // The export runs on a worker, so the wait needs busy cleared, a rebuilt list and the
        // title equal to the string of that resource id before the next click.
        DataJobs.await(() -> !activity.busy && activity.contentLayout.getChildCount() > 0
                && String.valueOf(activity.screen.titleView.getText()).equals(activity.getString(2131559967)));
        activity.contentLayout.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the first item of the dialog that follows is what leads to the document request
        // checked below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        DataJobs.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.CREATE_DOCUMENT", request.getAction());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        Uri document = Uri.parse("content://documents/export.zip");
        // Registering the stream makes the activity's write land in the byte buffer, which is then
        // saved to a temp file for openArchive.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        DataJobs.await(() -> !activity.busy);
        assertEquals(activity.getString(R.string.activity_backup_transfer_success), ShadowToast.getTextOfLatestToast());

        File archive = File.createTempFile("export", ".zip");
        Files.write(archive.toPath(), written.toByteArray());
        // The temp file's own folder serves as the extraction target, and try-with-resources
        // closes the opened archive.
        try (ArchiveFile opened = ArchiveUtils.openArchive(archive, archive.getParentFile(), null,
                new AtomicBoolean(), new BackupWorker(activity, 4))) {
            assertEquals("save", opened.owner.metadata.owner);
            assertEquals("4D530064", opened.owner.metadata.peer);
            assertEquals("level 3", new String(Files.readAllBytes(
                    new File(opened.file, "payload/data/save.bin").toPath()), StandardCharsets.UTF_8));
        }
    }

    /** A zip of one payload file whose manifest lists the given path and SHA-256. */
    private static File archive(String path, String sha256) throws Exception {
        File file = File.createTempFile("bad", ".zip");
        // The entry's size of 2 matches the two bytes written below, so only the hash or the path
        // can make the open fail.
        JSONObject manifest = new JSONObject().put("format", ArchiveUtils.ARCHIVE_FORMAT).put("version", 2)
                .put("labels", new JSONObject().put("kind", "save").put("profileId", "0000000000000000")
                        .put("titleId", "4D530064").put("name", "Slot1").put("path", "Slot1"))
                .put("entries", new JSONArray().put(new JSONObject().put("path", path).put("size", 2).put("sha256", sha256)));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Each payload entry lives under payload/data/, the same prefix the export test reads
            // save.bin from.
            zip.putNextEntry(new ZipEntry("payload/data/" + path));
            zip.write(new byte[]{1, 2});
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Fails the test if the archive opens; otherwise asserts that nothing was left extracted in
     * the fresh work folder and returns the CatalogException message.
     */
    private static String openFails(File archive) throws Exception {
        File work = Files.createTempDirectory("work").toFile();
        try {
            ArchiveUtils.openArchive(archive, work, null, new AtomicBoolean(), new BackupWorker(new BackupActivity(), 4)).close();
            fail("opened " + archive);
            return null;
        } catch (CatalogException e) {
            assertEquals("nothing is left extracted", 0, work.list().length);
            return e.message;
        }
    }

    @Test
    public void refusesArchivesWithABadChecksumOrAPathLeavingThePayload() throws Exception {
        assertEquals("hash_mismatch", openFails(archive("save.bin", "00".repeat(32))));
        // Both archives list the same hash, so the second refusal comes from the ../ path alone.
        assertEquals("unsafe_path", openFails(archive("../escape.bin", "00".repeat(32))));
        // A .. component is refused even when, as here, the path would resolve back inside.
        assertFalse(ArchiveUtils.isSafeRelativePath("a/../b"));
    }

    @Test
    public void anImportThatIsNoBackupIsRefusedWithAMessage() throws Exception {
        StartHarness harness = new StartHarness();
        harness.run("BackupActivity", "", "");
        BackupActivity activity = (BackupActivity) harness.top();
        // The second entry of the content list starts an OPEN_DOCUMENT request at once, with no
        // dialog before it.
        activity.contentLayout.getChildAt(1).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.OPEN_DOCUMENT", request.getAction());
        Uri document = Uri.parse("content://documents/notes.txt");
        shadowOf(activity.getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream("not a backup".getBytes(StandardCharsets.UTF_8)));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(document));
        // Plain text is no archive, so once the worker is done a dialog shows the settings import
        // error.
        DataJobs.await(() -> !activity.busy);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DataJobs.shown(activity).contains("Could not import the settings."));
    }
}
