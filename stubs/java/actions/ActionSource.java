/* Stands in for the named kotlinx.collections.immutable.ImmutableList of the controls code: the
 * obfuscated read-only list P1.a_2 under the name ActionSupplier takes. */
package actions;

public interface ActionSource extends P1.a_2 {
}
