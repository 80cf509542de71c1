/* Stands in for the obfuscated androidx.compose.foundation.layout.Arrangement.SpacedAligned
 * (Arrangement.spacedBy(space)): children placed one after the other with space dp between. */
package q;

public final class d_2 extends e_2 {
    public d_2(float space) {
        super(space);
    }
}
