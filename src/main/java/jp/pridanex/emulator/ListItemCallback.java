/*
 * Takes a boxed index, converts it with intValue and reads that element from items, then always
 * returns null; kind 0 and every other kind take the same steps.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ListItemCallback extends W1.k_2 implements V1.c_2 {
    public final int kind;
    public final List items;

    public ListItemCallback(int i, List list) {
        super(1);
        this.kind = i;
        this.items = list;
    }

    @Override
    public final Object g(Object obj) {
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                this.items.get(intValue);
                return null;
            default:
                int intValue2 = ((Number) obj).intValue();
                this.items.get(intValue2);
                return null;
        }
    }
}
