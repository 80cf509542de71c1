/*
 * Reports the outcome of a home-screen shortcut pin request on the activity it is handed
 * (DeferredAction 25): a short toast when the launcher accepted the request, the shortcut error
 * toast when it refused it.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.widget.Toast;

import java.util.function.Consumer;

public final class ToastConsumer implements Consumer<Activity> {
    public final boolean requested;

    public ToastConsumer(boolean requested) {
        this.requested = requested;
    }

    @Override
    public final void accept(Activity activity) {
        Toast.makeText(activity, requested ? R.string.shortcut_pinned : R.string.library_shortcut_failed,
                requested ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
