/* Stands in for the obfuscated type of Composer.Empty, the marker that rememberedValue returns
 * when nothing is remembered yet; also the marker under its named types. */
package D;

public final class Z_2 implements runtime.EmptyMarker, runtime.EmptySlot {
    Z_2() {
    }

    @Override
    public String toString() {
        return "Empty";
    }
}
