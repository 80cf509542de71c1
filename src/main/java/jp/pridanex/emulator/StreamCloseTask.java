/*
 * Closes an ArchiveFile when run, skipping a null stream and discarding any IOException from
 * close.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class StreamCloseTask implements Runnable {

    public final int kind;
    public final ArchiveFile stream;

    public StreamCloseTask(ArchiveFile stream, int kind) {
        this.kind = kind;
        this.stream = stream;
    }

    @Override
    public void run() {
        ArchiveFile stream = this.stream;
        // Every kind takes the same path, so kind does not change the result.
        switch (kind) {
            case 0:
                if (stream != null) try {
                    stream.close();
                } catch (IOException ignored) {
                }
                break;
            default:
                if (stream != null) try {
                    stream.close();
                } catch (IOException ignored) {
                }
                break;
        }
    }
}
