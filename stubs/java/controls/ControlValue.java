/* Stands in for the named androidx.compose.runtime.State of the controls code: the obfuscated
 * state D.d0_2 under the name ActionSupplier takes. */
package controls;

public interface ControlValue<T> extends D.d0_2<T> {
}
