/*
 * Receives the text the game keyboard submits for a keyboard request of the core.
 */
package jp.pridanex.emulator;

public interface KeyboardSubmitListener {
    void onSubmit(XboxKeyboardRequest request, String text);
}
