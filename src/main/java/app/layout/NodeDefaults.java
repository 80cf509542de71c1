/*
 * Static setup resolves the primary image flags once and exposes a composition-local key built
 * from the secondary flags.
 */
package app.layout;

import ConcatHelper.CompositionLocalKey;

public abstract class NodeDefaults {
    public static final CompositionLocalKey defaultSpec;

    static {
        render.ResultPoster.resolve(ImageFlags.primary);
        ImageFlags flags = ImageFlags.secondary;
        defaultSpec = new CompositionLocalKey(flags);
    }
}
