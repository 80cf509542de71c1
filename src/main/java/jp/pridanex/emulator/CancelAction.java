/*
 * The game keyboard's space key (GameKeyboardView): inserts a space. The single instance marks the
 * key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class CancelAction implements Marker {
    public static final CancelAction INSTANCE = new CancelAction();

    private CancelAction() {
    }
}
