/*
 * Reapplies a dialog's buttons through DialogUtils.applyButtons each time a Boolean arrives. It
 * uses the stored checked flags, or all false when the value is true.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;

import java.util.Arrays;
import java.util.function.Consumer;

public final class MultiChoiceListener implements Consumer {
    public final boolean[] checked;
    public final AlertDialog dialog;
    public final int[] icons;
    public final String[] labels;
    public final Runnable[] actions;

    public MultiChoiceListener(final AlertDialog dialog,
                               final int[] icons,
                               final Runnable[] actions,
                               final String[] labels,
                               final boolean[] checked) {
        this.checked = checked;
        this.dialog = dialog;
        this.icons = icons;
        this.labels = labels;
        this.actions = actions;
    }

    @Override
    public final void accept(final Object value) {
        // The array is cloned so the stored checked flags never change. For example, {true, false}
        // with value true applies {false, false} but keeps {true, false} for later calls.
        var other = checked.clone();
        final var cleared = (boolean) value;
        if (cleared) Arrays.fill(other, false);
        DialogUtils.bindDialogChoices(dialog, icons, actions, labels, other);
    }
}
