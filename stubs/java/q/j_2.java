/* Stands in for the obfuscated androidx.compose.foundation.layout.BoxKt: c is the box measure
 * policy for a content alignment. */
package q;

public final class j_2 {
    private j_2() {
    }

    public static l0.y_2 c(P.b_2 alignment) {
        return new l0.y_2(alignment);
    }
}
