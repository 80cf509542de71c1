/* Stands in for the obfuscated sequence type that take() yields (kotlin.sequences.Sequence as
 * returned by DropTakeSequence.take and TakeSequence). */
package b2;

public interface j_2 extends i_2 {
}
