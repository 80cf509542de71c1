/* Stands in for MutableInteractionSource under a named type (o.i_2). */
package interaction;

public final class InteractionTracker extends o.i_2 {
}
