/*
 * Reads a first h0.l_2 from payload; an i of 2 clears owner, otherwise its b becomes owner.lastId,
 * which StateChangeHandler compares against. A missing follow-up element, or a delta above
 * payload.d().a(), also clears owner. On success, if state already holds target, owner is cleared
 * and trueHolder runs. Otherwise state becomes target, listener becomes a FlagAction over
 * trueHolder, and falseHolder runs.
 */
package jp.pridanex.emulator

/**
 * Handles a tap: when the pointer is released within the touch slop, selects [target]
 * (or clears the selection if it is already selected) and invokes the matching callback.
 */
class StateFlowCollector(
    private val owner: ClearableState,
    private val target: Any?,
    private val trueHolder: D.l0_2<() -> Unit>,
    private val falseHolder: D.d0_2<() -> Unit>,
) {
    suspend fun run(payload: h0.v_2) {
        val current = n.f1_2.b(payload, 3) as h0.l_2
        when (current.i) {
            2 -> owner.clear()
            else -> {
                owner.lastId = current.b
                current.a()
                when (val next = n.f1_2.d(payload, h0.h_2.Main) as h0.l_2?) {
                    null -> owner.clear()
                    else -> {
                        val delta = V.b_2.c(V.b_2.f(next.c, current.c))
                        when {
                            delta > payload.d().a() -> owner.clear()
                            else -> {
                                next.a()
                                // === compares identity, so an equal but distinct object counts as
                                // not selected.
                                if (owner.state.value === target) {
                                    owner.clear()
                                    trueHolder.value()
                                } else {
                                    owner.state.value = target
                                    owner.listener = FlagAction(trueHolder, 0)
                                    falseHolder.value()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
