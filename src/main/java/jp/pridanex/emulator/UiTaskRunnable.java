/*
 * Runs one of four UI follow-up tasks, picked by kind, with the fields holding different objects
 * per kind. Kinds 0 and 2 first check that the activity's current request token still equals the
 * stored token and that the activity is still alive, so late results from superseded requests are
 * dropped. Kind 1 hands everything to EmulatorActivity.runDeferredAction. The default kind
 * delivers a result only to a dispatcher that is open, on the same generation and still holding
 * the same listener.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.os.Bundle;

import java.util.LinkedHashMap;

public final class UiTaskRunnable implements Runnable {

    public final int kind;
    public final long token;
    public final Object target;
    public final Object dialog;
    public final Object payload;

    /**
     * Always builds kind 0: the dialog is an AlertDialog and the payload is the Exception to show.
     */
    public UiTaskRunnable(long token, ControlsActivity target, AlertDialog dialog, Exception message) {
        this.kind = 0;
        this.token = token;
        this.target = target;
        this.dialog = dialog;
        this.payload = message;
    }

    /**
     * The general form: each kind casts target, dialog and payload to its own types, so the
     * objects passed must match the kind chosen.
     */
    public UiTaskRunnable(Object target, long token, Object dialog, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
        this.dialog = dialog;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ControlsActivity activity = (ControlsActivity) target;
                if (token != activity.requestId) return;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                ((AlertDialog) dialog).dismiss();
                // Clearing dialog after dismissing the dialog marks the request finished
                // before the error is shown.
                activity.dialog = null;
                activity.showError((Exception) payload);
                break;
            case 1:
                EmulatorActivity.runDeferredAction((EmulatorActivity) target, token, (BackgroundRunnable) dialog, (DeferredAction) payload);
                break;
            case 2:
                GpuCompatibilityActivity activity2 = (GpuCompatibilityActivity) target;
                if (token != activity2.requestId) return;
                if (activity2.isFinishing() || activity2.isDestroyed()) return;
                activity2.busy = false;
                activity2.listLayout.setEnabled(true);
                LinkedHashMap<String, String[]> entries = activity2.entries;
                entries.clear();
                // Here the dialog field carries the result rows, and payload carries saved scroll
                // state. Rows shorter than 7 columns are skipped, and a repeated first column
                // overwrites the earlier row while keeping its first insertion position.
                for (String[] row : (String[][]) dialog) {
                    if (row.length >= 7) entries.put(row[0], row);
                }
                // The list is rebuilt from scratch on every delivery, so old option views never
                // pile up.
                activity2.listLayout.removeAllViews();
                activity2.addHeader(2131559208, 2131559209);
                activity2.addOption("vulkan_turnip_ubwc_hint", 2131559211, new String[]{"-1", "0", "1"}, new int[]{2131559190, 2131559189, 2131559192});
                activity2.addBooleanOption(2131559188, "vulkan_turnip_disable_ubwc");
                activity2.addBooleanOption(2131559197, "vulkan_turnip_push_constants_per_stage");
                activity2.addOption("vulkan_turnip_render_mode", 2131559198, new String[]{"0", "1", "2"}, new int[]{2131559190, 2131559202, 2131559193});
                activity2.listLayout.addView(SettingsTransfer.createLabel(activity2, activity2.getString(2131559210), 14, -4669252, false), SettingsTransfer.createLayoutParams(activity2, -2, 10));
                activity2.addHeader(2131559204, 2131559205);
                activity2.addOption("vulkan_dynamic_rendering", 2131559196, new String[]{"true", "false"}, new int[]{2131559191, 2131559207});
                activity2.addBooleanOption(2131559186, "vulkan_transfer_in_draw_pass");
                activity2.addBooleanOption(2131559187, "vulkan_depth_transfer_in_draw_pass");
                activity2.addBooleanOption(2131559203, "vulkan_tight_render_area");
                activity2.addBooleanOption(2131559185, "vulkan_read_only_attachment_stores");
                activity2.statusText.setText(2131559200);
                // Scroll state is restored only after all views are added, so the saved position
                // can map onto the new content.
                if ((Bundle) payload != null) SettingsTransfer.bindStateRestore(activity2.scrollView, (Bundle) payload);
                break;
            default:
                {
                    ResultDispatcher dispatcher = (ResultDispatcher) target;
                    long requestToken = token;
                    ResultListener listener = (ResultListener) dialog;
                    ResultPayload result = (ResultPayload) payload;
                    // The listener must be the same instance the dispatcher holds now, not just a
                    // non-null one. A listener swapped out since the request began gets nothing.
                    if (!dispatcher.closed && requestToken == dispatcher.generation.get() && listener != null && listener == dispatcher.listener) {
                        listener.onResult(result);
                    }
                    break;
                }
        }
    }
}
