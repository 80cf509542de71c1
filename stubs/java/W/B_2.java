/* Stands in for the obfuscated androidx.compose.ui.graphics.GraphicsLayerScope: the receiver of a
 * graphicsLayer block; a(alpha) sets the layer's opacity. */
package W;

public interface B_2 {
    void a(float alpha);
}
