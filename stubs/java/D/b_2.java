/* Stands in for the obfuscated Compose runtime functions class (SnapshotStateKt and friends):
 * mutableStateOf (m) and the changed-flags update of a restarted composable (s). */
package D;

public final class b_2 {
    /** Bits of each parameter's "changed" triple that mark Same (low) and Different (high). */
    private static final int CHANGED_LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001_0;
    private static final int CHANGED_HIGH_BITS = CHANGED_LOW_BITS << 1;
    private static final int CHANGED_MASK = ~(CHANGED_LOW_BITS | CHANGED_HIGH_BITS);

    private b_2() {
    }

    /** mutableStateOf(value): a new state holding value, shared safely between threads. */
    public static l0_2 m(Object value) {
        return new Value(value);
    }

    /** updateChangedFlags: turns a caller's Same/Different parameter flags into Uncertain, so a
     * restarted composable compares its arguments again. */
    public static int s(int flags) {
        int lowBits = flags & CHANGED_LOW_BITS;
        int highBits = flags & CHANGED_HIGH_BITS;
        return (flags & CHANGED_MASK) | (lowBits | (highBits >> 1)) | ((lowBits << 1) & highBits);
    }

    private static final class Value implements l0_2 {
        private volatile Object value;

        Value(Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "MutableState(value=" + value + ")@" + Integer.toHexString(hashCode());
        }
    }
}
