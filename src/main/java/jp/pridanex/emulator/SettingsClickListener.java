/*
 * Click handler for a game-settings edit dialog that reads the entered or chosen value. It passes
 * that value, with the dialog, the value view and the key, to
 * GameSettingsActivity.startBackgroundWork.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SettingsClickListener implements android.view.View.OnClickListener {
    public final String[] keys;
    public final TextView valueView;
    public final ArrayList choices;
    public final EditText input;
    public final OptionSelector selection;
    public final GameSettingsActivity activity;
    public final AlertDialog dialog;

    public SettingsClickListener(GameSettingsActivity activity, AlertDialog dialog, TextView valueView, String[] keys, ArrayList choices, EditText input, OptionSelector selection) {
        this.activity = activity;
        this.dialog = dialog;
        this.valueView = valueView;
        this.keys = keys;
        this.choices = choices;
        this.input = input;
        this.selection = selection;
    }

    @Override
    public final void onClick(View v) {
        LinkedHashMap titleResIds = GameSettingsActivity.TITLE_RES_IDS;
        GameSettingsActivity activity = this.activity;
        // Only keys[0] is read, and it is read at click time, so a value written there after
        // construction is the one used.
        String key = keys[0];
        ArrayList choices = this.choices;
        // Free text input is used when there are no predefined choices.
        String value = choices.isEmpty() ? input.getText().toString() : (String) choices.get(selection.selectedIndex);
        TextView valueView = this.valueView;
        activity.startBackgroundWork(dialog, valueView, key, value);
    }
}
