/*
 * The game keyboard's symbols key (GameKeyboardView, bound to the left trigger): switches between
 * the symbol page and the letters. The single instance marks the key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class LeftTriggerAction implements Marker {
    public static final LeftTriggerAction INSTANCE = new LeftTriggerAction();

    private LeftTriggerAction() {
    }
}
