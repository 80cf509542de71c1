/* Stands in for painterResource under a named type: the painter of a drawable resource. */
package painter;

public final class FloatClamp {
    private FloatClamp() {
    }

    public static a0.b_2 painterFor(int resId, runtime.ComposerCore composer) {
        return new a0.b_2(resId);
    }
}
