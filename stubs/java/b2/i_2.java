/* Stands in for the obfuscated kotlin.sequences.Sequence: a lazily evaluated series of values.
 * It is a kotlin.sequences.Sequence, so kotlin-stdlib's sequence functions do the work. */
package b2;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public interface i_2 extends Sequence<Object> {
    /** Views a kotlin-stdlib sequence as this type. */
    static i_2 of(Sequence sequence) {
        if (sequence instanceof i_2) {
            return (i_2) sequence;
        }
        return new i_2() {
            @Override
            public Iterator<Object> iterator() {
                return sequence.iterator();
            }
        };
    }
}
