/*
 * A validated controller shortcut: it links an action name that OverlayToggle.find recognizes with
 * two or three distinct buttons from a fixed set, stored in sorted order. conflicts compares two
 * entries, and checkShortcuts builds an unmodifiable list in which no two entries conflict. Both
 * throw IllegalArgumentException at the first bad input.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class BindingEntry {

    // Key codes of the controller buttons a shortcut may use.
    public static final Set validButtons;

    static {
        validButtons = Collections.unmodifiableSet(
            new HashSet<Integer>(
                Arrays.asList(new Integer[]{
                        Integer.valueOf(96), Integer.valueOf(97), Integer.valueOf(99), Integer.valueOf(100),
                        Integer.valueOf(19), Integer.valueOf(20), Integer.valueOf(21), Integer.valueOf(22),
                        Integer.valueOf(108), Integer.valueOf(109), Integer.valueOf(106), Integer.valueOf(107),
                        Integer.valueOf(102), Integer.valueOf(103), Integer.valueOf(104), Integer.valueOf(105)})));
    }

    public final String action;

    public final List buttons;

    public BindingEntry(String action, Collection collection) {
        if (OverlayToggle.fromKey(action) == null || collection == null) {
            throw new IllegalArgumentException("Unknown shortcut action");
        }
        // The TreeSet drops duplicates and sorts, so a size that differs from the input means a
        // button was repeated. Example: [97, 96, 96] gives {96, 97}, size 2 against 3, and is
        // rejected, while [97, 96] is kept as [96, 97].
        TreeSet t = new TreeSet(collection);
        if (t.size() != collection.size() || t.size() < 2 || t.size() > 3 || !validButtons.containsAll(t)) {
            throw new IllegalArgumentException("A shortcut needs two or three distinct controller buttons");
        }
        this.action = action;
        // buttons is always sorted ascending and cannot be modified.
        this.buttons = Collections.unmodifiableList(new ArrayList(t));
    }

    // Two shortcuts conflict when they share an action or one's buttons contain the other's.
    public static boolean conflicts(BindingEntry object, BindingEntry object2) {
        if (!object.action.equals(object2.action)) {
            List buttons = object.buttons;
            List buttons2 = object2.buttons;
            // Example: {96, 97} and {96, 97, 99} conflict because the larger list contains the
            // smaller, while {96, 97} and {96, 99} do not.
            if (!buttons.containsAll(buttons2) && !buttons2.containsAll(buttons)) {
                return false;
            }
        }
        return true;
    }

    public static List checkShortcuts(Collection names) {
        // More entries than there are OverlayToggle values cannot all have distinct actions, and
        // equal actions conflict, so such a collection is rejected up front.
        if (names == null || names.size() > OverlayToggle.values().length) {
            throw new IllegalArgumentException("Invalid shortcut collection");
        }
        ArrayList checked = new ArrayList();
        Iterator iterator = names.iterator();
        while (iterator.hasNext()) {
            BindingEntry binding = (BindingEntry) iterator.next();
            // Each new entry is checked against every entry accepted so far, so n entries take up
            // to n(n-1)/2 checks; a null entry is rejected.
            if (binding != null) {
                Iterator existing = checked.iterator();
                while (existing.hasNext()) {
                    if (BindingEntry.conflicts((BindingEntry) existing.next(), binding)) {
                        throw new IllegalArgumentException("Conflicting shortcut");
                    }
                }
                checked.add(binding);
                continue;
            }
            throw new IllegalArgumentException("Invalid shortcut");
        }
        // The returned list keeps the input order.
        return Collections.unmodifiableList(checked);
    }
}
