/*
 * The ripple's opacities for the pressed, focused, dragged and hovered states; DEFAULT holds the
 * theme's standard values and is what NodeUpdateAction hands to each ripple node.
 */
package app.layout;

public final class FallbackValues {
    public static final FallbackValues DEFAULT = new FallbackValues(0.1f, 0.1f, 0.16f, 0.08f);

    public final float pressed;
    public final float focused;
    public final float dragged;
    public final float hovered;

    public FallbackValues(float pressed, float focused, float dragged, float hovered) {
        this.pressed = pressed;
        this.focused = focused;
        this.dragged = dragged;
        this.hovered = hovered;
    }
}
