/* Stands in for the obfuscated iterator of a kotlin.sequences sequence as the code walks one:
 * hasNext()/next() over the sequence's values. */
package b2;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class h_2 implements Iterator {
    private final Iterator iterator;

    public h_2(Sequence sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
