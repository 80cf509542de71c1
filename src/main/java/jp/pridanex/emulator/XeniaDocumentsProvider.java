/*
 * Shows the app's files folder (the emulator's root: config, content, plugins, logs) in the
 * system Files app as one storage root. Document ids are "root" for the files folder itself and
 * otherwise the path relative to it, such as "logs" or "plugins/a.dll". Files can be read,
 * written, created and deleted; ids that leave the files folder are refused. openFolder opens
 * such a folder in the Files app.
 */
package jp.pridanex.emulator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the Storage Access Framework from the app's files folder, with each document id mapped to
 * a real file. Every incoming id goes through fileOf, which resolves it against the canonical
 * files folder, and idOf maps a file back to its id. The query methods build their rows with
 * addRow, which decides per file which actions the Files app may offer. Create, rename and delete
 * work directly on java.io.File and report every failure as a FileNotFoundException, the only
 * checked exception these callbacks declare.
 */
public final class XeniaDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "jp.pridanex.emulator.documents";
    public static final String ROOT_ID = "root";

    /**
     * Used when the caller passes no projection; queryDocument and queryChildDocuments fall back
     * to DOCUMENT_COLUMNS in the same way.
     */
    private static final String[] ROOT_COLUMNS = {Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON,
            Root.COLUMN_TITLE, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES};
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    /** Opens a folder of the files dir ("root", "logs", "plugins", or a relative path) in the Files app. */
    public static void openFolder(Context context, String documentId) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(DocumentsContract.buildDocumentUri(AUTHORITY, documentId), Document.MIME_TYPE_DIR)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // The folder is made first, so a logs folder that no session wrote yet still opens.
            File dir = ROOT_ID.equals(documentId) ? context.getFilesDir() : new File(context.getFilesDir(), documentId);
            dir.mkdirs();
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, R.string.file_open_in_files_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private File base() throws FileNotFoundException {
        try {
            // Canonical, so that fileOf and idOf compare paths with symlinks and "." or ".."
            // already resolved on both sides.
            return getContext().getFilesDir().getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /** The file of a document id; ids that resolve outside the files dir are refused. */
    private File fileOf(String documentId) throws FileNotFoundException {
        File base = base();
        if (ROOT_ID.equals(documentId)) {
            return base;
        }
        try {
            // Canonicalizing first turns an id like "../shared_prefs/x.xml" into a path beside the
            // files folder, which the check below then rejects.
            File file = new File(base, documentId).getCanonicalFile();
            // Path.startsWith compares whole name elements. A sibling folder named "files2"
            // therefore does not count as inside "files".
            if (!file.toPath().startsWith(base.toPath())) {
                throw new FileNotFoundException("Outside the app files: " + documentId);
            }
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private String idOf(File file) throws FileNotFoundException {
        File base = base();
        // For base/logs/session.txt, relativize gives "logs/session.txt", which is the id that
        // fileOf resolves back to the same file.
        return file.equals(base) ? ROOT_ID : base.toPath().relativize(file.toPath()).toString();
    }

    private static String mimeOf(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // "Save.BIN" is looked up as "bin". A name with no dot, or an extension the map does not
        // know, is sent as application/octet-stream.
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }

    private void addRow(MatrixCursor cursor, File file) throws FileNotFoundException {
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
        // Folders can take new children, and plain files can be written.
        flags |= file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE;
        String id = idOf(file);
        // The files folder itself must never be deleted or renamed, so those two flags are removed
        // for it.
        if (ROOT_ID.equals(id)) {
            flags &= ~(Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME);
        }
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, id)
                .add(Document.COLUMN_DISPLAY_NAME, ROOT_ID.equals(id) ? getContext().getString(R.string.app_name) : file.getName())
                .add(Document.COLUMN_MIME_TYPE, mimeOf(file))
                .add(Document.COLUMN_FLAGS, flags)
                .add(Document.COLUMN_SIZE, file.isFile() ? file.length() : null)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : ROOT_COLUMNS);
        File base = base();
        cursor.newRow()
                .add(Root.COLUMN_ROOT_ID, ROOT_ID)
                .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD | Root.FLAG_LOCAL_ONLY)
                .add(Root.COLUMN_ICON, R.drawable.ic_app_logo)
                .add(Root.COLUMN_TITLE, getContext().getString(R.string.app_name))
                .add(Root.COLUMN_DOCUMENT_ID, ROOT_ID)
                .add(Root.COLUMN_AVAILABLE_BYTES, base.getUsableSpace());
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File file = fileOf(documentId);
        // fileOf does not check that a file exists, so a missing file is rejected here.
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        addRow(cursor, file);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        // listFiles returns null when the path is not a folder or cannot be read. Either way the
        // result is an empty cursor.
        File[] children = fileOf(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(cursor, child);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        File file = fileOf(documentId);
        // A folder cannot be opened as a file descriptor.
        if (file.isDirectory()) {
            throw new FileNotFoundException("Not a file: " + documentId);
        }
        // parseMode turns SAF mode strings such as "r", "w", "rw" or "wt" into open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        try {
            // Both ids are resolved canonically, so the check is per path element. A document
            // counts as its own child, and any id that fileOf refuses gives false.
            return fileOf(documentId).toPath().startsWith(fileOf(parentDocumentId).toPath());
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        // The name is checked before it is joined to the parent path.
        if (!ArchiveUtils.isSafeName(displayName)) {
            throw new FileNotFoundException("Invalid name");
        }
        File file = new File(fileOf(parentDocumentId), displayName);
        try {
            // Both calls return false when nothing was made, for example when the name is already
            // taken.
            boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            if (!made) {
                throw new FileNotFoundException("Exists: " + displayName);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return idOf(file);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = fileOf(documentId);
        // fileOf runs first, so an id outside the files folder fails there before the root check.
        if (ROOT_ID.equals(documentId) || !ArchiveUtils.isSafeName(displayName)) {
            throw new FileNotFoundException("Cannot rename " + documentId);
        }
        File target = new File(file.getParentFile(), displayName);
        // The target is checked first so that renaming never replaces an existing file.
        if (target.exists() || !file.renameTo(target)) {
            throw new FileNotFoundException("Cannot rename " + documentId);
        }
        // Ids are relative paths, so a renamed document gets a new id, which is returned to SAF.
        return idOf(target);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        // The root is refused before any path is resolved or touched.
        if (ROOT_ID.equals(documentId)) {
            throw new FileNotFoundException("The root stays");
        }
        try {
            // The path comes from fileOf, so deletion stays inside the files folder. I/O errors
            // are reported as FileNotFoundException.
            GameLibrary.deleteRecursively(fileOf(documentId).toPath());
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
