/*
 * The user's choice about anonymous usage statistics, kept in the android_settings preferences:
 * whether a choice has been recorded and whether it allows sending. The consent dialog records the
 * choice through DialogClickHandler5 and runs next once it is made.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class AnonymousStatistics {
    public static final String PREFS = "android_settings";
    public static final String KEY_CONSENT = "anonymous_statistics";

    private AnonymousStatistics() {
    }

    public static boolean isConsentRecorded(Context context) {
        return prefs(context).contains(KEY_CONSENT);
    }

    public static boolean hasConsent(Context context) {
        return prefs(context).getBoolean(KEY_CONSENT, false);
    }

    /** Records the choice; a failed write throws, so callers can tell the user. */
    public static void setConsent(Context context, boolean allowed) {
        if (!prefs(context).edit().putBoolean(KEY_CONSENT, allowed).commit()) {
            throw new IllegalStateException("Statistics choice not saved");
        }
    }

    /** Asks for the choice; next runs after either answer. */
    public static void showConsentDialog(Activity activity, Runnable next) {
        new DialogBuilder(activity).setTitle(R.string.settings_privacy_title)
                .setMessage(R.string.settings_privacy_summary)
                .setPositiveButton(android.R.string.ok, new DialogClickHandler5(1, activity, next))
                .setNegativeButton(android.R.string.no, new DialogClickHandler5(2, activity, next))
                .setCancelable(false)
                .show();
    }

    /** Shows the consent dialog from a settings page. */
    public static void show(Context context, Runnable next) {
        showConsentDialog(DialogStack.findActivity(context), next);
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
