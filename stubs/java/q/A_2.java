/* Stands in for the obfuscated androidx.compose.foundation.layout.RowKt: a is rowMeasurePolicy. */
package q;

public final class A_2 {
    private A_2() {
    }

    public static B_2 a(e_2 arrangement, P.d_2 alignment, D.q_2 composer, int changed) {
        return new B_2(arrangement, alignment);
    }
}
