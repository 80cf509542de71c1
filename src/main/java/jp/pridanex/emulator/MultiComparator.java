/*
 * Comparator whose kind selects one of three orderings over raw objects.
 */
package jp.pridanex.emulator;

import android.view.View;

import java.util.Comparator;
import java.util.Locale;

public final class MultiComparator implements Comparator {
    public final int kind;

    public MultiComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                // Language tags are ordered by each locale's name written in its own language,
                // ignoring case, so entries sort by native name rather than by tag code.
                String tag1 = (String) first;
                String tag2 = (String) second;
                Locale locale1 = Locale.forLanguageTag(tag1);
                String displayName1 = locale1.getDisplayName(Locale.forLanguageTag(tag1));
                Locale locale2 = Locale.forLanguageTag(tag2);
                String displayName2 = locale2.getDisplayName(Locale.forLanguageTag(tag2));
                return displayName1.compareToIgnoreCase(displayName2);
            case 1:
                // The Integers compare as unsigned, so a negative value such as -1 sorts after
                // every non-negative one.
                int unsignedPriority1 = (Integer) first;
                int unsignedPriority2 = (Integer) second;
                return Integer.compareUnsigned(unsignedPriority1, unsignedPriority2);
            default:
                // The arguments are swapped, which gives descending Z order, so the view with the
                // highest elevation comes first.
                return Float.compare(((View) second).getZ(), ((View) first).getZ());
        }
    }
}
