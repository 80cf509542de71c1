/*
 * Starts something from a host activity using a ShortcutDelivery.
 */
package jp.pridanex.emulator;

import android.app.Activity;

public interface ActivityLauncher {
    void launch(Activity host, ShortcutDelivery dispatcher);
}
