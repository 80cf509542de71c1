/*
 * Game scanning through the storage access framework, for folders picked as document trees and
 * games opened as content:// documents: listing a tree, walking it for game files (the same rules
 * as the file scan: at most 64 levels, DataXXXX parts skipped, default.xex named after its
 * folder), a document's display name, detected format and change stamp, and the cancel check.
 */
package jp.pridanex.emulator;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SafFileScanner {
    private static final String[] CHILD_COLUMNS = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};

    private SafFileScanner() {
    }

    /** Throws the scan's cancel error once the flag is set. */
    public static void checkNotCancelled(AtomicBoolean cancelled) throws UiIoException {
        if (cancelled != null && cancelled.get()) {
            throw new UiIoException(2131558619);
        }
    }

    /** The children of a document in a tree: rows of {document id, display name, mime type}. */
    public static ArrayList<String[]> listDocuments(Context context, Uri treeUri, Uri documentUri, AtomicBoolean cancelled) throws IOException {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getDocumentId(documentUri));
        ArrayList<String[]> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(children, CHILD_COLUMNS, null, null, null)) {
            if (cursor == null) {
                throw new UiIoException(2131558597);
            }
            while (cursor.moveToNext()) {
                checkNotCancelled(cancelled);
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } catch (SecurityException | IllegalArgumentException e) {
            throw new UiIoException(2131558597);
        }
        return rows;
    }

    /** Walks a picked tree and returns a GameEntry for every game file found in it. */
    public static ArrayList<GameEntry> scanTreeForGames(Context context, Uri treeUri, AtomicBoolean cancelled,
            NetplayMessageSink progress, Set<String> skip) throws IOException {
        ArrayList<GameEntry> found = new ArrayList<>();
        Uri root = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        String rootName = getDisplayName(context, root);
        scan(context, treeUri, root, rootName, 0, false, cancelled, progress, skip, new HashSet<>(), found);
        return found;
    }

    private static void scan(Context context, Uri treeUri, Uri folder, String folderName, int depth, boolean hasDefault,
            AtomicBoolean cancelled, NetplayMessageSink progress, Set<String> skip, HashSet<String> visited,
            ArrayList<GameEntry> found) throws IOException {
        if (depth > 64 || !visited.add(DocumentsContract.getDocumentId(folder))) {
            return;
        }
        checkNotCancelled(cancelled);
        if (progress != null) {
            progress.deliver(0L, folderName);
        }
        ArrayList<String[]> children = listDocuments(context, treeUri, folder, cancelled);
        boolean defaultHere = hasDefault;
        for (String[] child : children) {
            if (!DocumentsContract.Document.MIME_TYPE_DIR.equals(child[2]) && "default.xex".equalsIgnoreCase(child[1])) {
                defaultHere = true;
            }
        }
        for (String[] child : children) {
            checkNotCancelled(cancelled);
            Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, child[0]);
            String name = child[1] == null ? "" : child[1];
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(child[2])) {
                scan(context, treeUri, uri, name, depth + 1, defaultHere, cancelled, progress, skip, visited, found);
                continue;
            }
            String lower = name.toLowerCase(Locale.ROOT);
            boolean isDefault = lower.equals("default.xex");
            if (skip.contains(uri.toString()) || name.matches("(?i)Data[0-9A-F]{4}")
                    || (defaultHere && !isDefault && EmulatorUtils.isImageFileName(name))) {
                continue;
            }
            String format = detectFormat(context, uri, name);
            if (format != null) {
                found.add(new GameEntry(isDefault ? folderName : name.replaceFirst("\\.[^.]+$", ""), uri.toString(), format));
            }
        }
    }

    /** The name the provider shows for a document, else the last segment of its URI. */
    public static String getDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // Falls back to the URI.
        }
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return "";
        }
        int slash = segment.lastIndexOf('/');
        return slash >= 0 ? segment.substring(slash + 1) : segment;
    }

    /** The game format of a document, from its name's extension or else its content; null when it is no game. */
    public static String detectFormat(Context context, Uri uri, String displayName) throws IOException {
        String format = ArchiveUtils.getFormatFromExtension(displayName);
        if (format != null) {
            return format;
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            return in == null ? null : ArchiveUtils.detectContainerType(in);
        } catch (SecurityException e) {
            throw new UiIoException(2131558597);
        }
    }

    /** A change stamp of a document: its last-modified time XOR its size; throws when the document cannot be read. */
    public static long getFileFingerprint(Context context, Uri uri) throws UiIoException {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{
                DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0) ^ cursor.getLong(1);
            }
        } catch (RuntimeException e) {
            // Falls through to the error below.
        }
        throw new UiIoException(2131558597);
    }

    /** Whether two URIs name the same document of the same provider. */
    public static boolean sameDocument(Uri a, Uri b) {
        if (a.equals(b)) {
            return true;
        }
        if (!Objects.equals(a.getAuthority(), b.getAuthority())) {
            return false;
        }
        try {
            return DocumentsContract.getDocumentId(a).equals(DocumentsContract.getDocumentId(b));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
