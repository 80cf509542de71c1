/* Stands in for the obfuscated androidx.compose.runtime.State: a value holder read through
 * getValue(). */
package D;

public interface d0_2<T> {
    T getValue();
}
