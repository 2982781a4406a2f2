/*
 * Brings a composable into view through its requester, but only when enabled is true.
 */
package app.home.state

import androidx.compose.foundation.relocation.BringIntoViewRequester

suspend fun BringIntoViewWhenEnabled(
    enabled: Boolean,
    requester: BringIntoViewRequester
) {
    if (enabled) {
        requester.bringIntoView()
    }
}
