/* Stands in for androidx.emoji2.text.EmojiCompat under a renamed package: the process-wide
 * instance with its load state (0 loading, 1 loaded, 2 failed, 3 default), the lock guarding it,
 * the init callbacks waiting for it and the main-thread handler that notifies them. */
package emoji;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class IconReadyTask {
    private static volatile IconReadyTask instance;

    public final Object lock = new ReentrantReadWriteLock();
    public volatile int loadState = 3;
    public final List callbacks = new ArrayList();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IconReadyTask getInstance() {
        if (instance == null) {
            synchronized (IconReadyTask.class) {
                if (instance == null) {
                    instance = new IconReadyTask();
                }
            }
        }
        return instance;
    }

    public int getLoadState() {
        return loadState;
    }
}
