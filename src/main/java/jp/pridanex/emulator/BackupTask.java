/*
 * Writes a zip backup of a directory into a new cache file and returns that file, deleting it when
 * any step fails. Before writing, it recovers a pending settings transaction. For a profile backup
 * it also requires the profile to have an account name. The archive is written with metadata
 * naming the type, profile and game, then synced to disk. Checked exceptions leave execute
 * unchanged through sneakyThrow.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public final class BackupTask implements ProgressCallback {
    public final BackupActivity activity;
    public final String backupType;
    public final File sourceDir;
    public final String profileId;
    public final String gameTitle;
    public final String gameId;
    public final String gameVersion;

    public BackupTask(BackupActivity activity, String backupType, File sourceDir,
                      String profileId, String gameTitle, String gameId, String gameVersion) {
        this.activity = activity;
        this.backupType = backupType;
        this.sourceDir = sourceDir;
        this.profileId = profileId;
        this.gameTitle = gameTitle;
        this.gameId = gameId;
        this.gameVersion = gameVersion;
    }

    @Override
    public final Object call() {
        try {
            File backupFile = EmulatorUtils.createTransferFile(activity, "x360-".concat(backupType), "x360backup.zip");
            try {
                // Both resources close in reverse order, output stream first, before the file is
                // returned or deleted.
                try (var inputRoot = new ResourceLock(activity.appContext.getFilesDir());
                     var output = new FileOutputStream(backupFile)) {
                    SettingsTransfer.recoverTransaction(activity.getBackupDirectory());
                    // The match is exact and case-sensitive; any other type skips the account-name
                    // check.
                    boolean isProfile = backupType.equals("profile");
                    if (isProfile && BackupProfiles.readAccountName(sourceDir, profileId) == null) {
                        throw new UiIoException(2131559940);
                    }
                    ArchiveUtils.writeArchive(sourceDir, output,
                            new MetadataController(backupType, profileId,
                                    gameTitle, gameId, gameVersion, false),
                            NoOpListener.INSTANCE,
                            activity.disposed,
                            new BackupWorker(activity, 8));
                    // Forces the written bytes to storage before close, so a returned file is
                    // complete on disk.
                    output.getFD().sync();
                }
                return backupFile;
            } catch (Exception e) {
                // A failed backup must not leave a partial archive behind.
                Files.deleteIfExists(backupFile.toPath());
                // Cleanup is done first, and then the original exception propagates.
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions unchanged through a method that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no cast check runs and the throwable propagates as
        // is; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
