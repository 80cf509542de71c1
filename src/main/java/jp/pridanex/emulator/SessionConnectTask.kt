/*
 * Returns a suspend block that routes a flow source into a latest-value handler bound to the
 * session, scope, bridge and two states.
 */
package jp.pridanex.emulator

/**
 * Nothing happens until the returned block runs, and each run builds a fresh source and handler.
 */
fun sessionConnectTask(
    sessionId: D.j0_2,
    coroutineScope: P1.a_2,
    nativeBridge: ControlsLayoutController,
    inputState: D.d0_2<*>,
    title: D.d0_2<*>
): suspend e2.v_2.() -> Unit = {
    val source = h2.A_2(ClockSyncCoroutine()::invoke)
    val handler = ControllerActionCoroutine(sessionId, coroutineScope, nativeBridge, inputState, title, null)
    // Each new value cancels the handler still running for the previous one.
    h2.E_2.d(
        i2.o_2(h2.q_2(handler, null), source, M1.j_2.d, -2, g2.a_2.SUSPEND),
        0
    ).a(i2.x_2.d)
}
