/*
 * Builds a suspend block that runs the delayed ready action for the bridge and callback. It hands
 * that block off only when both guards below pass.
 */
package jp.pridanex.emulator

internal suspend fun androidx.lifecycle.u_2.lifecycleGatedLauncher(
    relativeMouseMode: D.d0_2<Boolean>,
    nativeBridge: l.b_2,
    safeArea: D.d0_2<() -> Unit>
) {
    // When the flag is false, nothing is built or launched.
    if (relativeMouseMode.value) {
        val readyAction: suspend e2.v_2.() -> Unit = {
            delayedReadyAction(nativeBridge, safeArea)
        }
        // Skipped once the lifecycle has been destroyed.
        if (c != androidx.lifecycle.n_2.DESTROYED) {
            e2.x_2.e(androidx.lifecycle.M_2(this, readyAction, null))
        }
    }
}
