/* Stands in for the obfuscated kotlin.ranges.IntRange: the ints from start to endInclusive. */
package Z1;

public final class d_2 extends b_2 {
    public d_2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    @Override
    public String toString() {
        return d + ".." + e;
    }
}
