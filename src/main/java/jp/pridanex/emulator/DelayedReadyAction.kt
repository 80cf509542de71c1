/*
 * Makes one call on the bridge with fixed arguments, then one more, then invokes the stored
 * callback.
 */
package jp.pridanex.emulator

internal suspend fun delayedReadyAction(
    nativeBridge: l.b_2,
    hiResKeyboard: D.d0_2<() -> Unit>
) {
    l.b_2.b(nativeBridge, 1f, l.I_2(600, l.r_2.a))
    e2.x_2.f(2400L)
    hiResKeyboard.value()
}
