/*
 * Returns true when the session no longer matches the snapshot held in the shared reference, and
 * false when it matches.
 */
package app.ui3

import app.remote.ClientSession
import kotlin.jvm.internal.Ref

class MembershipCheckCoroutine(val holder: Ref.ObjectRef<MembershipSnapshot>) {
    suspend fun check(membership: ClientSession): Boolean {
        val persisted = holder.element
        if (persisted.matchesSession(membership)) {
            return false
        }

        return true
    }
}
