/*
 * Exports a layout file to a document the user chose. It reads the layout from file with
 * LayoutCodec, encodes it to bytes, and writes them to uri in "wt" mode, which truncates any
 * existing content. The source file is deleted in every outcome, and any failure is rethrown
 * unchecked because a() declares no exceptions.
 */
package jp.pridanex.emulator;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public final class FileExportTask implements V1.a_2 {

    public final File file;
    public final ControlsActivity context;
    public final Uri uri;

    public FileExportTask(final File file, final ControlsActivity context, final Uri uri) {
        this.file = file;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final Object a() {
        try {
            try {
                try {
                    final byte[] bs;
                    try (final var input = new FileInputStream(file)) {
                        final var codec = LayoutCodec.instance;
                        bs = codec.encode(codec.readLayout(input));
                    }
                    final OutputStream output = context.getContentResolver().openOutputStream(uri, "wt");
                    if (output == null) {
                        // A null stream is handled like any other write failure, so it also goes
                        // through the cleanup of the target below.
                        throw new UiIoException(R.string.dialog_default_file_write_failed);
                    }
                    try (output) {
                        output.write(bs);
                        output.flush();
                    }
                } catch (final Exception failure) {
                    // Remove the partially written target; report a generic error if that fails too
                    boolean deleted;
                    try {
                        // A URI that is not a document URI counts as not deleted, so its failures
                        // always surface as the generic export error.
                        deleted = DocumentsContract.isDocumentUri(context, uri)
                                && DocumentsContract.deleteDocument(context.getContentResolver(), uri);
                    } catch (final Exception ignored) {
                        deleted = false;
                    }
                    if (!deleted) {
                        throw new UiIoException(R.string.dialog_files_export_failed);
                    }
                    // When cleanup succeeds, the original exception, such as the null-stream
                    // UiIoException, is rethrown unchanged.
                    throw failure;
                }
                return kotlin.Unit.INSTANCE;
            } finally {
                file.delete();
            }
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
