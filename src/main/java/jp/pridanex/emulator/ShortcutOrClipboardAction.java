/*
 * Either asks the launcher to pin a shortcut to uri or copies uri to the clipboard, depending on
 * usePinShortcut. Every path ends with delivery.scheduleCancel except the pin request, which hands
 * delivery to a task on GameShortcuts.executor.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.widget.Toast;

public final class ShortcutOrClipboardAction implements ActivityLauncher {
    public final Context context;
    public final GameEntry labelSource;
    public final boolean usePinShortcut;
    public final Icon icon;
    public final Uri uri;

    public ShortcutOrClipboardAction(boolean usePinShortcut, Uri uri, Context context, GameEntry labelSource, Icon icon) {
        this.usePinShortcut = usePinShortcut;
        this.uri = uri;
        this.context = context;
        this.labelSource = labelSource;
        this.icon = icon;
    }

    @Override
    public final void launch(Activity activity, ShortcutDelivery delivery) {
        try {
            if (this.usePinShortcut) {
                ShortcutManager manager = this.context.getSystemService(ShortcutManager.class);
                // When the manager is missing or pinning is not supported, a toast is shown and
                // delivery is cancelled instead.
                if (manager != null && manager.isRequestPinShortcutSupported()) {
                    ShortcutInfo shortcut = GameShortcuts.buildShortcutInfo(activity, labelSource, uri, icon);
                    GameShortcuts.executor.execute(new DispatchRunnable4(delivery, manager, shortcut, 13));
                    return;
                }
                Toast.makeText(activity, 2131559612, 0).show();
                delivery.scheduleCancel();
                return;
            }
            ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
            if (clipboard == null)
                throw new IllegalStateException("Clipboard unavailable");
            clipboard.setPrimaryClip(ClipData.newPlainText(
                    activity.getString(2131559609), uri.toString()));
            Toast.makeText(activity, 2131559608, 0).show();
            delivery.scheduleCancel();
        } catch (RuntimeException e) {
            try {
                GameShortcuts.showError(activity, e);
            } finally {
                delivery.scheduleCancel();
            }
        }
    }

}
