/*
 * Clears the host's state each time the window loses focus; gaining focus does nothing.
 */
package jp.pridanex.emulator;

import android.view.ViewTreeObserver;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final ClearableState host;

    public WindowFocusListener(ClearableState host) { this.host = host; }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus) this.host.clear();
    }
}
