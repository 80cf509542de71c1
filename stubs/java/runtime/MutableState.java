/*
 * Stands in for Compose's MutableState under a renamed package: the same as the Compose runtime
 * stand-in's MutableState (D.l0_2), a State whose value can be set.
 */
package runtime;

public interface MutableState extends D.l0_2<Object> {
}
