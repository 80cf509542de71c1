/* Stands in for Compose's spring defaults under a renamed package: flags is the visibility
 * threshold kind read before a spring spec is built (0: plain float). */
package anim;

public final class SpecDefaults {
    public static final int flags = 0;

    private SpecDefaults() {
    }
}
