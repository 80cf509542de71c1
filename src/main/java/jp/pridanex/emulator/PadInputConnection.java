/*
 * Input connection that turns IME input into dispatches on the target view's inputHandler. Code 0
 * carries text, 1 a single delete and 2 an editor action. Composing text is kept locally and only
 * dispatched when it is finished; commitText dispatches its own text and drops the pending buffer.
 */
package jp.pridanex.emulator;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

public final class PadInputConnection extends BaseInputConnection {
    public String composing = "";
    public final KeyInputView target;

    public PadInputConnection(KeyInputView owner, KeyInputView view) {
        // false marks this as a connection that is not a full editor; the owner, not the view
        // passed here, receives every dispatch.
        super(view, false);
        this.target = owner;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        this.composing = text.toString();
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Committed text replaces the pending composition, which is discarded without being
        // dispatched.
        this.composing = "";
        KeyInputView view = this.target;
        String value = text.toString();
        view.inputHandler.reportMessage(0, value);
        return true;
    }

    @Override
    public boolean finishComposingText() {
        if (!this.composing.isEmpty()) {
            KeyInputView view = this.target;
            String text = this.composing;
            view.inputHandler.reportMessage(0, text);
        }
        this.composing = "";
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int before, int after) {
        // While composing, deletion only trims the local buffer; for example, "abc" with before 5
        // becomes "". Otherwise one delete is dispatched per character, capped at 128. after is
        // ignored.
        boolean empty = this.composing.isEmpty();
        KeyInputView view = this.target;
        if (!empty) {
            String text = this.composing;
            this.composing = text.substring(0, Math.max(0, text.length() - before));
        } else {
            for (int i = 0; i < Math.min(before, 128); i++) {
                view.inputHandler.reportMessage(1, "");
            }
        }
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Raw key events bypass the composing buffer and go straight to the target.
        return this.target.handleKeyEvent(event);
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // Pending composition is flushed first so its text arrives before the action.
        finishComposingText();
        KeyInputView view = this.target;
        view.inputHandler.reportMessage(2, "");
        return true;
    }
}
