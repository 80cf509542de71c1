/*
 * Looks up one session's history entry in HudOverlayState's store and hands the outcome back to the
 * activity through runOnUiThread. Mode 0 lists the entry's records and posts them as DeferredUiTask kind
 * 8. Any other mode exports the entry to a file and posts it as DeferredUiTask kind 9. Failures post
 * HistoryTask codes instead, tagged with the same index.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class HistoryLoadTask implements Runnable {
    public final int mode;
    public final HistoryActivity activity;
    public final String titleId;
    public final int index;

    public HistoryLoadTask(HistoryActivity historyActivity, String str, int i, int i2) {
        this.mode = i2;
        this.activity = historyActivity;
        this.titleId = str;
        this.index = i;
    }

    @Override
    public final void run() {
        HistoryActivity activity = this.activity;
        int index = this.index;
        String titleId = this.titleId;
        switch (this.mode) {
            case 0:
                try {
                    JSONObject entry = HudOverlayState.findSession(HudOverlayState.getStore(activity), titleId);
                    // A title with no entry yields an empty list, not a failure.
                    List list = entry == null ? Collections.EMPTY_LIST : HudOverlayState.getLogs(entry);
                    activity.runOnUiThread(new DeferredUiTask(activity, index, list, 8));
                } catch (Exception e) {
                    activity.runOnUiThread(new HistoryTask(activity, index, 0));
                }
                return;
            default:
                try {
                    JSONObject entry = HudOverlayState.findSession(HudOverlayState.getStore(activity), titleId);
                    if (entry == null) {
                        // A missing entry is thrown into the catch below, so it reports like any
                        // other export failure.
                        throw new IOException();
                    }
                    File file = HudOverlayState.exportEntry(activity, entry);
                    activity.runOnUiThread(new DeferredUiTask(activity, index, file, 9));
                } catch (Exception e) {
                    activity.runOnUiThread(new HistoryTask(activity, index, 2));
                    activity.runOnUiThread(new HistoryTask(activity, index, 0));
                }
                return;
        }
    }
}
