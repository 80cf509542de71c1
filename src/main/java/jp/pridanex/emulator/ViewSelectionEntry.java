/*
 * Value pair of weak references to a view and a selection; hashCode mixes the two references'
 * hashes with a factor of 31.
 */
package jp.pridanex.emulator;

import java.lang.ref.WeakReference;

public final class ViewSelectionEntry {
    public final WeakReference view;
    public final WeakReference selection;

    public ViewSelectionEntry(WeakReference view, WeakReference selection) {
        this.view = view;
        this.selection = selection;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ViewSelectionEntry)) {
            return false;
        }
        ViewSelectionEntry viewSelectionEntry = (ViewSelectionEntry) obj;
        if (W1.j_2.a(this.view, viewSelectionEntry.view) && W1.j_2.a(this.selection, viewSelectionEntry.selection)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // WeakReference keeps Object's identity hashCode, so two entries hash alike only when they
        // hold the very same reference objects, not merely the same referents; both fields must be
        // non-null here.
        return this.selection.hashCode() + (this.view.hashCode() * 31);
    }

    public final String toString() {
        return "Entry(view=" + this.view + ", selection=" + this.selection + ")";
    }
}
