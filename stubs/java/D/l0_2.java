/* Stands in for the obfuscated androidx.compose.runtime.MutableState: a State whose value can be
 * replaced. */
package D;

public interface l0_2<T> extends d0_2<T> {
    void setValue(T value);
}
