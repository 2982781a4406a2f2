/*
 * Suspends while the membership manager refreshes membership, returning its result.
 */
package app.ui3

import reward.MembershipManager

class RepositoryFetchJob(private val membership: MembershipManager) {

    suspend operator fun invoke() = membership.refreshMembership()
}
