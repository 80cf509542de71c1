/*
 * Adapts one of three targets, chosen by constructor, to g0.a_2. The f0 and v overrides use only
 * an n.J0_2 target and return zero when disabled.
 */
package jp.pridanex.emulator

import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

class ThrottledByteSource : g0.a_2 {

    @JvmField
    var enabled: Boolean

    // An AtomicLong, an unmodifiable list or an n.J0_2, depending on the constructor.
    @JvmField
    val target: Any

    /**
     * Starts enabled with a counter of 1, so isDone reports true.
     */
    constructor() {
        enabled = true
        target = AtomicLong(1L)
    }

    /**
     * enabled is true only when extras is empty, and the wrapped extras list is not kept.
     */
    constructor(items: ArrayList<*>, extras: ArrayList<*>) {
        target = Collections.unmodifiableList(items)
        Collections.unmodifiableList(extras)
        enabled = extras.isEmpty()
    }

    constructor(target: n.J0_2, enabled: Boolean) {
        this.target = target
        this.enabled = enabled
    }

    /**
     * True while enabled; otherwise true only when the AtomicLong counter is zero.
     */
    fun isDone(): Boolean {
        return enabled || (target as AtomicLong).get() == 0L
    }

    /**
     * Returns zero when disabled or when logic.a.e() holds; otherwise it returns the result of
     * logic's chained calls on available.
     */
    override fun f0(consumed: Long, source: Int, available: Long): Long {
        if (enabled) {
            val logic = target as n.J0_2
            if (!logic.a.e()) {
                return logic.g(logic.c(logic.a.c(logic.c(logic.f(available)))))
            }
        }
        return 0L
    }

    /**
     * Combines available with the used amount via I0.p_2.d, using zero when logic.h is set.
     */
    override suspend fun v(consumed: Long, available: Long): I0.p_2 {
        var remaining = 0L
        if (enabled) {
            val logic = target as n.J0_2
            val used = if (logic.h) 0L else logic.b(available).a
            remaining = I0.p_2.d(available, used)
        }
        return I0.p_2(remaining)
    }
}
