/*
 * Wraps a ProfileSlotView, passing it unchanged to the superclass constructor.
 */
package jp.pridanex.emulator;

public final class ShellViewHolder extends g1.a0_2 {

    public ShellViewHolder(ProfileSlotView view) {
        super(view);
    }
}
