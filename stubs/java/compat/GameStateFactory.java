/*
 * Stands in for the API-level outline around android.app.GameState (renamed): create makes a
 * GameState for a mode and a loading flag; prepare is the outline's class check, nothing to do on
 * the platforms this code runs it on (API 33 and above); getResultReceiver reads the probe_result
 * extra through the typed API 33 getParcelableExtra.
 */
package compat;

import android.app.GameState;
import android.content.Intent;
import android.os.ResultReceiver;

public final class GameStateFactory {
    private GameStateFactory() {
    }

    public static void prepare() {
    }

    public static GameState create(int mode, boolean loading) {
        return new GameState(loading, mode);
    }

    public static ResultReceiver getResultReceiver(Intent intent) {
        return intent.getParcelableExtra("probe_result", ResultReceiver.class);
    }
}
