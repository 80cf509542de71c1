/*
 * Stands in for Compose's updateChangedFlags (renamed): the changed flags handed to a
 * restarted group, where "different" bits become "same" and the low/high pair is folded.
 */
package session;

public final class Randomizer {
    private static final int LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001_0;
    private static final int HIGH_BITS = LOW_BITS << 1;
    private static final int OTHER_BITS = ~(LOW_BITS | HIGH_BITS);

    private Randomizer() {
    }

    public static int adjust(int flags) {
        int low = flags & LOW_BITS;
        int high = flags & HIGH_BITS;
        return (flags & OTHER_BITS) | (low | (high >> 1)) | ((low << 1) & high);
    }
}
