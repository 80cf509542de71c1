/* Stands in for the obfuscated merged sequence wrappers of kotlin.sequences: kind 0 is
 * distinctBy(selector), kind 2 sortedWith(comparator) and kind 3 map(transform). Each hands on to
 * kotlin.sequences.SequencesKt. */
package b2;

import java.util.Comparator;
import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Holds a source sequence and a function, and each iterator() call builds the matching
 * kotlin-stdlib distinctBy, sortedWith or map sequence over the source.
 */
public final class c_2 implements i_2 {
    private final int kind;
    private final Sequence source;
    private final Object function;

    public c_2(int kind, Sequence source, Object function) {
        if (kind != 0 && kind != 2 && kind != 3) {
            throw new IllegalArgumentException("Unknown sequence kind " + kind);
        }
        this.kind = kind;
        this.source = source;
        this.function = function;
    }

    @Override
    public Iterator<Object> iterator() {
        switch (kind) {
            case 0: {
                V1.c_2 selector = (V1.c_2) function;
                return SequencesKt.distinctBy(source, value -> selector.g(value)).iterator();
            }
            case 2:
                return SequencesKt.sortedWith(source, (Comparator) function).iterator();
            default: {
                V1.c_2 transform = (V1.c_2) function;
                return SequencesKt.map(source, value -> transform.g(value)).iterator();
            }
        }
    }
}
