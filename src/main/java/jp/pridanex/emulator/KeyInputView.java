/*
 * Turns soft-keyboard and key input into callback messages: 0 carries typed text, 1 means delete
 * and 2 means enter. The view is transparent but focusable in touch mode, so it can hold focus and
 * bring up the IME. Every IME session gets a PadInputConnection bound to this view. handleKeyEvent
 * overrides nothing, so key events reach it only when other code calls it.
 */
package jp.pridanex.emulator;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/// Invisible text-editor view that forwards keyboard input to the emulator.
///
/// Each IME request gets a fresh input connection backed by this view.
public final class KeyInputView extends View {
    // Receives the text, delete and enter messages.
    public final EmulatorCallback inputHandler;

    /// Stores the callback and sets the view up as an invisible, focusable
    /// editor that accessibility services skip.
    public KeyInputView(EmulatorActivity activity, EmulatorCallback inputHandler) {
        super(activity);
        this.inputHandler = inputHandler;
        setFocusableInTouchMode(true);
        setAlpha(0);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /// Supplies a new input connection for a plain-text IME session.
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        // No extract UI keeps the IME from opening a full-screen editor in landscape, and the
        // action key is shown as Done.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
        return new PadInputConnection(this, this);
    }

    /// Declares this view as a text editor so the IME connects to it.
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /// Forwards DEL, ENTER and printable key-down events to the callback.
    ///
    /// Returns false for other keys and for key-up events so that the
    /// framework handles them.
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        int code = event.getKeyCode();
        EmulatorCallback handler = this.inputHandler;
        if (code == KeyEvent.KEYCODE_DEL) {
            handler.reportMessage(1, "");
            return true;
        }
        if (code == KeyEvent.KEYCODE_ENTER) {
            handler.reportMessage(2, "");
            return true;
        }
        // getUnicodeChar applies the event's meta state, so Shift+a is sent as "A". Keys with no
        // character, such as arrows, return 0. Dead-key accent values carry a high flag bit that
        // makes them negative, so they fail isValidCodePoint and fall through.
        int uc = event.getUnicodeChar();
        if (uc != 0 && Character.isValidCodePoint(uc)) {
            handler.reportMessage(0, new String(Character.toChars(uc)));
            return true;
        }
        return false;
    }

}
