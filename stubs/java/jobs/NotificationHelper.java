/* Stands in for a renamed helper that gives the platform NotificationManager of a context. */
package jobs;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    private NotificationHelper() {
    }

    public static NotificationManager notificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
