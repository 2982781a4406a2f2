/*
 * Suspends until the membership manager refreshes its config.
 */
package app.ui3

import reward.MembershipManager

suspend fun VoiceFetchContinuation(membership: MembershipManager) = membership.refreshConfig()
