/* Stands in for the obfuscated androidx.compose.runtime.CompositionLocal: a value looked up by
 * composer.k(local) from the nearest provider above, else its default. */
package D;

public class D_2 {
    final V1.a_2 defaultFactory;

    public D_2(V1.a_2 defaultFactory) {
        this.defaultFactory = defaultFactory;
    }

    /** The value when no provider is above: the default factory's, or an error without one. */
    Object defaultValue() {
        if (defaultFactory == null) {
            throw new IllegalStateException("CompositionLocal not present");
        }
        return defaultFactory.a();
    }
}
