/*
 * Runnable that imports a JSON object into a HUD overlay store, with the behaviour chosen by mode.
 * Mode 0 only imports and drops any failure. Every other mode imports when the JSON is present,
 * then always drains the pending queue and posts the drained list to the overlay's handler.
 */
package jp.pridanex.emulator;

import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ProfileResponseTask implements Runnable {
    public final HudOverlayState processor;
    public final JSONObject json;
    public final int mode;

    public ProfileResponseTask(HudOverlayState m, JSONObject jSONObject, int n) {
        this.mode = n;
        this.processor = m;
        this.json = jSONObject;
    }

    @Override
    public final void run() {
        // Only case 0 returns here; all other modes fall through to the code after the switch.
        switch (this.mode) {
            case 0: {
                JSONObject jSONObject = this.json;
                HudOverlayState hudOverlay2 = this.processor;
                try {
                    HudOverlayState.importJson(hudOverlay2.store, jSONObject);
                } catch (Exception exception) {
                    return;
                }
                return;
            }
        }
        HudOverlayState hudOverlay = this.processor;
        Handler handler = hudOverlay.handler;
        JSONObject nullable = this.json;
        PendingQueue queue = hudOverlay.queue;
        try {
            if (nullable != null) {
                HudOverlayState.importJson(hudOverlay.store, nullable);
            }
        }
        catch (Exception ignored) {
            // A failed import still releases the pending queue below
        }
        finally {
            ArrayList arrayList = queue.drain();
            // The drained list is posted, so its items are handled on the handler's thread and not
            // on this one.
            handler.post(new UiTask2(9, arrayList));
        }
    }
}
