/* Stands in for the obfuscated androidx.compose.foundation.interaction.MutableInteractionSource
 * given to clickable; plain views track presses themselves, so it carries nothing. Also the named
 * InteractionTracker. */
package o;

public class i_2 {
}
