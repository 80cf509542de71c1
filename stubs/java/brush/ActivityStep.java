/* Stands in for Compose's shader brush (renamed): makes the shader that paints text of a given packed size. */
package brush;

import android.graphics.Shader;

public interface ActivityStep {
    Shader createShader(long packedSize);
}
