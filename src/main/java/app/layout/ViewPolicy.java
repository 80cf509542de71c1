/*
 * The composition-local key of the ripple colour that pressable nodes read (ComponentHelper kind 0,
 * NodeUpdateAction). Its default colour is unspecified (16), so the node falls back to the
 * content colour under AmbientKeys.fallback; a null value turns the ripple off.
 */
package app.layout;

import ConcatHelper.CompositionLocalKey;

public final class ViewPolicy {
    public static final CompositionLocalKey key = new CompositionLocalKey(new graphics.ColorHolder(16L));

    private ViewPolicy() {
    }
}
