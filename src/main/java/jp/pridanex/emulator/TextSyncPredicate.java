/*
 * Updates an EditText from a toggle. When checked it shows the fixed text, otherwise the given
 * value, and it records the checked state in a shared array.
 */
package jp.pridanex.emulator;

import android.widget.EditText;

import java.util.function.BiPredicate;

public final class TextSyncPredicate implements BiPredicate<String, Boolean> {
    /**
     * Slot 0 receives the latest checked state, so the array's owner can read it.
     */
    public final boolean[] flags;
    public final EditText editText;
    public final String text;
    public TextSyncPredicate(boolean[] reason, EditText owner, String message) {
        this.flags = reason;
        this.editText = owner;
        this.text = message;
    }
    @Override
    public final boolean test(String value, Boolean checked) {
        this.flags[0] = checked.booleanValue();
        EditText owner = this.editText;
        owner.setText(checked.booleanValue() ? this.text : value);
        // Puts the caret at the end of the new text. The test always returns true.
        owner.setSelection(owner.length());
        return true;
    }
}
