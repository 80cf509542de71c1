/*
 * Runnable that performs one of three jobs, chosen by which constructor was used. Mode 0 sets or
 * resets a game setting and posts either the refreshed table or the error to the UI thread. Mode 1
 * runs a native tool change and then refreshes the tools. Mode 2 starts a game intent only if the
 * entry is still listed unchanged. The fields target and extra hold a dialog, entry, intent, text
 * view or third string, depending on the mode.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ActionTask2 implements Runnable {
    /**
     * Fixed at 0, 1 or 2 by the constructor; run sends every value other than 0 and 1 to the
     * launcher branch.
     */
    public final int mode;
    public final TvAwareActivity activity;
    public final String first;
    public final String second;
    /**
     * This is an AlertDialog in modes 0 and 1 and a GameEntry in mode 2; run casts it without
     * checking.
     */
    public final Object target;
    public final Object extra;

    public ActionTask2(GameSettingsActivity gameSettingsActivity, String first, String second, AlertDialog alertDialog, TextView textView) {
        this.mode = 0;
        this.activity = gameSettingsActivity;
        this.first = first;
        this.second = second;
        this.target = alertDialog;
        this.extra = textView;
    }

    public ActionTask2(LauncherActivity launcherActivity, GameEntry gameEntry, String first, String second, Intent intent) {
        this.mode = 2;
        this.activity = launcherActivity;
        this.target = gameEntry;
        this.first = first;
        this.second = second;
        this.extra = intent;
    }

    public ActionTask2(ToolsActivity toolsActivity, String first, String second, String third, AlertDialog alertDialog) {
        this.mode = 1;
        this.activity = toolsActivity;
        this.first = first;
        this.second = second;
        this.extra = third;
        this.target = alertDialog;
    }

    @Override
    public final void run() {
        String str2 = this.second;
        String str = this.first;
        Object extraArg = this.extra;
        Object obj = this.target;
        TvAwareActivity tvAwareActivity = this.activity;
        switch (this.mode) {
            case 0: {
                LinkedHashMap linkedHashMap = GameSettingsActivity.TITLE_RES_IDS;
                GameSettingsActivity gameSettingsActivity = (GameSettingsActivity) tvAwareActivity;
                AlertDialog alertDialog = (AlertDialog) obj;
                try {
                    // A null first string takes the withSession path with SessionCallbacks built
                    // on the same settings; otherwise first is the key and second the value given
                    // to setValue.
                    if (str == null) {
                        GameSettings gameSettings = gameSettingsActivity.gameSettings;
                        gameSettings.withSession(new SessionCallbacks(gameSettings));
                    } else {
                        gameSettingsActivity.gameSettings.setValue(str, str2);
                    }
                    // The table is built on this thread and handed to the UI task together with
                    // the dialog and key. An exception from updating or from building the table
                    // instead posts the error variant, which gets the text view.
                    String[][] strArrC = gameSettingsActivity.gameSettings.readEntries();
                    gameSettingsActivity.runOnUiThread(new TaskRunnable2(gameSettingsActivity, strArrC, alertDialog, str));
                } catch (Exception e) {
                    gameSettingsActivity.runOnUiThread(new TaskRunnable2(gameSettingsActivity, (TextView) extraArg, e, alertDialog));
                }
                return;
            }
            case 1: {
                String third = (String) extraArg;
                AlertDialog alertDialog2 = (AlertDialog) obj;
                int defaultState = ToolsActivity.DEFAULT_STATE;
                ToolsActivity toolsActivity = (ToolsActivity) tvAwareActivity;
                try {
                    AndroidTools.changeNative(toolsActivity.nativeHandle, this.first, toolsActivity.titleId, toolsActivity.selectedTitleId, this.second, third);
                    // The dialog is optional; when present it is handled on the UI thread through
                    // DialogAction mode 2, while refreshTools runs on this thread right after.
                    if (alertDialog2 != null) {
                        toolsActivity.runOnUiThread(new DialogAction(alertDialog2, 2));
                    }
                    toolsActivity.refresh();
                } catch (Exception e2) {
                    // The error is reported whether or not there is a dialog; only the UI
                    // follow-up depends on the dialog.
                    toolsActivity.showError(e2);
                    if (alertDialog2 != null) {
                        toolsActivity.runOnUiThread(new ActionRunnable(toolsActivity, alertDialog2, e2, 0));
                    }
                }
                return;
            }
            default: {
                int defaultState = LauncherActivity.DEFAULT_STATE;
                LauncherActivity launcherActivity = (LauncherActivity) tvAwareActivity;
                // A destroyed or finishing activity gets no launch.
                if (launcherActivity.isDestroyed() || launcherActivity.isFinishing()) {
                    return;
                }
                ArrayList arrayList = (ArrayList) launcherActivity.games.items;
                GameEntry gameEntry = (GameEntry) obj;
                // The intent starts only if the entry is still in the list and its path and
                // launch module still equal the strings captured at creation; a removed or changed
                // entry makes this a no-op.
                if (arrayList.contains(gameEntry) && gameEntry.path.equals(str) && gameEntry.launchModule.equals(str2)) {
                    launcherActivity.startActivity((Intent) extraArg);
                    return;
                }
                return;
            }
        }
    }
}
