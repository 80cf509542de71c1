/*
 * Wraps one RemoteControllerState as a PairingResult, with equality, hashing and text all derived
 * from that single state.
 */
package app.remote.tls;

import internals.Intrinsics;

public final class AcceptedState implements PairingResult {
    public final RemoteControllerState state;

    public AcceptedState(RemoteControllerState state) {
        this.state = state;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AcceptedState)) {
            return false;
        } else {
            AcceptedState accepted = (AcceptedState)other;
            return Intrinsics.areEqual(this.state, accepted.state);
        }
    }

    @Override
    public final int hashCode() {
        // Dereferences state, so hashing needs a non-null state even though the constructor stores
        // whatever it is given.
        return this.state.hashCode();
    }

    @Override
    public final String toString() {
        return "Accepted(state=" + this.state + ')';
    }
}
