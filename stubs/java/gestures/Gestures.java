/* Stands in for the named pointer-event loop of Compose (awaitPointerEventScope over each event).
 * This stand-in drives no pointer stream (plain views take clicks through their click
 * listeners), so a handler that asks for it fails plainly. */
package gestures;

public final class Gestures {
    private Gestures() {
    }

    public static Object observe(pointer.InputScope scope, Object handler, coroutines.Completion completion) {
        throw new UnsupportedOperationException("pointer event streams are not part of the plain-view Compose stand-in");
    }
}
