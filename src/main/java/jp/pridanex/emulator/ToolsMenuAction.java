/*
 * The action buttons of the tools pages (ToolsActivity.addAction), picked by kind. On the list
 * pages: 0 opens the transfers (backup) page of profiles or saves; 1 picks packages or content
 * files to install; 3 shows the content folder in the Files app; 4 opens the storage page; 5
 * opens the patch manager; 6 opens the title updates page; 7 the offline achievements; 8 goes
 * from a profile to the content page. On a title's page: 9 lists the title updates again; 10 to
 * 14 switch to the saves, title updates, patches, profiles and storage pages; 15 switches to the
 * content page, where installed content is deleted; 16 shows the same page for all titles.
 */
package jp.pridanex.emulator;

import android.content.Intent;

import java.io.IOException;

public final class ToolsMenuAction implements Runnable {
    public final ToolsActivity activity;
    public final int kind;

    public ToolsMenuAction(ToolsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ToolsActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(activity, BackupActivity.class)
                        .putExtra("transfer_page", activity.section.equals("saves") ? "saves" : "profiles")
                        .putExtra("title_id", activity.titleId));
                return;
            case 1:
                activity.pickContent();
                return;
            case 3:
                try {
                    EmulatorUtils.openInDocumentsUi(activity, EmulatorUtils.getProfilesDir(activity));
                } catch (IOException | RuntimeException e) {
                    activity.showError(e);
                }
                return;
            case 4:
            case 14:
                showSection("storage");
                return;
            case 5:
                activity.startActivity(new Intent(activity, PatchesActivity.class));
                return;
            case 6:
            case 11:
                showSection("title_updates");
                return;
            case 7:
                activity.startActivity(new Intent(activity, OfflineAchievementsActivity.class));
                return;
            case 8:
            case 15:
                showSection("content");
                return;
            case 9:
                activity.refresh();
                return;
            case 10:
                showSection("saves");
                return;
            case 12:
                showSection("patches");
                return;
            case 13:
                showSection("profiles");
                return;
            default:
                activity.startActivity(new Intent(activity, ToolsActivity.class).putExtra("page", activity.section)
                        .putExtra("title_id", 0));
        }
    }

    private void showSection(String section) {
        activity.section = section;
        activity.showPage();
    }
}
