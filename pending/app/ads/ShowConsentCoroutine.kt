/*
 * Refreshes the manager's config from the content repository, then runs a ShowAdCoroutine for the
 * activity and container through mAdManager.withLock.
 */
package app.ads

import android.view.ViewGroup
import androidx.activity.ComponentActivity

internal suspend fun AdController.showConsent(
    activity: ComponentActivity,
    container: ViewGroup,
    dropletAdSource: AdPlacement,
    dropletAdPolicy: AdRequestContext
): Any? {
    // The config is set before the locked show call, so that call sees the repository's current
    // config.
    mAdManager.setConfig(mContentRepository.currentConfig())
    val target = AdClientTarget(activity, container)
    return mAdManager.withLock(ShowAdCoroutine(mAdManager, dropletAdSource, dropletAdPolicy, target))
}
