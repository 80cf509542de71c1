/*
 * Which ripple a pressable shows: primary is bounded by the node, secondary spreads past it.
 * NodeDefaults resolves the primary one and makes the secondary one a composition-local default.
 */
package app.layout;

public final class ImageFlags {
    public static final ImageFlags primary = new ImageFlags(true);
    public static final ImageFlags secondary = new ImageFlags(false);

    public final boolean bounded;

    public ImageFlags(boolean bounded) {
        this.bounded = bounded;
    }
}
