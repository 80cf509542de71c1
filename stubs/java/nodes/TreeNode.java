/* Stands in for Compose's LayoutNode as the depth-sorted set sees it, under a renamed package:
 * whether it is attached and its depth in the tree. */
package nodes;

public interface TreeNode {
    boolean isAttached();

    int getDepth();
}
