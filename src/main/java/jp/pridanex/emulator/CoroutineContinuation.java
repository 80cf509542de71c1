/*
 * Holds state across suspension for RemoteHost.awaitPairingApproval. Its fields keep values across
 * a resume, and l records the resumed result and re-enters that method with this object.
 */
package jp.pridanex.emulator;

import java.util.UUID;

public final class CoroutineContinuation
extends O1.c_2 {
    public UUID requestId;
    public Object state;
    public m2.d_2 handle;
    public int counter;
    public Object result;
    public int labelBits;
    public final RemoteHost owner;

    public CoroutineContinuation(RemoteHost remoteHost, O1.c_2 continuationBase) {
        super(continuationBase);
        this.owner = remoteHost;
    }

    @Override
    public final Object l(Object object) {
        this.result = object;
        // Integer.MIN_VALUE has only the top bit set, so the OR marks labelBits without changing
        // its lower bits.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.awaitPairingApproval(null, null, 0, this);
    }
}
