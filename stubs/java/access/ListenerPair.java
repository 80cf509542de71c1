/* Stands in for AccessibilityNodeProviderCompat under a renamed package: keeps the provider it
 * was made for. */
package access;

public final class ListenerPair {
    public final Object provider;

    public ListenerPair(Object provider) {
        this.provider = provider;
    }
}
