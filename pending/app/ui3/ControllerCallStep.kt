/*
 * Suspends on the manager's controllerCallStep and returns its result.
 */
package app.ui3

import reward.MembershipManager

suspend fun timedCallTask(controller: MembershipManager) = controller.controllerCallStep()
