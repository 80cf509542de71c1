/*
 * Reports whether the HistoryActivity is idle by negating its busy flag. Every kind gives the same
 * answer, read fresh on each call.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class HistoryIdleSupplier implements BooleanSupplier {
    public final int kind;
    public final HistoryActivity activity;

    public HistoryIdleSupplier(final HistoryActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            default: {
                return !this.activity.busy;
            }
            case 0: {
                return !this.activity.busy;
            }
        }
    }
}
