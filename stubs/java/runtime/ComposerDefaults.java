/* Stands in for Composer.Companion under its named type: EMPTY is Composer.Empty. */
package runtime;

public final class ComposerDefaults {
    public static final EmptyMarker EMPTY = D.k_2.a;

    private ComposerDefaults() {
    }
}
