/*
 * Runs a controller-bar step for a profile session through ArchiveUtils and always returns
 * DialogResult.VALUE.
 */
package jp.pridanex.emulator;

import callbacks.PairFunction;
import results.DialogResult;
import session.ProfileSession;
import session.Randomizer;

public final class SessionStepAction implements PairFunction {
    public final ControlsLayoutController store;
    public final StateHolderLabels listener;
    public final ModernTouchEditorCallbacks config;

    public SessionStepAction(ControlsLayoutController store, StateHolderLabels listener,
                             ModernTouchEditorCallbacks config, int ignored) {
        this.store = store;
        this.listener = listener;
        this.config = config;
    }


    @Override
    public Object invoke(Object session, Object playerIndexObject) {
        var profileSession = (ProfileSession) session;
        var flags = Randomizer.adjust(1);
        ArchiveUtils.ControllerBar(store, listener, config, profileSession, flags);
        return DialogResult.VALUE;
    }
}
