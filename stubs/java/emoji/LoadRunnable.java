/* Stands in for the emoji metadata load of EmojiCompat's default config under a renamed package:
 * it looks for a downloadable emoji font provider through the loader's context; none being
 * installed, it reports the failure to the callback, then shuts the loader's executor down. */
package emoji;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ThreadPoolExecutor;

public final class LoadRunnable implements Runnable {
    private final app.layout.ComponentHelper loader;
    private final callback.FailureWrapper callback;
    private final ThreadPoolExecutor executor;

    public LoadRunnable(app.layout.ComponentHelper loader, callback.FailureWrapper callback, ThreadPoolExecutor executor, int kind) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            Context context = (Context) loader.payload;
            boolean provider = !context.getPackageManager()
                    .queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).isEmpty();
            callback.onFailed(new IllegalStateException(provider
                    ? "Emoji font provider found but font loading is not supported" : "No emoji font provider installed"));
        } catch (Throwable t) {
            callback.onFailed(t);
        } finally {
            executor.shutdown();
        }
    }
}
