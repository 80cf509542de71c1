/*
 * Handles a pick in the Tools developer menu of a title. Menu 3 has three items: generate
 * invites, show the saved codes and the titles list; each is sent to the native tools as a
 * change named after the item, for the title id that ToolsActionTask stored before it showed
 * the menu.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

public final class ToolsMenuClickListener implements DialogInterface.OnClickListener {
    public static final String[] DEVELOPER_ACTIONS = {"generate_invites", "show_codes_saved", "embassy_titles"};
    public final ToolsActivity activity;
    public final int menu;

    public ToolsMenuClickListener(ToolsActivity activity, int menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyChange(DEVELOPER_ACTIONS[which], Long.toHexString(activity.selectedTitleId), "", null);
    }
}
