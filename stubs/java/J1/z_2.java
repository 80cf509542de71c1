/* Stands in for the obfuscated kotlin.collections.EmptySet: the shared empty read-only set d. */
package J1;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

public final class z_2 extends AbstractSet implements Serializable {
    public static final z_2 d = new z_2();

    private z_2() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public String toString() {
        return "[]";
    }

    private Object readResolve() {
        return d;
    }
}
