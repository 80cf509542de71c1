/* Stands in for the obfuscated merged small lambdas of Compose foundation; kind 10 is the key
 * function that itemsIndexed(items, key) gives LazyListScope: index -> key(index, items[index]). */
package A0;

import java.util.List;

public final class g_2 implements V1.c_2 {
    private final V1.e_2 key;
    private final List items;

    public g_2(int kind, V1.e_2 key, List items) {
        if (kind != 10) {
            throw new IllegalArgumentException("Unknown lambda kind " + kind);
        }
        this.key = key;
        this.items = items;
    }

    @Override
    public Object g(Object index) {
        int i = ((Number) index).intValue();
        return key.f(index, items.get(i));
    }
}
