/*
 * Runs the suspend block with the container only when it is non-null, and otherwise does nothing.
 */
package app.ads

import android.widget.FrameLayout

internal suspend fun AttachViewJob(adContainer: FrameLayout?, block: suspend (FrameLayout) -> Unit) {
    if (adContainer != null) {
        block(adContainer)
    }
}
