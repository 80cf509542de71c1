/*
 * Stands in for androidx.savedstate.SavedStateRegistry (renamed): the state an owner was restored
 * with, kept until its parts are consumed by key.
 */
package statestore;

import android.os.Bundle;

public final class StateStore {
    private Bundle restoredState;
    private boolean restored;

    /** Takes the saved state once; a second restore is an error. */
    public void performRestore(Bundle savedState) {
        if (restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        restoredState = savedState == null ? null : new Bundle(savedState);
        restored = true;
    }

    /** The state saved under key, handed out once; null when there is none. */
    public Bundle consumeRestoredStateForKey(String key) {
        if (!restored) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
        }
        if (restoredState == null) {
            return null;
        }
        Bundle state = restoredState.getBundle(key);
        restoredState.remove(key);
        if (restoredState.isEmpty()) {
            restoredState = null;
        }
        return state;
    }
}
