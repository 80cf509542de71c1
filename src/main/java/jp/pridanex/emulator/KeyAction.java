/*
 * The game keyboard's delete key (GameKeyboardView): removes the character before the cursor and
 * repeats while held. The single instance marks the key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class KeyAction implements Marker {
    public static final KeyAction INSTANCE = new KeyAction();

    private KeyAction() {
    }
}
