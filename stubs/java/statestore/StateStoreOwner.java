/* Stands in for androidx.savedstate.SavedStateRegistryOwner (renamed): a lifecycle owner with a saved-state store. */
package statestore;

import androidx.lifecycle.LifecycleOwner;

public interface StateStoreOwner extends LifecycleOwner {
    StateStore getSavedStateRegistry();
}
