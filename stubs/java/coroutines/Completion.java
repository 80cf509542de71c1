/* Stands in for the named kotlin.coroutines.Continuation of pointer input code; the same object
 * as the obfuscated continuation (M1.d_2). */
package coroutines;

public interface Completion extends M1.d_2 {
}
