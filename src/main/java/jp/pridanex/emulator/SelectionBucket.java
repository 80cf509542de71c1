/*
 * Buttons collected for one shortcut slot while a selection is pending; AppStorage.migratePending
 * merges them into the pending set of that slot.
 */
package jp.pridanex.emulator;

import java.util.HashSet;

public final class SelectionBucket {
    public final HashSet<Integer> values = new HashSet<>();
}
