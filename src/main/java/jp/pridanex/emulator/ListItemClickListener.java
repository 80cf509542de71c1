/*
 * Handles list item clicks, and its three untyped fields mean different things depending on mode.
 * Mode 0 treats them as a dialog click handler, an AlertDialog and a ListView. It forwards the
 * click and then posts a DialogAction for the dialog. Other modes treat them as a
 * SettingsNavigator and two parallel ArrayLists indexed by the clicked position.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner, items, values;

    public ListItemClickListener(Object owner, Object items, Object values, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
        this.values = values;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (mode) {
            case 0: {
                var dialog = (AlertDialog) items;
                var handler = (DialogInterface.OnClickListener) owner;
                // A null handler only skips forwarding; the DialogAction is still posted. Posting
                // it to the ListView defers it until after the current click dispatch returns.
                if (handler != null) {
                    handler.onClick(dialog, position);
                }
                var listView = (ListView) values;
                var action = new DialogAction(dialog, 1);
                listView.post(action);
                return;
            }
            default: {
                var activity = (SettingsNavigator) owner;
                ArrayList items = (ArrayList) this.items;
                Object item = items.get(position);
                ArrayList values = (ArrayList) this.values;
                // A null entry in items means the position is a plain setting, opened through
                // openItem. Otherwise the entry is a String array whose first element names the
                // option. That name is sent with the item's group to GameSettingsActivity on the
                // cvars page.
                if (item == null) {
                    activity.openItem((SettingItem) values.get(position));
                } else {
                    final Class activityClass = GameSettingsActivity.class;
                    Intent intent = activity.createIntent(activityClass, false).putExtra("settings_page", "cvars")
                            .putExtra("settings_group", ((SettingItem) values.get(position)).key)
                            .putExtra("settings_option", ((String[]) items.get(position))[0]);
                    activity.activity.startActivity(intent);
                }
                return;
            }
        }
    }
}
