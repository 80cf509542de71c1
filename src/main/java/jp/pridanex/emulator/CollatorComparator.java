/*
 * Orders app entries by label with a locale Collator, then by package name, so apps with the same
 * label keep a stable order.
 */
package jp.pridanex.emulator;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator<AppEntry> {
    public final Collator collator;

    public CollatorComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(AppEntry a, AppEntry b) {
        int byLabel = collator.compare(a.label, b.label);
        return byLabel != 0 ? byLabel : a.packageName.compareTo(b.packageName);
    }
}
