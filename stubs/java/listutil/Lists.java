/* Stands in for kotlin's buildList finishing step (renamed): the filled builder as a read-only list. */
package listutil;

import builders.GrowableList;

import java.util.Collections;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    public static List<Object> build(GrowableList builder) {
        return Collections.unmodifiableList(builder);
    }
}
