/*
 * Reports true while the activity has no search running. Both kinds return the same value, and the
 * flag is read at each call, so the answer always follows its latest state.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class MetadataFlagSupplier implements BooleanSupplier {
    public final int kind;
    public final MetadataActivity activity;

    public MetadataFlagSupplier(MetadataActivity metadataActivity, int type) {
        this.kind = type;
        this.activity = metadataActivity;
    }

    @Override
    public final boolean getAsBoolean() {
        // kind only selects a branch; both branches negate searchRunning.
        return switch (this.kind) {
            case 0 -> {
                boolean searchRunning = this.activity.busy;
                yield !searchRunning;
            }
            default -> {
                boolean searchRunning2 = this.activity.busy;
                yield !searchRunning2;
            }
        };
    }
}
