/*
 * Replaces each active touch pointer of the gamepad overlay on the idle poll. Kind 0: a free-look
 * pointer whose finger stopped keeps no look velocity; its axes go to zero from its current
 * position, and changed is set so the overlay sends a new frame.
 */
package jp.pridanex.emulator;

public final class PointerUpdater {
    public final int kind;
    public final W1.p_2 changed;

    public PointerUpdater(int kind, W1.p_2 changed) {
        this.kind = kind;
        this.changed = changed;
    }

    public final Object update(Object pointerId, Object value) {
        TouchPointer pointer = (TouchPointer) value;
        if (pointer.role == TouchSource.NativeLook && (pointer.axisX != 0.0f || pointer.axisY != 0.0f)) {
            changed.d = true;
            return TouchPointer.copy(pointer, pointer.x, pointer.y, pointer.pressure, pointer.buttonMaskOverride,
                    pointer.x, pointer.y, 0.0f, 0.0f, 0);
        }
        return pointer;
    }
}
