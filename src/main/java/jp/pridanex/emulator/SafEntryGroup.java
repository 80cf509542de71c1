/*
 * Groups launch entries that share the first entry's display name, serial and version, and keeps
 * an unmodifiable copy of the list. An empty list throws when list.get(0) is called.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SafEntryGroup {
    public final String label;
    public final String path;
    public final String kind;
    public final boolean multiple;
    public final List entries;

    public SafEntryGroup(List list) {
        LaunchConfig first = (LaunchConfig) list.get(0);
        this.label = first.displayName;
        this.path = first.serial;
        this.kind = first.version;
        // The copy is made first, so later changes to the caller's list do not reach entries.
        this.entries = Collections.unmodifiableList(new ArrayList(list));
        // multiple is true for any size except 1, for example 3 entries.
        this.multiple = list.size() != 1;
    }
}
