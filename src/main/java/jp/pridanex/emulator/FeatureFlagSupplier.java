/*
 * Returns a fixed boolean for each mode, for code that takes a BooleanSupplier. Modes 0, 3 and 4
 * give true. Modes 1, 2, 5 and every other value, including negatives, give false.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class FeatureFlagSupplier implements BooleanSupplier {
    public final int mode;

    public FeatureFlagSupplier(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.mode) {
            case 0:
                return true;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return false;
            default:
                return false;
        }
    }
}
