/* Stands in for Compose's CompositionLocalConsumerModifierNode marker under a renamed package. */
package nodes;

public interface ListenerPair {
}
