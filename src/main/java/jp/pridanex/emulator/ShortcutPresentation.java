/*
 * Immutable value holding a shortcut's drawable resource id, its AnchorPosition placement and its
 * size in dp. It has value equality, a matching hash and a readable string form.
 */
package jp.pridanex.emulator;

public final class ShortcutPresentation {
    public final int drawable;
    public final AnchorPosition placement;
    public final int sizeDp;

    public ShortcutPresentation(int n, AnchorPosition anchorPosition, int n2) {
        this.drawable = n;
        this.placement = anchorPosition;
        this.sizeDp = n2;
    }

    /**
     * Equal only when all three fields match; placement is compared with ==, so two placements
     * count as equal only if they are the same instance.
     */
    public final boolean equals(Object object) {
        int n;
        ShortcutPresentation shortcutPresentation;
        if (this == object) {
            return true;
        }
        if (object instanceof ShortcutPresentation && this.drawable == (shortcutPresentation = (ShortcutPresentation)object).drawable && this.placement == shortcutPresentation.placement && this.sizeDp == shortcutPresentation.sizeDp) {
            n = 1;
        } else {
            n = 0;
        }
        return n != 0;
    }

    /**
     * Combines the same three fields that equals uses with the usual multiplier 31, so equal
     * objects always hash alike.
     */
    public final int hashCode() {
        int n = Integer.hashCode((int)this.drawable);
        int n2 = this.placement.hashCode();
        int n3 = Integer.hashCode((int)this.sizeDp);
        return (n * 31 + n2) * 31 + n3;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ShortcutPresentation(drawable=");
        stringBuilder.append(this.drawable);
        stringBuilder.append(", placement=");
        stringBuilder.append((Object)this.placement);
        stringBuilder.append(", sizeDp=");
        stringBuilder.append(this.sizeDp);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
