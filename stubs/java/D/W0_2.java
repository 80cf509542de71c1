/* Stands in for the obfuscated androidx.compose.runtime.ProvidableCompositionLocal
 * (staticCompositionLocalOf(defaultFactory)); a(value) is `provides`, giving the map that
 * CompositionLocalProvider puts in force for its content. */
package D;

public final class W0_2 extends D_2 {
    public W0_2(V1.a_2 defaultFactory) {
        super(defaultFactory);
    }

    public p0 a(Object value) {
        p0 provided = new p0();
        provided.values.put(this, value);
        return provided;
    }
}
