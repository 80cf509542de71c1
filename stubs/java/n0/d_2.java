/* Stands in for the obfuscated node setter of Compose UI (a Function2 of node and value, such as
 * ComposeUiNode.SetMeasurePolicy): f(node, value) writes one property of a layout node. Also the
 * setter under its named aliases. */
package n0;

public final class d_2 implements node.NodeSetter, nodes.NodeSetter {
    static final int POLICY = 0;
    static final int LOCALS = 1;
    static final int KEY_HASH = 2;
    static final int MODIFIER = 3;

    final int property;

    d_2(int property) {
        this.property = property;
    }

    public void f(e_2.Node node, Object value) {
        switch (property) {
            case POLICY -> node.policy = value;
            case MODIFIER -> node.modifier = (P.m_2) value;
            default -> {
                // the locals map and the key hash are kept by the slot table only
            }
        }
    }
}
