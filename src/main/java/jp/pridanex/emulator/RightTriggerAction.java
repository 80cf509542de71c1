/*
 * The game keyboard's accents key (GameKeyboardView, bound to the right trigger): switches between
 * the accented letters and the letters. The single instance marks the key in the keyboard's
 * layout.
 */
package jp.pridanex.emulator;

public final class RightTriggerAction implements Marker {
    public static final RightTriggerAction INSTANCE = new RightTriggerAction();

    private RightTriggerAction() {
    }
}
