/*
 * Holds a code, a timestamp and an item list. count is fixed at construction, while items is an
 * unmodifiable view, so later changes to the passed list show through items but not count.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListHolder {
    public final int code;
    public final long timestamp;
    public final int count;
    public final List items;
    public final String label;

    public ListHolder(int code, long timestamp, ArrayList arrayList, String label) {
        this.code = code;
        this.timestamp = timestamp;
        this.count = arrayList.size();
        this.items = Collections.unmodifiableList(arrayList);
        this.label = label;
    }
}
