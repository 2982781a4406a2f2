/*
 * Guards one shared order slot, and all three methods synchronize on the holder so that their
 * reads and writes never interleave.
 */
package pay

import common.CountedFlag

class OrderHolder {
    @Volatile
    var order: Any? = null

    // This caller keeps a CountedFlag in the shared slot instead of a PayOrder.
    @Synchronized
    fun claimSlot(): Boolean {
        val current = order as CountedFlag
        order = CountedFlag(current.count + 1L, false)
        return current.flag
    }

    @Synchronized
    fun clearOrder(callbackId: String?) {
        if ((order as PayOrder?)?.callbackId == callbackId) order = null
    }

    @Synchronized
    fun bindResult(callbackId: String?, state: CallbackState?): Boolean {
        // Returns false when the slot is empty or holds another callbackId.
        val current = (order as PayOrder?)?.takeIf { it.callbackId == callbackId } ?: return false
        // The first result wins: a later bind for the same id still returns true but keeps the
        // stored state.
        if (current.result == null) {
            order = current.copy(result = state)
        }
        return true
    }
}
