/*
 * The game keyboard's cancel key (GameKeyboardView): closes the keyboard without submitting. The
 * single instance marks the key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class CloseAction implements Marker {
    public static final CloseAction INSTANCE = new CloseAction();

    private CloseAction() {
    }
}
