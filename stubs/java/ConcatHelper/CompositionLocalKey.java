/*
 * Stands in for Compose's static composition local under a renamed package: a key whose value,
 * where no provider gives another, is the default it was made with.
 */
package ConcatHelper;

public final class CompositionLocalKey {
    public final Object defaultValue;

    public CompositionLocalKey(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
