/* Stands in for ComposeUiNode.Companion under a named type: the node factory and setters. */
package node;

public final class NodeSetters {
    public static final NodeFactory factory = n0.e_2.b;
    public static final NodeSetter measurePolicySetter = n0.e_2.e;
    public static final NodeSetter localsSetter = n0.e_2.d;
    public static final NodeSetter keyHashSetter = n0.e_2.f;
    public static final NodeSetter modifierSetter = n0.e_2.c;

    private NodeSetters() {
    }
}
