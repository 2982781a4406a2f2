/*
 * Suspends on the manager's refreshMembership and returns its result.
 */
package app.ui3

import reward.MembershipManager

suspend fun suspendBackgroundStep(controller: MembershipManager) = controller.refreshMembership()
