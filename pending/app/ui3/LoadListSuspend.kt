/*
 * Suspends while the application refreshes its membership, passing the caller's millisecond time
 * through unchanged.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication

internal suspend fun loadListSuspend(
    application: ValmetiaNewApplication,
    userTimeMillis: Long,
) {
    application.refreshMembership(
        userTimeMillis = userTimeMillis,
    )
}
