/*
 * Stands in for androidx.savedstate.SavedStateRegistryController (renamed): makes the owner's
 * store, attaches it while the owner is still INITIALIZED, and restores it once from a saved
 * Bundle (null when there is none).
 */
package statecontrol;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import statestore.StateStore;
import statestore.StateStoreOwner;

public final class StateStoreController {
    public final StateStoreOwner owner;
    public final StateStore store = new StateStore();
    private boolean attached;

    public StateStoreController(StateStoreOwner owner) {
        this.owner = owner;
    }

    public void attach() {
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        attached = true;
    }

    public void restore(Bundle savedState) {
        if (!attached) {
            attach();
        }
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is " + owner.getLifecycle().getCurrentState());
        }
        store.performRestore(savedState);
    }
}
