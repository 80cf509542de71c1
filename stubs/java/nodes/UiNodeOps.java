/* Stands in for ComposeUiNode.Companion under a second named type: the node factory and setters. */
package nodes;

public final class UiNodeOps {
    public static final NodeFactory constructor = n0.e_2.b;
    public static final NodeSetter setMeasurePolicy = n0.e_2.e;
    public static final NodeSetter setLocals = n0.e_2.d;
    public static final NodeSetter setCompositeKeyHash = n0.e_2.f;
    public static final NodeSetter setModifier = n0.e_2.c;

    private UiNodeOps() {
    }
}
