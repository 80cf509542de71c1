/* Stands in for the obfuscated androidx.compose.foundation.gestures.TapGestureDetectorKt:
 * b is awaitFirstDown (defaults is the compiled default-argument mask) and d is
 * waitForUpOrCancellation(pass). This Compose stand-in delivers no pointer events, so no press
 * or release ever comes: both wait until the gesture's coroutine is cancelled (kotlinx.coroutines'
 * awaitCancellation). Written in Kotlin because both are suspend functions. */
package n

import kotlinx.coroutines.awaitCancellation

object f1_2 {
    @JvmStatic
    suspend fun b(scope: h0.v_2, @Suppress("UNUSED_PARAMETER") defaults: Int): h0.l_2 = awaitCancellation()

    @JvmStatic
    suspend fun d(scope: h0.v_2, @Suppress("UNUSED_PARAMETER") pass: h0.h_2): h0.l_2? = awaitCancellation()
}
