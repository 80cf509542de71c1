/* Stands in for the obfuscated kotlin.sequences.TakeSequence as the keyboard's suggestion list
 * uses it: the first COUNT elements of a sequence. */
package b2;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class o_2 implements j_2, f_2 {
    /** How many elements the take keeps: the suggestion row shows at most four words. */
    public static final int COUNT = 4;

    private final Sequence source;

    public o_2(Sequence source) {
        this.source = source;
    }

    @Override
    public j_2 b() {
        return this;
    }

    @Override
    public Iterator<Object> iterator() {
        return SequencesKt.take(source, COUNT).iterator();
    }
}
