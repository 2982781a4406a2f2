/*
 * Suspend callable that returns whatever the membership refresh returns.
 */
package app.ui3

import reward.MembershipManager

internal class SuspendLoadRunner(private val store: MembershipManager) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return store.refreshMembership()
    }
}
