/* Stands in for Compose's Modifier.Node with delegation (DelegatingNode) under a renamed package:
 * a node that is attached and detached with its layout node and that can hand work to delegate
 * nodes, which follow its attachment. */
package nodes;

import java.util.ArrayList;
import java.util.List;

public abstract class IconReadyTask {
    private final List<IconReadyTask> delegates = new ArrayList<>();
    private boolean attached;

    public boolean isAttached() {
        return attached;
    }

    public void onNodeAttached() {
    }

    public void onNodeDetached() {
    }

    /** Attaches the node and its delegates. */
    public final void attach() {
        attached = true;
        onNodeAttached();
        for (IconReadyTask d : new ArrayList<>(delegates)) {
            d.attach();
        }
    }

    /** Detaches the node and its delegates. */
    public final void detach() {
        for (IconReadyTask d : new ArrayList<>(delegates)) {
            d.detach();
        }
        onNodeDetached();
        attached = false;
    }

    public final IconReadyTask delegate(IconReadyTask node) {
        delegates.add(node);
        if (attached) {
            node.attach();
        }
        return node;
    }

    public final void undelegate(IconReadyTask node) {
        if (delegates.remove(node) && node.attached) {
            node.detach();
        }
    }
}
