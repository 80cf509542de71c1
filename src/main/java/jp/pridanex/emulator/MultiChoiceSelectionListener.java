/*
 * Keeps a caller-owned set in step with a multi-choice dialog. Checking item i adds values[i], and
 * unchecking removes it. values must be at least as long as the item list, or a click throws.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;

import java.util.HashSet;

public final class MultiChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int[] values;
    public final HashSet selected;

    public MultiChoiceSelectionListener(HashSet selected, int[] values) {
        this.selected = selected;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int index, boolean checked) {
        int flag = ControllerShortcutsActivity.DEFAULT_CODE;
        HashSet selected = this.selected;
        int[] values = this.values;
        if (checked) {
            selected.add(values[index]);
            return;
        }
        selected.remove(values[index]);
    }
}
