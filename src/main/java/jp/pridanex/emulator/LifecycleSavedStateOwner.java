/*
 * Supplies a lifecycle and a saved-state store to code that needs an owner outside a normal
 * activity. The constructor attaches the controller, then calls restore with null because there is
 * no earlier state to supply, and then sets the lifecycle straight to RESUMED.
 * getSavedStateRegistry returns the controller's store.
 */
package jp.pridanex.emulator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import statecontrol.StateStoreController;
import statestore.StateStore;
import statestore.StateStoreOwner;

public final class LifecycleSavedStateOwner implements LifecycleOwner, StateStoreOwner {
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public final StateStoreController savedStateController = new StateStoreController(this);

    public LifecycleSavedStateOwner() {
        savedStateController.attach();
        savedStateController.restore(null);
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public final StateStore getSavedStateRegistry() {
        return (StateStore) savedStateController.store;
    }

    @Override
    public final LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }
}
