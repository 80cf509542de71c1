/* Stands in for the obfuscated androidx.compose.foundation.layout.BoxWithConstraintsScope: the
 * size the box was given, in dp; a() is maxHeight and b() maxWidth. */
package q;

public final class o_2 {
    final float width;
    final float height;

    public o_2(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float a() {
        return height;
    }

    public float b() {
        return width;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof o_2 && ((o_2) o).width == width && ((o_2) o).height == height;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(width) * 31 + Float.hashCode(height);
    }
}
