/*
 * UI-thread end of two background jobs, picked by the constructor. Kind 0 (GameInfoActivity):
 * the game details load with id loadId finished; unless a newer load started or the screen is
 * gone, its screenshots replace the shown ones and the details are drawn from the metadata (null
 * shows the no-metadata text). Kind 1 (EmulatorActivity): the screen mode at index of modes was
 * sent to the core (applied says whether it took); the choice dialog closes and the game screen's
 * dialogs take clicks again.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public final class UiUpdateTask3 implements Runnable {
    public final int kind;
    public final Object activity;
    public final int loadId;
    public final ArrayList<Bitmap> screenshots;
    public final GameMetadata metadata;
    public final boolean flag;
    public final DialogInterface dialog;
    public final int[] modes;

    public UiUpdateTask3(GameInfoActivity activity, int loadId, ArrayList<Bitmap> screenshots, GameMetadata metadata, boolean noKey) {
        this.kind = 0;
        this.activity = activity;
        this.loadId = loadId;
        this.screenshots = screenshots;
        this.metadata = metadata;
        this.flag = noKey;
        this.dialog = null;
        this.modes = null;
    }

    public UiUpdateTask3(EmulatorActivity activity, DialogInterface dialog, boolean applied, int[] modes, int index) {
        this.kind = 1;
        this.activity = activity;
        this.dialog = dialog;
        this.flag = applied;
        this.modes = modes;
        this.loadId = index;
        this.screenshots = null;
        this.metadata = null;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            GameInfoActivity info = (GameInfoActivity) activity;
            if (loadId != info.loadCounter || info.isFinishing() || info.isDestroyed()) {
                return;
            }
            info.bitmaps.clear();
            info.bitmaps.addAll(screenshots);
            info.showGameDetails(metadata, flag);
            return;
        }
        EmulatorActivity emulator = (EmulatorActivity) activity;
        emulator.dialogActionPending = false;
        if (!flag) {
            Log.w("xenia", "Screen mode " + modes[loadId] + " not applied");
        }
        if (!emulator.destroyed && !emulator.isFinishing()) {
            dialog.dismiss();
        }
    }
}
