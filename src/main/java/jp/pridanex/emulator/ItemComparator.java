/*
 * Sorts objects by one of four keys picked at construction: entry rank, controller protocol
 * version, device display name ignoring case, or control draw order from highest to lowest. Every
 * branch casts both arguments, so the list being sorted must hold only the type that matches its
 * kind, or compare throws ClassCastException.
 */
package jp.pridanex.emulator;

import app.remote.tls.TrustedDevice;
import java.util.Comparator;
import java.util.Locale;
import ranking.Entry;
import runtime.ContextChecks;
import util.ListUtil;

public final class ItemComparator implements Comparator {

    /**
     * Picks the branch in compare: 0, 1 and 2 each pick a key, and any other value falls through
     * to the draw-order sort.
     */
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return ListUtil.compareValues((Integer) ((Entry) first).rank, (Integer) ((Entry) second).rank);
            case 1:
                return ListUtil.compareValues(((RemoteConnection) first).slot, ((RemoteConnection) second).slot);
            case 2:
                // Locale.ROOT keeps the lowercasing the same whatever the device locale is.
                String lower = ((TrustedDevice) first).displayName.toLowerCase(Locale.ROOT);
                ContextChecks.checkNotNullExpressionValue(lower, "toLowerCase(...)");
                String lower2 = ((TrustedDevice) second).displayName.toLowerCase(Locale.ROOT);
                ContextChecks.checkNotNullExpressionValue(lower2, "toLowerCase(...)");
                return ListUtil.compareValues(lower, lower2);
            default:
                // Descending order
                return ListUtil.compareValues(((DrawControlGeometry) second).control.capturePriority, ((DrawControlGeometry) first).control.capturePriority);
        }
    }
}
