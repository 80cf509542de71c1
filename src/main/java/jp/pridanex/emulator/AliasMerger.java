/*
 * Runs one of several actions chosen by kind, with target fixed at construction and the item
 * supplied on each call. Each case casts both values to the types it expects, so pairing a kind
 * with the wrong target throws ClassCastException. The actions cover map removal, set insertion,
 * overlay updates, launcher refreshes, error display, motion forwarding, netplay actions, settings
 * navigation and text sync.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

public final class AliasMerger implements Consumer {
    public final int kind;
    public final Object target;

    public AliasMerger(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object item) {
        switch (kind) {
            case 0:
                ((HashMap) target).remove((String) item);
                return;

            case 1:
                EmulatorActivity activity = (EmulatorActivity) target;
                Boolean hasFirmware = (Boolean) item;
                // The overlay changes only while the activity is live and its overlay state is
                // ready; the item sets forced, visibility is recomputed by shouldShow, and
                // updateOverlay runs whether or not the overlay is shown.
                if (!activity.shuttingDown && !activity.isDestroyed() && activity.overlayState.ready) {
                    activity.overlayState.forced = hasFirmware;
                    activity.overlayVisible = activity.overlayState.shouldShow();
                    if (activity.overlayVisible) activity.showOverlay();
                    activity.updateOverlay();
                }
                return;

            case 2:
                Activity activity2 = (Activity) item;
                RuntimeException e = (RuntimeException) target;
                GameShortcuts.showError(activity2, e);
                return;

            case 3:
                List games = (List) item;
                LauncherActivity launcherActivity = (LauncherActivity) target;
                // The launcher redraws only while it is alive and observing games, and only when
                // update reports a change; showGameList runs only while listShown is false.
                if (!launcherActivity.isDestroyed() && !launcherActivity.isFinishing() && launcherActivity.gamesObserved
                        && launcherActivity.games.addGames(games, true)) {
                    if (!launcherActivity.listShown) launcherActivity.showGameList();
                    launcherActivity.refreshList();
                }
                return;

            case 4:
                MotionEvent event = (MotionEvent) item;
                Activity candidate = DialogStack.findActivity(((AlertDialog) target).getContext());
                // Motion events reach the emulator only when the dialog's activity is an
                // EmptyMarker; for any other activity they are dropped.
                if (candidate instanceof EmptyMarker) {
                    ((EmulatorActivity) (EmptyMarker) candidate).handleMotionEvent(event);
                }
                return;

            case 5:
                Runnable action = (Runnable) item;
                ((NetplayActivity) target).leaveRunnable(action);
                return;

            case 6:
                Runnable runnable = (Runnable) item;
                NetplayService netplayService = (NetplayService) target;
                java.util.concurrent.ExecutorService executorService = netplayService.worker;
                try {
                    executorService.execute(runnable);
                } catch (RejectedExecutionException e2) {
                    return;
                }
                return;

            case 7:
                ((TreeSet) target).add((String) item);
                return;

            case 8:
                SettingItem row = (SettingItem) item;
                SettingsNavigator settingsNavigator = (SettingsNavigator) target;
                settingsNavigator.openItem(row);
                return;

            default:
                String value = (String) item;
                EditText editText = (EditText) target;
                // Contents are compared first, so setText, and the text watchers it fires, are
                // skipped when the text already matches.
                if (!value.contentEquals(editText.getText())) {
                    editText.setText(value);
                }
        }
    }
}
