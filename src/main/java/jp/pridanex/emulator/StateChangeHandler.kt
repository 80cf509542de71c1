/*
 * Clears owner when the h0.l_2 taken from message has a b that differs from owner.lastId.
 */
package jp.pridanex.emulator

class StateChangeHandler(private val owner: ClearableState) {
    suspend operator fun invoke(message: h0.v_2) {
        val n_id = n.f1_2.b(message, 2) as h0.l_2
        if (owner.lastId != n_id.b) {
            owner.clear()
        }
    }
}
