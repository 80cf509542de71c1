/* Stands in for the obfuscated androidx.compose.foundation.gestures.ScrollingLogic: the scroll of
 * one scrollable along its axis. a is its ScrollableState; f takes the axis part of a packed
 * offset, c reverses a delta when the direction is reversed, g packs a delta back into an offset
 * on the axis, h is isFlinging and b is doFlingAnimation. Written in Kotlin because b is a suspend
 * function. */
package n

class J0_2(
    @JvmField val a: ScrollableState,
    private val vertical: Boolean,
    private val reverseDirection: Boolean,
) {
    /** Compose's ScrollableState as the scroll logic uses it. */
    interface ScrollableState {
        /** isScrollInProgress. */
        fun e(): Boolean

        /** dispatchRawDelta(delta): scrolls by delta at once and returns the part consumed. */
        fun c(delta: Float): Float
    }

    /** isFlinging: true while a fling animation runs (never, in this stand-in). */
    @JvmField
    var h: Boolean = false

    /** The offset's part along the axis (toFloat). */
    fun f(offset: Long): Float = Float.fromBits((if (vertical) offset else offset ushr 32).toInt())

    /** reverseIfNeeded. */
    fun c(delta: Float): Float = if (reverseDirection) -delta else delta

    /** The delta as an offset along the axis (toOffset). */
    fun g(delta: Float): Long {
        val bits = delta.toRawBits().toLong() and 0xffffffffL
        return if (vertical) bits else bits shl 32
    }

    /** doFlingAnimation(velocity): returns the velocity left over. This stand-in has no fling
     * animation, so the fling uses none of it and all of it is left. */
    suspend fun b(velocity: Long): I0.p_2 = I0.p_2(velocity)
}
