/*
 * Holds an immutable description of a touch control's secondary behavior that compares by value,
 * so two configurations can be tested for equality or used as map keys. Every field is final and
 * set once in the constructor, and the no-argument constructor fills in defaults. equals, hashCode
 * and toString all cover the same eight fields, so adding a field means updating all three
 * together.
 */
package jp.pridanex.emulator;

import androidx.annotation.NonNull;

/**
 * Secondary behavior of a touch control: its trigger, action, analog output and tuning values.
 */
public final class TouchSecondaryBehavior {
    public final String trigger;
    public final String action;
    public final String analogOutput;
    public final TouchAnalogTuning analogTuning;
    public final boolean enablesRelativeLook;
    public final float relativeLookScale;
    public final float holdSeconds;
    public final float dragThresholdPoints;

    public TouchSecondaryBehavior(@NonNull final String trigger, @NonNull final String action,
            @NonNull final String analogOutput, @NonNull final TouchAnalogTuning analogTuning,
            final boolean enablesRelativeLook, final float relativeLookScale,
            final float holdSeconds, final float dragThresholdPoints) {
        this.trigger = trigger;
        this.action = action;
        this.analogOutput = analogOutput;
        this.analogTuning = analogTuning;
        this.enablesRelativeLook = enablesRelativeLook;
        this.relativeLookScale = relativeLookScale;
        this.holdSeconds = holdSeconds;
        this.dragThresholdPoints = dragThresholdPoints;
    }

    public TouchSecondaryBehavior() {
        // Defaults: every string is "none", relative look is off with scale 1, the hold is 0.3 and
        // the drag threshold is 14. Each call creates its own TouchAnalogTuning, so default
        // instances never share a tuning object.
        this("none", "none", "none", new TouchAnalogTuning(), false, 1f, 0.3f, 14f);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // instanceof is also false for null, so equals(null) returns false. Because the class is
        // final, no subclass can make equality asymmetric.
        if (!(o instanceof TouchSecondaryBehavior)) return false;
        TouchSecondaryBehavior that = (TouchSecondaryBehavior) o;
        // The strings and the tuning are compared without null checks and rely on the @NonNull
        // contract. A null field here throws NullPointerException.
        return trigger.equals(that.trigger)
                && action.equals(that.action)
                && analogOutput.equals(that.analogOutput)
                && analogTuning.equals(that.analogTuning)
                && enablesRelativeLook == that.enablesRelativeLook
                && Float.compare(relativeLookScale, that.relativeLookScale) == 0
                && Float.compare(holdSeconds, that.holdSeconds) == 0
                && Float.compare(dragThresholdPoints, that.dragThresholdPoints) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the fields with the 31 multiplier in the same order as equals. Integer overflow
        // simply wraps, which does no harm to a hash.
        int result = trigger.hashCode();
        result = 31 * result + action.hashCode();
        result = 31 * result + analogOutput.hashCode();
        result = 31 * result + analogTuning.hashCode();
        result = 31 * result + Boolean.hashCode(enablesRelativeLook);
        result = 31 * result + Float.hashCode(relativeLookScale);
        result = 31 * result + Float.hashCode(holdSeconds);
        result = 31 * result + Float.hashCode(dragThresholdPoints);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "TouchSecondaryBehavior(trigger=" + trigger
                + ", action=" + action
                + ", analogOutput=" + analogOutput
                + ", analogTuning=" + analogTuning
                + ", enablesRelativeLook=" + enablesRelativeLook
                + ", relativeLookScale=" + relativeLookScale
                + ", holdSeconds=" + holdSeconds
                + ", dragThresholdPoints=" + dragThresholdPoints + ')';
    }
}
