/* Stands in for Compose's ripple node under a renamed package: a modifier node that shows
 * presses from its interaction source, with its bounds flag, radius, colour and alpha sources.
 * Plain views draw no ripple, so it only keeps them. */
package effect;

public final class EffectNode extends nodes.IconReadyTask {
    public final interaction.IconReadyTask interactions;
    public final boolean bounded;
    public final float radius;
    public final Object color;
    public final V1.a_2 alpha;

    public EffectNode(interaction.IconReadyTask interactions, boolean bounded, float radius, Object color, V1.a_2 alpha) {
        this.interactions = interactions;
        this.bounded = bounded;
        this.radius = radius;
        this.color = color;
        this.alpha = alpha;
    }
}
