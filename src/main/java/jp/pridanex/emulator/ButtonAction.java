/*
 * The game keyboard's move-cursor-right key (GameKeyboardView, labelled with a right arrow and
 * bound to the right shoulder button); its counterpart DpadAction moves left. The single instance
 * marks the key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class ButtonAction implements Marker {
    public static final ButtonAction INSTANCE = new ButtonAction();

    private ButtonAction() {
    }
}
