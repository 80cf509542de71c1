/*
 * Stands in for the same outlined data-class hash folds as HashCombiner, under the names
 * XboxKeyboardRequest uses.
 */
package hashing;

public final class Hashes {
    private Hashes() {
    }

    public static int addString(int acc, int multiplier, String value) {
        return HashCombiner.combineString(acc, multiplier, value);
    }

    public static int addInt(int value, int acc, int multiplier) {
        return HashCombiner.combineInt(value, acc, multiplier);
    }
}
