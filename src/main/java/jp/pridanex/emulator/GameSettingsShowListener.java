/*
 * Wires the game-settings dialog's buttons once it is showing, because AlertDialog buttons exist
 * only after show. The positive button gets a SettingsClickListener with all the captured state
 * (status text, labels, entries, input field and done callback). The neutral button gets a
 * MultiClickListener with only the activity, dialog, status text and labels.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Everything is captured at construction, so the listeners see the same views and list objects
 * that the dialog was built with.
 */
public final class GameSettingsShowListener implements DialogInterface.OnShowListener {
    public final GameSettingsActivity activity;
    public final AlertDialog dialog;
    public final TextView statusText;
    public final String[] labels;
    public final ArrayList entries;
    public final EditText input;
    public final OptionSelector onDone;

    public GameSettingsShowListener(GameSettingsActivity gameSettingsActivity, AlertDialog alertDialog, TextView textView, String[] strArr, ArrayList arrayList, EditText editText, OptionSelector onDone) {
        this.activity = gameSettingsActivity;
        this.dialog = alertDialog;
        this.statusText = textView;
        this.labels = strArr;
        this.entries = arrayList;
        this.input = editText;
        this.onDone = onDone;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        LinkedHashMap linkedHashMap = GameSettingsActivity.TITLE_RES_IDS;
        GameSettingsActivity gameSettingsActivity = this.activity;
        gameSettingsActivity.getClass();
        AlertDialog alertDialog = this.dialog;
        // -1 is the positive button; setting a listener on the button view replaces the builder's
        // handler, so the dialog no longer closes on its own when that button is pressed.
        View positiveButton = alertDialog.getButton(-1);
        TextView textView = this.statusText;
        ArrayList arrayList = this.entries;
        EditText editText = this.input;
        OptionSelector done = this.onDone;
        String[] strArr1 = this.labels;
        positiveButton.setOnClickListener(new SettingsClickListener(gameSettingsActivity, alertDialog, textView, strArr1, arrayList, editText, done));
        // -3 is the neutral button, and it gets the same direct-listener treatment.
        alertDialog.getButton(-3).setOnClickListener(new MultiClickListener(gameSettingsActivity, alertDialog, textView, strArr1));
    }
}
