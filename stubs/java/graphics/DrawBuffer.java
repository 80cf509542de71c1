/* Stands in for Compose's CanvasDrawScope under a renamed package: the draw context it draws with. */
package graphics;

public final class DrawBuffer {
    public final render.DrawContext drawContext = new render.DrawContext();
}
