/*
 * Pairs a frame rectangle with a list of controls. Equality and hashing combine both fields.
 */
package jp.pridanex.emulator;

import android.graphics.RectF;

import java.util.ArrayList;

/** Draw geometry of a D-pad: its frame and its controls. Compared by value. */
public final class DpadDrawGeometry {
    public final RectF frame;
    public final ArrayList controls;

    public DpadDrawGeometry(RectF frame, ArrayList controls) {
        this.frame = frame;
        this.controls = controls;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        boolean result;
        if (o instanceof DpadDrawGeometry) {
            DpadDrawGeometry other = (DpadDrawGeometry) o;
            RectF frame = other.frame;
            // RectF equality compares the four coordinates, and ArrayList equality compares
            // elements in order, so reordered controls are not equal.
            result = this.frame.equals(frame) && controls.equals(other.controls);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the frame hash plus the controls hash. Changing the rect or the
        // list after using an instance as a key changes the hash.
        int result = frame.hashCode() * 31;
        return controls.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "DpadDrawGeometry(frame=" + frame + ", controls=" + controls + ")";
    }
}
