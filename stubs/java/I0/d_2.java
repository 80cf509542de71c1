/* Stands in for the obfuscated androidx.compose.ui.unit.DensityImpl(density, fontScale). */
package I0;

/**
 * Compares by identity, unlike Compose's data-class DensityImpl.
 */
public final class d_2 implements c_2 {
    private final float density;
    private final float fontScale;

    public d_2(float density, float fontScale) {
        this.density = density;
        this.fontScale = fontScale;
    }

    @Override
    public float b() {
        return density;
    }

    @Override
    public float l() {
        return fontScale;
    }
}
