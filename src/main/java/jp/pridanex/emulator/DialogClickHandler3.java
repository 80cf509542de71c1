/*
 * Handles a dialog click in one of two ways chosen by kind. It either records a list choice, or
 * acts on a ReleaseInfo by opening its page or starting an update download.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import java.util.List;

public final class DialogClickHandler3 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public DialogClickHandler3(final int kind, final Object target, final Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        switch (kind) {
            // position indexes into items and must be in range. It is stored in slot.d, and the
            // chosen text is shown on the Button held in slot.e before the dialog closes.
            case 0 -> {
                final var slot = (I.m_2) target;
                slot.d = position;
                final var currentCertIndex = (Button) slot.e;
                final var items = (List<String>) data;
                currentCertIndex.setText(items.get(position));
                dialog.dismiss();
            }
            default -> {
                final var manager = (DialogManager) target;
                final var info = (ReleaseInfo) data;
                final var installableAsset = info.isInstallable();
                final var activity = manager.activity;
                if (!installableAsset) {
                    // A pageUrl that fails isTrustedHttpsUrl is replaced by a fixed fallback,
                    // which is checked again. If that also fails, an error is shown and nothing is
                    // opened.
                    final var url = !AppUpdater.isTrustedUrl(info.pageUrl) ? "https://downloads.example/releases" : info.pageUrl;
                    if (!AppUpdater.isTrustedUrl(url)) {
                        manager.showError(new UiIoException(R.string.controls_screenshot_url_rejected));
                        return;
                    }

                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (final Exception _no_update) {
                        manager.showError(new UiIoException(R.string.dialog_default_no_update_available));
                    }
                    return;
                }
                if (!manager.canShowDialogs()) return;

                final var dailog = new DialogBuilder(activity).setTitle(R.string.pip_update_available_title).setMessage(R.string.pip_update_available_message).setNegativeButton(R.string.dialog_cancel, new ModeSelectListener(manager, 2)).create();
                // The dialog is tracked before it is shown. helper.listener is assigned before the
                // task is queued, so it is already in place when the task runs.
                manager.trackDialog(dailog);
                dailog.show();
                final var listener = new DownloadProgressListener(0, dailog, info, manager);
                final var helper = manager.helper;
                helper.task = listener;
                // Each request increments the shared generation counter and passes the new value
                // to the task, which sets this download apart from earlier ones.
                final var cancellationFlag = helper.generation.incrementAndGet();
                AppUpdater.downloadExecutor.execute(new UpdateInstallTask(helper, cancellationFlag, 1));
            }
        }
    }
}
