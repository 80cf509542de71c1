/*
 * Stands in for the data-class hash helpers (renamed outlined Kotlin code) that fold one field into
 * a running hash: (hash of the field + accumulated) * multiplier. The code calls the same two
 * folds under several names.
 */
package hashing;

import java.util.Objects;

public final class HashCombiner {
    private HashCombiner() {
    }

    /** Folds a string (null hashes as 0): (value.hashCode() + acc) * multiplier. */
    public static int combineString(int acc, int multiplier, String value) {
        return (Objects.hashCode(value) + acc) * multiplier;
    }

    /** Folds an int: (Integer.hashCode(value) + acc) * multiplier. */
    public static int combineInt(int value, int acc, int multiplier) {
        return (Integer.hashCode(value) + acc) * multiplier;
    }

    public static int combine(int acc, int multiplier, String value) {
        return combineString(acc, multiplier, value);
    }

    public static int combine(int value, int acc, int multiplier) {
        return combineInt(value, acc, multiplier);
    }

    public static int hashString(int acc, int multiplier, String value) {
        return combineString(acc, multiplier, value);
    }

    public static int addString(int acc, int multiplier, String value) {
        return combineString(acc, multiplier, value);
    }

    public static int hashInt(int value, int acc, int multiplier) {
        return combineInt(value, acc, multiplier);
    }

    public static int addInt(int value, int acc, int multiplier) {
        return combineInt(value, acc, multiplier);
    }
}
