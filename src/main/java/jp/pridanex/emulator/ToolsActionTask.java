/*
 * Carries a ToolsActivity and a string argument array, and kind chooses how the array is read.
 * Kind 0 shows either a choice list or a single profile entry. Kind 1 shows an information dialog,
 * kind 2 opens a title's profile page, and any other kind opens the developer menu for a title.
 */
package jp.pridanex.emulator;

public final class ToolsActionTask implements Runnable {
    public final int kind;
    public final ToolsActivity activity;
    public final String[] args;

    public ToolsActionTask(final ToolsActivity activity, final String[] args, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.args = args;
    }

    @Override
    public final void run() {
        String[] args = this.args;
        ToolsActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.getClass();
                int totalCount = args.length;
                // With more than two args, the entries from index 2 on are id and text pairs split
                // at the first colon and localized against args[0]. For example, 5 args give 3
                // dialog items. Each of those entries needs a colon, because substring throws when
                // indexOf returns -1.
                if (totalCount > 2) {
                    String[] displayValues = new String[totalCount - 2];
                    totalCount = 2;
                    while (totalCount < args.length) {
                        int tagEnd = args[totalCount].indexOf(':');
                        var locale = args[0];
                        Object id = args[totalCount].substring(0, tagEnd);
                        Object set = args[totalCount].substring(tagEnd + 1);
                        displayValues[totalCount - 2] = ArchiveUtils.getLocalizedLabel(activity, (String) locale, (String) id, (String) set);
                        totalCount++;
                    }
                    new DialogBuilder(activity).setTitle(activity.labelFor(args[0])).setItems(displayValues, new ToolsDialogListener(activity, args, 1)).setNegativeButton(android.R.string.cancel, null).show();
                    return;
                }
                // Otherwise args[0] is the key and args[1] the value of a single profile entry,
                // titled by the key.
                String key = args[0];
                String value = args[1];
                String mode = "profile";
                activity.showEntry(mode, key, value, activity.labelFor(key));
                return;
            case 1:
                activity.getClass();
                // Kind 1 needs at least five entries: the title at index 1, the message at index 3
                // and a type at index 4. Only the type link adds an open-link button.
                var dialog = new DialogBuilder(activity).setTitle(args[1]).setMessage(args[3]);
                int not = android.R.string.cancel;
                var dialog2 = dialog.setNegativeButton(not, null);
                String type = args[4];
                String typeLink = "link";
                boolean isLink = type.equals(typeLink);
                if (isLink) {
                    int openLinkRes = R.string.open_link;
                    dialog2.setPositiveButton(openLinkRes, new ToolsDialogListener(activity, args, 0));
                }
                dialog2.show();
                return;
            case 2:
                activity.getClass();
                // args[0] is parsed as unsigned hexadecimal, so a full 64-bit id such as
                // ffffffffffffffff fits where parseLong would reject it.
                activity.selectedTitleId = Long.parseUnsignedLong(args[0], 16);
                activity.section = "profile";
                activity.showPage();
                return;
            default:
                activity.getClass();
                // The title id is stored before the menu is shown, so the activity already holds
                // it when an item is picked.
                activity.selectedTitleId = Long.parseUnsignedLong(args[0], 16);
                CharSequence[] items = new CharSequence[]{activity.getString(R.string.developer_menu_generate_invites), activity.getString(R.string.developer_menu_show_codes_saved), activity.getString(R.string.developer_menu_embassy_titles)};
                new DialogBuilder(activity).setTitle(args[1]).setItems(items, new ToolsMenuClickListener(activity, 3)).setNegativeButton(android.R.string.cancel, null).show();
        }
    }
}
