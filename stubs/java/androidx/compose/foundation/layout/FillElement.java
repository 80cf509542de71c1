/* Stands in for androidx.compose.foundation.layout.FillElement (fillMaxWidth, fillMaxHeight,
 * fillMaxSize): the node's view matches its parent's width, height or both. */
package androidx.compose.foundation.layout;

public final class FillElement extends P.j_2.El {
    FillElement(boolean width, boolean height) {
        super(FILL, new float[]{width ? 1 : 0, height ? 1 : 0}, 0, null, false);
    }
}
