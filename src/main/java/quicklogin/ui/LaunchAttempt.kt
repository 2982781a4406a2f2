/*
 * Describes one login launch: id, result callback, host activity, layout, UI options, retry flag.
 */
package quicklogin.ui

import android.app.Activity
import feature.mine.ui.ScreenLayout

internal data class LaunchAttempt(
    val id: Long,
    val callback: (YidunQuickLoginResult) -> Unit,
    val activity: Activity,
    val presentation: ScreenLayout,
    val uiOptions: UiOptions,
    val retryAvailable: Boolean,
)
