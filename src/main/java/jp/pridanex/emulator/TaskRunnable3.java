/*
 * Runs one of three updates, chosen by kind, using a target, a long value and an extra object.
 * Kind 0 passes the value and extra to RealtimeSession.sendTelemetry. Kind 1 updates a
 * LauncherActivity scan-progress text, and every other kind writes a reading status into a
 * SafLaunchActivity.
 */
package jp.pridanex.emulator;

import android.text.format.Formatter;
import android.widget.TextView;

public final class TaskRunnable3 implements Runnable {

    public final Object target;

    public final Object extra;

    public final long value;

    public final int kind;

    public TaskRunnable3(Object target, long value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ((RealtimeSession) target).sendTelemetry(value, (i0.d_2) extra);
                return;
            }

            case 1: {
                // Progress is shown in megabytes.
                Object[] args = {value / 1048576L, (String) extra};
                LauncherActivity launcher = (LauncherActivity) target;
                String text = launcher.getString(R.string.scan_progress, args);
                // The text is stored on the activity before the view check, so it is kept even
                // when progressView is null.
                launcher.progressText = text;
                var view = launcher.progressView;
                if (view != null) {
                    view.subtitlePrefix = text;
                    TextView footerView = view.footerView;
                    if (footerView != null) {
                        // The footer gets the result of D.s_2.s for the text and a middle-dot
                        // separator, followed by the platform cancel label.
                        footerView.setText(D.s_2.s(text, "  \u00B7  ")
                                .append(view.getContext().getString(android.R.string.cancel))
                                .toString());
                    }
                }
                return;
            }

            default: {
                SafLaunchActivity launch = (SafLaunchActivity) target;
                // The status is written only while isUsable returns true; formatFileSize turns the
                // byte count into a readable size.
                if (launch.isUsable()) {
                    launch.statusView.setText(launch.getString(R.string.saf_status_reading,
                            Formatter.formatFileSize(launch, value), (String) extra));
                }
                return;
            }

        }
    }

}
