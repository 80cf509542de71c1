/* Stands in for Compose's node helpers under a renamed package: ORDER sorts layout nodes by depth
 * (then identity), observe runs a block that reads observable values (here once, there being no
 * snapshot observer), read gives a composition local's value for a node (its default, since the
 * nodes here are not in a composition). */
package nodes;

import java.util.Comparator;

public final class NodeUtils {
    public static final Comparator<Object> ORDER = (a, b) -> {
        int byDepth = Integer.compare(((TreeNode) a).getDepth(), ((TreeNode) b).getDepth());
        return byDepth != 0 ? byDepth : Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
    };

    private NodeUtils() {
    }

    public static void observe(IconReadyTask node, V1.a_2 block) {
        block.a();
    }

    public static Object read(IconReadyTask node, Object local) {
        if (local instanceof ConcatHelper.CompositionLocalKey) {
            return ((ConcatHelper.CompositionLocalKey) local).defaultValue;
        }
        return null;
    }
}
