/* Stands in for EmojiCompat's ListenerDispatcher under a renamed package: tells each init
 * callback that loading succeeded (state 1) or failed. */
package emoji;

import java.util.List;

public final class ListenerNotifier implements Runnable {
    private final List listeners;
    private final int loadState;
    private final Throwable error;

    public ListenerNotifier(List listeners, int loadState, Throwable error) {
        this.listeners = listeners;
        this.loadState = loadState;
        this.error = error;
    }

    @Override
    public void run() {
        for (Object o : listeners) {
            loading.PendingSaveTask listener = (loading.PendingSaveTask) o;
            if (loadState == 1) {
                listener.onInitialized();
            } else {
                listener.onFailed(error);
            }
        }
    }
}
