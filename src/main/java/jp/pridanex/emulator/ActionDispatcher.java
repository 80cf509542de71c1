/*
 * Translates a ControllerButton into one of the injected callbacks, chosen by ordinal and by
 * isLocal. Ordinal 0 calls the local or remote open action, ordinal 1 the local or remote close
 * action, ordinal 2 does nothing, and ordinal 3 calls onStopLocal only when isLocal is false. Any
 * higher ordinal throws H1.a_2. Every handled case returns I1.o_2.a.
 */
package jp.pridanex.emulator;

public final class ActionDispatcher implements V1.c_2 {
    public final boolean isLocal;
    public final SettingEditAction onOpenLocal;
    public final V1.a_2 onOpenRemote;
    public final CancelEditAction onCloseLocal;
    public final DialogDismisser onCloseRemote;
    public final SettingEditAction onStopLocal;

    public ActionDispatcher(final boolean isLocal, final SettingEditAction onOpenLocal, final V1.a_2 onOpenRemote,
                            final CancelEditAction onCloseLocal, final DialogDismisser onCloseRemote, final SettingEditAction onStopLocal) {
        this.isLocal = isLocal;
        this.onOpenLocal = onOpenLocal;
        this.onOpenRemote = onOpenRemote;
        this.onCloseLocal = onCloseLocal;
        this.onCloseRemote = onCloseRemote;
        this.onStopLocal = onStopLocal;
    }

    @Override
    public final Object g(final Object object) {
        ControllerButton action = (ControllerButton) object;
        W1.j_2.e(action, "action");
        // Uses ordinals, so reordering ControllerButton constants changes which callback runs.
        switch (action.ordinal()) {
            case 0:
                if (isLocal) {
                    onOpenLocal.a();
                    break;
                } else {
                    onOpenRemote.a();
                    break;
                }
            case 1:
                if (isLocal) {
                    onCloseLocal.invoke();
                    break;
                } else {
                    onCloseRemote.a();
                    break;
                }
            case 2:
                break;
            case 3:
                // onStopLocal runs only when the dispatcher is not local; for a local one, ordinal
                // 3 does nothing.
                if (!isLocal) {
                    onStopLocal.a();
                    break;
                }
                break;
            default:
                throw new H1.a_2();
        }
        return I1.o_2.a;
    }
}
