/* Stands in for the obfuscated node factory of Compose UI (the Function0 that makes a
 * LayoutNode, ComposeUiNode.Constructor): a() makes a new layout node. Also the factory under its
 * named aliases. */
package n0;

public class v_2 implements node.NodeFactory, nodes.NodeFactory {
    public e_2.Node a() {
        return new e_2.Node(null);
    }
}
