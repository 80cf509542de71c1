/* Stands in for Compose's PointerInputEvent under a renamed package: the pointers (RawPointer) of
 * one input event. */
package render;

import java.util.List;

public final class EventBatch {
    public final long uptime;
    public final List changes;

    public EventBatch(long uptime, List changes) {
        this.uptime = uptime;
        this.changes = changes;
    }
}
