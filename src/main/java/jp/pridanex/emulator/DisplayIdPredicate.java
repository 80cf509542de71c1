/*
 * Predicate matching a Display whose id equals the one given at construction; a non-Display input
 * fails with ClassCastException.
 */
package jp.pridanex.emulator;

import android.view.Display;

import java.util.function.Predicate;

public final class DisplayIdPredicate implements Predicate {
    public DisplayIdPredicate(int displayId) {
        this.displayId = displayId;
    }

    @Override
    public final boolean test(Object display) {
        return ((Display)display).getDisplayId() == displayId;
    }

    public final int displayId;
}
