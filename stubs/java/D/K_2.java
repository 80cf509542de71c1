/* Stands in for the obfuscated androidx.compose.runtime.DisposableEffectScope, the receiver of a
 * DisposableEffect block; callers only check it is not null. */
package D;

public class K_2 {
}
