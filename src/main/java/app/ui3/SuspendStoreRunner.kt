/*
 * Suspend callable that returns the result of fetching the ad reward config.
 */
package app.ui3

import reward.MembershipManager

internal class SuspendStoreRunner(private val store: MembershipManager) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return store.fetchAdRewardConfig()
    }
}
