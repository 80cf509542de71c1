/*
 * The game keyboard's move-cursor-left key (GameKeyboardView, labelled with a left arrow); its
 * counterpart ButtonAction moves right. The single instance marks the key in the keyboard's
 * layout.
 */
package jp.pridanex.emulator;

public final class DpadAction implements Marker {
    public static final DpadAction INSTANCE = new DpadAction();

    private DpadAction() {
    }
}
