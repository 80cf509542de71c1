/*
 * Holds a code, a stamp (the total the list stands for, such as its byte size) and an item list.
 * size is fixed at construction, while items is an unmodifiable view, so later changes to the
 * passed list show through items but not size.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListHolder {
    public final int code;
    public final long stamp;
    public final int size;
    public final List items;
    public final String label;

    public ListHolder(int code, long stamp, ArrayList arrayList, String label) {
        this.code = code;
        this.stamp = stamp;
        this.size = arrayList.size();
        this.items = Collections.unmodifiableList(arrayList);
        this.label = label;
    }
}
