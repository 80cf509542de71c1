/* Stands in for the obfuscated kotlin.coroutines.Continuation. It is a kotlin.coroutines
 * Continuation, so kotlin-stdlib and kotlinx.coroutines resume it. */
package M1;

import kotlin.coroutines.Continuation;

public interface d_2 extends Continuation<Object> {
}
