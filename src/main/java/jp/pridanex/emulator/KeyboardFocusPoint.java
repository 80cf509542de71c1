/*
 * Immutable pair of column and row floats, compared by value, with a matching hash and a readable
 * string form.
 */
package jp.pridanex.emulator;

// Focus position on the game keyboard grid.
public final class KeyboardFocusPoint {
    public final float column;
    public final float row;

    public KeyboardFocusPoint(float column, float row) {
        this.column = column;
        this.row = row;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardFocusPoint)) {
            return false;
        }
        KeyboardFocusPoint other = (KeyboardFocusPoint) obj;
        // Float.compare rather than == makes NaN equal to NaN and tells 0.0f from -0.0f, which
        // keeps equals consistent with the Float.hashCode values used below.
        if (Float.compare(this.column, other.column) != 0) {
            return false;
        }
        return Float.compare(this.row, other.row) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines the two as 31 * hash(column) + hash(row), so swapping column and row usually
        // changes the hash.
        int hash = Float.hashCode(this.column) * 31;
        return Float.hashCode(this.row) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GameKeyboardFocusPoint(column=");
        sb.append(this.column);
        sb.append(", row=");
        float r1 = this.row;
        return D.s_2.n(sb, r1, ')');
    }
}
