/*
 * The default back policy of a SidebarLayout (kind 3): back is always allowed until the page
 * sets its own check.
 */
package jp.pridanex.emulator;

import java.util.function.BooleanSupplier;

public final class ViewPolicy implements BooleanSupplier {
    public final int kind;

    public ViewPolicy(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        return true;
    }
}
