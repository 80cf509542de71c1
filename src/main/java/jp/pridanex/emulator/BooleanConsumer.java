/*
 * Passes each Boolean it receives to the overlay's setActivityButtonsHidden; both kinds do the
 * same thing.
 */
package jp.pridanex.emulator;

import java.util.function.Consumer;

public final class BooleanConsumer implements Consumer {
    public final int kind;
    public final HintState target;

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean value = (Boolean) obj;
                W1.j_2.b(value);
                // The value is unboxed here, so a null Boolean never reaches the overlay as a
                // primitive.
                boolean bl = value.booleanValue();
                target.setActivityButtonsHidden(bl);
                break;

            default:
                value = (Boolean) obj;
                W1.j_2.b(value);
                bl = value.booleanValue();
                target.setActivityButtonsHidden(bl);
                break;
        }
    }

    public BooleanConsumer(HintState overlayView, int type) {
        this.kind = type;
        this.target = overlayView;
    }
}
