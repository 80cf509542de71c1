/* Stands in for Compose's InternalPointerEvent under a renamed package: the changes by pointer id
 * and the input event they came from. */
package touch;

public final class DriverInfo {
    public final collection.SparseLongMap changes;
    public final render.EventBatch event;

    public DriverInfo(collection.SparseLongMap changes, render.EventBatch event) {
        this.changes = changes;
        this.event = event;
    }
}
