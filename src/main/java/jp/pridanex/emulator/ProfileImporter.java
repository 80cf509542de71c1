/*
 * Does one of two jobs, set by the constructor used. As a parser, it writes a favorites list into
 * the menu settings JSON for a slot after checking the stored profile name. As a callable, it
 * copies a picked file to a temporary transfer file, then imports it as a plain settings file or
 * opens it as an archive and works out the target backup directory and its fingerprint. The
 * temporary file is deleted on every path, and an opened archive is closed if a later step fails.
 */
package jp.pridanex.emulator;

import android.net.Uri;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileImporter implements ProgressCallback, AtomicFileParser {

    /**
     * In parse, 0 selects the global list and any other value a per-game key; in call, 0 skips the
     * archive's title check.
     */
    public final int slot;
    /**
     * Holds the profile name for parse or the BackupActivity for call; data likewise holds the
     * favorites list or the source Uri.
     */
    public final Object target;
    public final Object data;

    public ProfileImporter(int slot, String profileName, ArrayList favorites) {
        this.slot = slot;
        this.target = profileName;
        this.data = favorites;
    }

    public ProfileImporter(BackupActivity activity, Uri uri, int slot) {
        this.target = activity;
        this.data = uri;
        this.slot = slot;
    }

    public @Override Object parse(AtomicFile file) throws IOException, JSONException {
        JSONObject jSONObject = SettingsStorage.readMenuDocument(file);
        int i = slot;
        String currentName = SettingsTransfer.profileName(i, jSONObject);
        // Writes only while the document's profile name for this slot still equals the expected
        // one; otherwise it throws profile_wrong_profile and writes nothing.
        if (currentName.equals((String) target)) {
            ArrayList favorites = (ArrayList) data;
            if (i == 0) {
                jSONObject.put("global", SettingsTransfer.toJsonArray(favorites));
            } else {
                JSONObject games = jSONObject.getJSONObject("games");
                // An existing game key can always be replaced, but a new key is added only while
                // fewer than 4096 games are stored.
                if (games.has(SettingsTransfer.gameKey(i)) || games.length() < 4096) {
                    games.put(SettingsTransfer.gameKey(i), SettingsTransfer.toJsonArray(favorites));
                } else {
                    throw new JSONException("Too many favorite profiles");
                }
            }

            SettingsStorage.writeJson(file, jSONObject);
            return null;
        } else {
            throw new UiIoException(R.string.profile_wrong_profile);
        }
    }

    public @Override Object call() {
        try {
            Uri uri = (Uri) data;
            BackupActivity activity = (BackupActivity) target;
            File incomingFile = EmulatorUtils.createTransferFile(activity, "incoming", "tmp");
            LoadResult result;
            try {
                NoOpListener instance;
                try (InputStream openInputStream = activity.getContentResolver().openInputStream(uri);
                     FileOutputStream fileOutputStream = new FileOutputStream(incomingFile)) {
                    instance = NoOpListener.INSTANCE;
                    EmulatorUtils.copyStream(openInputStream, fileOutputStream, activity.disposed);
                    // The descriptor is synced before the file is reopened and read back.
                    fileOutputStream.getFD().sync();
                }
                boolean isZip;
                try (FileInputStream fileInputStream = new FileInputStream(incomingFile)) {
                    // ZIP archives start with the bytes "PK"
                    isZip = fileInputStream.read() == 80 && fileInputStream.read() == 75;
                }
                int importSlot = slot;
                // A file shorter than two bytes reads -1 and so is imported as a plain settings
                // file.
                if (!isZip) {
                    result = new LoadResult(SettingsTransfer.importPlainFile(activity.appContext, incomingFile, importSlot));
                } else {
                    ArchiveFile archive = ArchiveUtils.openArchive(
                            incomingFile,
                            EmulatorUtils.getTransfersDir(activity),
                            instance,
                            activity.disposed,
                            new BackupWorker(activity, 4)
                    );
                    try {
                        try (ResourceLock cacheRoot = new ResourceLock(activity.appContext.getFilesDir())) {
                            File backupDir = activity.getBackupDirectory();
                            SettingsTransfer.recoverTransaction(backupDir);
                            MetadataController labels = archive.owner.metadata;
                            String titleId = (String) labels.peer;
                            String kind = (String) labels.owner;
                            // For a non-zero slot, an archive that is not a profile transfer must
                            // carry that slot's title id.
                            if (importSlot != 0 && !kind.equals("profile")
                                    && !titleId.equals(BackupActivity.toText(importSlot))) {
                                throw new UiIoException(R.string.profile_transfer_slot_mismatch, new Object[0]);
                            }
                            boolean isProfileTransfer = kind.equals("profile");
                            String profileId = (String) labels.support;
                            File targetDir;
                            if (isProfileTransfer) {
                                // Flat archives keep the profile under payload, others under
                                // payload/data; it must be readable there before the target is set
                                // to backupDir/profileId.
                                String payloadPath = archive.owner.flatPayload ? "payload" : "payload/data";
                                if (BackupProfiles.readAccountName(new File(archive.file, payloadPath), profileId) == null) {
                                    throw new UiIoException(R.string.profile_invalid_profile_transfer, new Object[0]);
                                }
                                targetDir = new File(backupDir, profileId);
                            } else {
                                if (!profileId.equals("0000000000000000")
                                        && BackupProfiles.readAccountName(new File(backupDir, profileId), profileId) == null) {
                                    throw new UiIoException(R.string.profile_invalid_archive, new Object[0]);
                                }
                                // title-saves go to profileId/titleId under the backup directory;
                                // other kinds use resolveContentDir with the content name.
                                if (kind.equals("title-saves")) {
                                    String savesPath = profileId + "/" + titleId;
                                    targetDir = new File(backupDir, savesPath);
                                } else {
                                    targetDir = BackupProfiles.resolveSaveFile(backupDir, profileId, titleId, (String) labels.current);
                                }
                            }
                            String digest = SettingsTransfer.fingerprint(targetDir, activity.disposed);
                            result = new LoadResult(archive, targetDir, digest);
                        }
                    } catch (Exception e) {
                        archive.close();
                        throw e;
                    }
                }
            } catch (Throwable e) {
                // The temporary copy is deleted on failure and, below, on success.
                Files.deleteIfExists(incomingFile.toPath());
                throw e;
            }
            Files.deleteIfExists(incomingFile.toPath());
            return result;
        } catch (Throwable e) {
            // Checked exceptions leave call() unwrapped through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
