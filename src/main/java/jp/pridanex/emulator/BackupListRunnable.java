/*
 * Fills the backup screen with one of two lists chosen by `kind`: backup candidates, or named
 * slots. Both branches call `goBack` with a string resource, add a label when the list is empty,
 * then add one option per item, each running a `BackgroundRunnable` with that item.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class BackupListRunnable implements Runnable {

    /**
     * 0 selects the BackupCandidate list and any other value the NamedFile list; `items` must hold
     * that element type, or the cast in `run` throws ClassCastException.
     */
    public final int kind;

    public final BackupActivity activity;

    public final List items;

    public BackupListRunnable(BackupActivity activity, List list, int i) {

            this.kind = i;

            this.activity = activity;

            this.items = list;

        }

    @Override
    public final void run() {
            List items = this.items;

            BackupActivity activity = this.activity;

            switch (this.kind) {
                case 0:
                    activity.showStatus(2131559967);
                    if (items.isEmpty()) {
                        activity.contentLayout.addView(SettingsTransfer.createLabel(activity, activity.getString(2131559952), 16, -4669252, false));
                    }

                    for (BackupCandidate backup : (List<BackupCandidate>)items) {
                        // The option text joins file name, title id and label with " · ";
                        // selecting it runs action 6 with this candidate.
                        activity.addOption(backup.file.getName() + " · " + backup.titleId + " · " + backup.label, new BackgroundRunnable(6, activity, backup));
                    }
                    return;

                default:
                    activity.showStatus(2131559966);
                    if (items.isEmpty()) {
                        activity.contentLayout.addView(SettingsTransfer.createLabel(activity, activity.getString(2131559951), 16, -4669252, false));
                    }

                    for (NamedFile slot : (List<NamedFile>)items) {
                        // The string resource is formatted with the slot's extension and name; the
                        // option runs action 7.
                        activity.addOption(activity.getString(2131559954, slot.extension, slot.name), new BackgroundRunnable(7, activity, slot));
                    }
                    return;
            }
        }
}
