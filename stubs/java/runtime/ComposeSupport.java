/* Stands in for the named Updater.set of the compound key hash: remembers the key and writes it to
 * the node through the setter. */
package runtime;

public final class ComposeSupport {
    private ComposeSupport() {
    }

    public static void applyCompositeKey(int key, ComposerCore composer, int value, Object setter) {
        D.q_2 c = (D.q_2) composer;
        c.c0(key);
        ((n0.d_2) setter).f(c.node(), value);
    }
}
