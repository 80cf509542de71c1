/*
 * Stands in for the API-level outline around android.app.GameState (renamed): create makes a
 * GameState for a mode and a loading flag; prepare is the outline's class check, nothing to do on
 * the platforms this code runs it on (API 33 and above).
 */
package compat;

import android.app.GameState;

public final class GameStateFactory {
    private GameStateFactory() {
    }

    public static void prepare() {
    }

    public static GameState create(int mode, boolean loading) {
        return new GameState(loading, mode);
    }
}
