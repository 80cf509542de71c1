/*
 * The dismiss callback of a touch control's property dialog (ControlDialogHandler, kind 2): the
 * dialog keeps no work that must be undone when it closes, so dismissing it only ends the edit.
 */
package jp.pridanex.emulator;

public final class ChannelEvent implements V1.a_2 {
    public final int kind;

    public ChannelEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        return I1.o_2.a;
    }
}
