/*
 * A BooleanSupplier over an RtcConnection. Kind 0 asks whether the connection is current. Any
 * other kind is true while its state is neither 3 nor 4.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class StateCheckSupplier implements BooleanSupplier {
    public final int kind;
    public final RtcConnection owner;

    public StateCheckSupplier(final RtcConnection owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            default: {
                return this.owner.state != 3 && this.owner.state != 4;
            }
            case 0: {
                return this.owner.isCurrent();
            }
        }
    }
}
