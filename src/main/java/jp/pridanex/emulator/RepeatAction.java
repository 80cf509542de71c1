/*
 * The game keyboard's shift key (GameKeyboardView): switches the letters between lower and upper
 * case. The single instance marks the key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class RepeatAction implements Marker {
    public static final RepeatAction INSTANCE = new RepeatAction();

    private RepeatAction() {
    }
}
