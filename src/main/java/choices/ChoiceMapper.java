/*
 * Maps the small fixed choice sets that are kept as plain ints (view modes, settings item kinds)
 * between their stored value and their position. Values run from 1 to the size of the set, so
 * value v sits at position v - 1, and values(n) lists 1..n in order.
 */
package choices;

public final class ChoiceMapper {
    private ChoiceMapper() {
    }

    /** The values of a set of the given size, in order: values(4) is {1, 2, 3, 4}. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** The position of a value in its set; 0 is not a value and throws. */
    public static int ordinal(int value) {
        if (value <= 0) {
            throw new NullPointerException("No choice for value " + value);
        }
        return value - 1;
    }
}
