/* Stands in for androidx.compose.runtime.MutableState, the unobfuscated name of the same state
 * holder as D.l0_2. */
package androidx.compose.runtime;

public interface MutableState<T> extends D.l0_2<T> {
}
