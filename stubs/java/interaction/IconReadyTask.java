/* Stands in for Compose's InteractionSource under a renamed package: where interactions (press,
 * focus, hover) of a component are reported. */
package interaction;

public interface IconReadyTask {
}
