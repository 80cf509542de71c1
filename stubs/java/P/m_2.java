/* Stands in for the obfuscated androidx.compose.ui.Modifier: an ordered chain of elements;
 * c(other) is Modifier.then. */
package P;

public interface m_2 {
    m_2 c(m_2 other);
}
