/*
 * Stands in for kotlin's list builder (renamed): a list that grows while it is filled and that
 * listutil.Lists.build turns into a read-only list.
 */
package builders;

import java.util.ArrayList;

public final class GrowableList extends ArrayList<Object> {
    public GrowableList(int initialCapacity) {
        super(initialCapacity);
    }
}
