/* Stands in for the obfuscated androidx.compose.ui.input.nestedscroll.NestedScrollConnection: how a
 * scrollable parent takes part in a child's scroll. f0 is onPostScroll(consumed, source, available)
 * and v is onPostFling(consumed, available); offsets and velocities are packed longs, and by default
 * nothing is consumed. Written in Kotlin because v is a suspend function that Kotlin classes
 * override. */
package g0

interface a_2 {
    fun f0(consumed: Long, source: Int, available: Long): Long = 0L

    suspend fun v(consumed: Long, available: Long): I0.p_2 = I0.p_2(0L)
}
