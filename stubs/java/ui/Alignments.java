/* Stands in for the Alignment companion under its named type: start and columnStart (Start),
 * center (Center), boxStart (TopStart), rowTop (Top), centerVertically (CenterVertically). */
package ui;

public final class Alignments {
    public static final P.c_2 start = P.b_2.p;
    public static final P.c_2 columnStart = P.b_2.p;
    public static final P.b_2 center = P.b_2.h;
    public static final P.b_2 boxStart = P.b_2.d;
    public static final P.d_2 rowTop = P.b_2.m;
    public static final VerticalAlignment centerVertically = P.b_2.o;

    private Alignments() {
    }
}
