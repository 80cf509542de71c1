/* Stands in for androidx.collection's DELETED marker of sparse arrays under a renamed package. */
package collection;

public final class SparseMarkers {
    public static final Object DELETED = new Object();

    private SparseMarkers() {
    }
}
