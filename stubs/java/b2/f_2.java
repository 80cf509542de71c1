/* Stands in for the obfuscated kotlin.sequences.DropTakeSequence: a sequence that can take its
 * first elements without wrapping itself again; b() is take() with the count callers use
 * (o_2.COUNT). */
package b2;

public interface f_2 extends i_2 {
    j_2 b();
}
