/*
 * Node that carries a modifier set, a visibility flag and a host helper. On both attach and detach
 * it hands a branch 1 NodeUpdateAction to NodeUtils.observe, so its delegated EffectNode follows
 * the BladeView it reads.
 */
package app.layout;

import nodes.BackupEntry;

public final class ModifierNode extends nodes.IconReadyTask implements nodes.ListenerPair, BackupEntry {
    public final interaction.IconReadyTask modifiers;
    public final boolean isVisible;
    public final float cachedDepth;
    public final ComponentHelper host;
    public effect.EffectNode pendingAnimation;

    public ModifierNode(interaction.IconReadyTask modifier, boolean visible, ComponentHelper host) {
        this.modifiers = modifier;
        this.isVisible = visible;
        // Always NaN, since it is final and set only here; every EffectNode made for this node
        // receives it.
        this.cachedDepth = Float.NaN;
        this.host = host;
    }

    @Override
    public final void onNodeAttached() {
        nodes.NodeUtils.observe(this, new NodeUpdateAction(this, 1));
    }

    @Override
    public final void onNodeDetached() {
        nodes.NodeUtils.observe(this, new NodeUpdateAction(this, 1));
    }
}
