/* Stands in for the obfuscated androidx.compose.runtime.DisposableEffectResult: what a
 * DisposableEffect block returns; a() runs when the effect leaves the composition or restarts. */
package D;

public interface J_2 {
    void a();
}
