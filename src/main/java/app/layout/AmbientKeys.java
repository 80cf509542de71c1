/*
 * The composition-local key of the content colour (fallback), which a ripple uses when no ripple
 * colour is set under ViewPolicy.key; it defaults to black.
 */
package app.layout;

import ConcatHelper.CompositionLocalKey;

public final class AmbientKeys {
    public static final CompositionLocalKey fallback = new CompositionLocalKey(new graphics.ColorHolder(W.n_2.b));

    private AmbientKeys() {
    }
}
