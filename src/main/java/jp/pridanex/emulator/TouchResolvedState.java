/*
 * Immutable value holding eleven input fields: a packet value, a button bit field, two trigger
 * values, four thumbstick axes and three boolean flags. Every field takes part in equals and
 * hashCode, so two instances compare equal only when every number and flag matches. Callers can
 * therefore compare consecutive states directly to detect any change. pauseRequested and
 * pauseRequestedByGesture are stored independently, and the constructor derives neither one from
 * the other.
 */
package jp.pridanex.emulator;

public final class TouchResolvedState {
    /**
     * packet is compared and hashed like the other ints, so a differing packet alone makes two
     * otherwise identical states unequal.
     */
    public final int packet;
    public final int buttons;
    public final int leftTrigger;
    public final int rightTrigger;
    public final int thumbLX;
    public final int thumbLY;
    public final int thumbRX;
    public final int thumbRY;
    public final boolean gameplayEnabled;
    public final boolean pauseRequested;
    public final boolean pauseRequestedByGesture;

    public TouchResolvedState(int packet, int buttons, int leftTrigger, int rightTrigger, int thumbLX, int thumbLY, int thumbRX, int thumbRY, boolean gameplayEnabled, boolean pauseRequested, boolean pauseRequestedByGesture) {
        this.packet = packet;
        this.buttons = buttons;
        this.leftTrigger = leftTrigger;
        this.rightTrigger = rightTrigger;
        this.thumbLX = thumbLX;
        this.thumbLY = thumbLY;
        this.thumbRX = thumbRX;
        this.thumbRY = thumbRY;
        this.gameplayEnabled = gameplayEnabled;
        this.pauseRequested = pauseRequested;
        this.pauseRequestedByGesture = pauseRequestedByGesture;
    }

    @Override
    public String toString() {
        return "TouchResolvedState(packet=" + this.packet + ", buttons=" + this.buttons + ", leftTrigger=" + this.leftTrigger + ", rightTrigger=" + this.rightTrigger + ", thumbLX=" + this.thumbLX + ", thumbLY=" + this.thumbLY + ", thumbRX=" + this.thumbRX + ", thumbRY=" + this.thumbRY + ", gameplayEnabled=" + this.gameplayEnabled + ", pauseRequested=" + this.pauseRequested + ", pauseRequestedByGesture=" + this.pauseRequestedByGesture + ")";
    }

    /**
     * Standard 31-multiplier chain in field order, using the fact that Boolean.hashCode yields
     * 1237 for false and 1231 for true. For example, all ints zero with gameplayEnabled false,
     * pauseRequested false and pauseRequestedByGesture true gives 1237, then 39584, then 1228335.
     */
    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.packet);
        result = result * 31 + Integer.hashCode(this.buttons);
        result = result * 31 + Integer.hashCode(this.leftTrigger);
        result = result * 31 + Integer.hashCode(this.rightTrigger);
        result = result * 31 + Integer.hashCode(this.thumbLX);
        result = result * 31 + Integer.hashCode(this.thumbLY);
        result = result * 31 + Integer.hashCode(this.thumbRX);
        result = result * 31 + Integer.hashCode(this.thumbRY);
        result = result * 31 + Boolean.hashCode(this.gameplayEnabled);
        result = result * 31 + Boolean.hashCode(this.pauseRequested);
        result = result * 31 + Boolean.hashCode(this.pauseRequestedByGesture);
        return result;
    }

    /**
     * Field-by-field primitive comparison, consistent with hashCode; a null or
     * non-TouchResolvedState argument returns false through the instanceof test.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TouchResolvedState)) return false;
        TouchResolvedState touchResolvedState = (TouchResolvedState)other;
        if (this.packet != touchResolvedState.packet) return false;
        if (this.buttons != touchResolvedState.buttons) return false;
        if (this.leftTrigger != touchResolvedState.leftTrigger) return false;
        if (this.rightTrigger != touchResolvedState.rightTrigger) return false;
        if (this.thumbLX != touchResolvedState.thumbLX) return false;
        if (this.thumbLY != touchResolvedState.thumbLY) return false;
        if (this.thumbRX != touchResolvedState.thumbRX) return false;
        if (this.thumbRY != touchResolvedState.thumbRY) return false;
        if (this.gameplayEnabled != touchResolvedState.gameplayEnabled) return false;
        if (this.pauseRequested != touchResolvedState.pauseRequested) return false;
        return this.pauseRequestedByGesture == touchResolvedState.pauseRequestedByGesture;
    }
}
