/*
 * Immutable integer rectangle given by its four edges, with value equality and float center
 * points.
 */
package app.animation;

public final class FocusBounds {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    /**
     * Edges are stored as given; nothing requires left to be at most right or top at most bottom,
     * and centers are computed either way.
     */
    public FocusBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns the midpoint as a float so odd spans keep their half pixel: left 10 and right 15
     * give 12.5.
     */
    public final float centerX() {
        return (this.left + this.right) * 0.5F;
    }

    public final float centerY() {
        return (this.top + this.bottom) * 0.5F;
    }

    @Override
    public final String toString() {
        return "ControllerFocusBounds(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the order left, top, right, bottom with multiplier 31, consistent
        // with equals comparing those four fields.
        int result = Integer.hashCode(this.left) * 31;
        result += Integer.hashCode(this.top);
        result *= 31;
        result += Integer.hashCode(this.right);
        result *= 31;
        return result + Integer.hashCode(this.bottom);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FocusBounds)) {
            return false;
        } else if (this.left != ((FocusBounds) other).left) {
            return false;
        } else if (this.top != ((FocusBounds) other).top) {
            return false;
        } else if (this.right != ((FocusBounds) other).right) {
            return false;
        } else {
            return this.bottom == ((FocusBounds) other).bottom;
        }
    }
}
