/* Stands in for the obfuscated androidx.compose.foundation.Indication passed to clickable; plain
 * views show no ripple, so it carries nothing. */
package m;

public class W_2 {
}
