/*
 * A Consumer whose kind selects the action. Kind 3 publishes an HTTPS connection as
 * DownloadManager's shared active connection, and kind 1 runs a Runnable.
 */
package jp.pridanex.emulator;

import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

public final class MultiConsumer implements Consumer {
    public final int kind;

    public MultiConsumer(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(final Object o) {
        switch (this.kind) {
            default: {
                return;
            }
            case 3: {
                // Storing the connection here lets UpdateInstallReceiver disconnect it when a
                // finished install cancels download work.
                AppUpdater.activeConnection = (HttpsURLConnection) o;
                return;
            }
            case 2: {
                return;
            }
            case 1: {
                ((Runnable) o).run();
                return;
            }
            case 0: {
                return;
            }
        }
    }
}
