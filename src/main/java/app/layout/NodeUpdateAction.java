/*
 * Work that ModifierNode hands to NodeUtils.observe, with branch choosing what runs. Branch 1
 * delegates a new EffectNode when a BladeView is present under ViewPolicy.key and none is pending,
 * and undelegates the pending one once the view is gone. Branch 0 is the callback given to each
 * EffectNode it creates; it reads the view and returns FallbackValues.DEFAULT.
 */
package app.layout;

public final class NodeUpdateAction extends W1.k_2 implements V1.a_2 {
    public final int branch;
    public final ModifierNode node;

    public NodeUpdateAction(ModifierNode _node, int _branch) {
        super(0);
        this.branch = _branch;
        this.node = _node;
    }

    @Override
    public final Object a() {
        ModifierNode _node = this.node;
        switch (this.branch) {
            case 0: {
                graphics.ColorHolder view = (graphics.ColorHolder) nodes.NodeUtils.read(_node, ViewPolicy.key);
                return FallbackValues.DEFAULT;
            }
            default:
                if (((graphics.ColorHolder) nodes.NodeUtils.read(_node, ViewPolicy.key)) == null) {
                    effect.EffectNode current = _node.pendingAnimation;
                    if (current != null) {
                        _node.undelegate(current);
                        _node.pendingAnimation = null;
                    }
                } else if (_node.pendingAnimation == null) {
                    // The kind 0 helper lets getPriority resolve colour through this node and its
                    // host.
                    ComponentHelper componentHelper = new ComponentHelper(0, _node);
                    NodeUpdateAction nodeUpdateAction = new NodeUpdateAction(_node, 0);
                    anim.MotionSpec spec = effect.EffectDefaults.spec;
                    float f = _node.cachedDepth;
                    interaction.IconReadyTask iconReadyTask = _node.modifiers;
                    boolean visible = _node.isVisible;
                    effect.EffectNode created = new effect.EffectNode(iconReadyTask, visible, f, componentHelper, nodeUpdateAction);
                    _node.delegate(created);
                    // Keeping the created node is what lets the no-view branch later find and
                    // undelegate it.
                    _node.pendingAnimation = created;
                }
                return I1.o_2.a;
        }
    }
}
