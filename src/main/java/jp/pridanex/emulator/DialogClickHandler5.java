/*
 * Handles clicks for three dialogs chosen by mode: mode 0 starts a portable-settings action for
 * the clicked item, mode 1 records anonymous-statistics consent as given, and any other mode
 * records it as refused. In both consent modes a failed write only shows a toast, and onDismiss,
 * when set, runs either way.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public final class DialogClickHandler5 implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Runnable onDismiss;

    public DialogClickHandler5(int mode, Activity activity, Runnable onDismiss) {
        this.mode = mode;
        this.activity = activity;
        this.onDismiss = onDismiss;
    }

    @Override
    public final void onClick(DialogInterface v, int which) {
        switch (mode) {
            case 0:
                AlertDialog dialog = (AlertDialog) v;
                // Clicks from a dialog that is hidden or covered by another dialog in DialogStack
                // are ignored, so a stale click starts nothing.
                if (!dialog.isShowing() || !DialogStack.isTopDialog(dialog)) return;
                Runnable onDismiss = this.onDismiss;
                Activity activity = this.activity;
                PortableSettings settings = new PortableSettings(which, activity, onDismiss);
                AlertDialog progress = (AlertDialog) settings.driverPackages;
                progress.show();
                // The progress list is disabled before work starts, and the requestId is
                // incremented before it is passed to the task, so each submission carries its own
                // value.
                progress.getListView().setEnabled(false);
                int requestId = ++settings.titleId;
                GameSettings.executor.execute(new TelemetrySourceTask(settings, requestId, 0));
                return;

            case 1:
                Activity activity2 = this.activity;
                try {
                    AnonymousStatistics.setConsent(activity2, true);
                } catch (RuntimeException e) {
                    Toast.makeText(activity2, R.string.eou_dialog_anon_consent_write_failed, Toast.LENGTH_LONG).show();
                }
                if (this.onDismiss != null) this.onDismiss.run();
                return;

            default:
                Activity activity3 = this.activity;
                try {
                    AnonymousStatistics.setConsent(activity3, false);
                } catch (RuntimeException e2) {
                    Toast.makeText(activity3, R.string.eou_dialog_anon_consent_write_failed, Toast.LENGTH_LONG).show();
                }
                if (this.onDismiss != null) this.onDismiss.run();
        }
    }
}
