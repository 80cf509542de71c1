/*
 * Reports true once AppUpdater.cancelToken no longer holds the value captured at
 * construction. A running task can poll it to learn that its run was cancelled or replaced.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class VersionChangeCheck implements BooleanSupplier {
    public final long expectedVersion;

    public VersionChangeCheck(long expectedVersion) {
        this.expectedVersion = expectedVersion;
    }

    @Override
    public final boolean getAsBoolean() {
        return expectedVersion != AppUpdater.cancelToken.get();
    }
}
