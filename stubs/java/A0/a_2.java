/* Stands in for the obfuscated androidx.compose.ui.graphics.Shape used for backgrounds; only the
 * rectangle is used, so a shape carries nothing. */
package A0;

public class a_2 {
}
