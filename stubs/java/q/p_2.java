/* Stands in for the obfuscated androidx.compose.foundation.layout.ColumnKt: a is
 * columnMeasurePolicy with Arrangement.Top. */
package q;

public final class p_2 {
    private p_2() {
    }

    public static q_2 a(P.c_2 alignment, D.q_2 composer, int changed) {
        return new q_2(h_2.a, alignment);
    }
}
