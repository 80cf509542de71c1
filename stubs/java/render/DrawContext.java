/* Stands in for Compose's DrawContext under a renamed package: the drawing size (width bits high,
 * height bits low) and the transform. */
package render;

public final class DrawContext {
    private final graphics.Transform transform = new graphics.Transform();
    private long size;

    public graphics.Transform getTransform() {
        return transform;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
