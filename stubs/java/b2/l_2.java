/* Stands in for the obfuscated kotlin.sequences.SequencesKt: the sequence functions the code
 * calls, each handing on to kotlin-stdlib. */
package b2;

import java.util.List;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class l_2 {
    private l_2() {
    }

    /** filter(predicate). */
    public static i_2 H(Sequence sequence, V1.c_2 predicate) {
        return i_2.of(SequencesKt.filter(sequence, value -> (Boolean) predicate.g(value)));
    }

    /** firstOrNull(). */
    public static Object I(Sequence sequence) {
        return SequencesKt.firstOrNull(sequence);
    }

    /** generateSequence(seed, next): seed, then next of each value until next gives null. */
    public static i_2 J(Object seed, V1.c_2 next) {
        return i_2.of(SequencesKt.generateSequence(seed, value -> next.g(value)));
    }

    /** mapNotNull(transform): the non-null results of transform. */
    public static i_2 K(Sequence sequence, V1.c_2 transform) {
        return i_2.of(SequencesKt.mapNotNull(sequence, value -> transform.g(value)));
    }

    /** toList(). */
    public static List L(Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
