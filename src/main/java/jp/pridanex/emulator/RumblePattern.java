/*
 * Value holding parallel timing and amplitude arrays for a rumble pattern, with hashing based on
 * array contents.
 */
package jp.pridanex.emulator;

import java.util.Arrays;

public final class RumblePattern {
    public final long[] timings;
    public final int[] amplitudes;

    /**
     * The arrays are stored by reference without copying, so callers must not modify them
     * afterwards.
     */
    public RumblePattern(long[] timings, int[] amplitudes) {
        this.timings = timings;
        this.amplitudes = amplitudes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (o instanceof RumblePattern) {
                RumblePattern other = (RumblePattern)o;
                if (W1.j_2.a(this.timings, other.timings) && W1.j_2.a(this.amplitudes, other.amplitudes)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the content hashes as timings hash times 31 plus amplitudes hash, so changing
        // an array's contents after storing the pattern as a key changes its hash.
        return Arrays.hashCode(this.timings) * 31 + Arrays.hashCode(this.amplitudes);
    }

    @Override
    public final String toString() {
        return "RumbleTestPattern(timings=" + Arrays.toString(this.timings) + ", amplitudes=" + Arrays.toString(this.amplitudes) + ")";
    }
}
