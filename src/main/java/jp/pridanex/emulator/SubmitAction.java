/*
 * The game keyboard's done key (GameKeyboardView): submits the text for the keyboard request. The
 * single instance marks the key in the keyboard's layout.
 */
package jp.pridanex.emulator;

public final class SubmitAction implements Marker {
    public static final SubmitAction INSTANCE = new SubmitAction();

    private SubmitAction() {
    }
}
