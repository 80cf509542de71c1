/* Stands in for FontWeight under a named type: labelWeight Medium (500), valueWeight SemiBold
 * (600). */
package fonts;

public final class TextWeight extends A0.n_2 {
    public static final TextWeight labelWeight = new TextWeight(500);
    public static final TextWeight valueWeight = new TextWeight(600);

    private TextWeight(int weight) {
        super(weight);
    }
}
