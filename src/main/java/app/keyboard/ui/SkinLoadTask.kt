/*
 * Loads skin visual assets through a cache keyed by cacheKey. The memory budget comes from the
 * device memory class.
 */
package app.keyboard.ui

import android.app.ActivityManager
import android.content.Context
import app.skin.ResolvedKeyboardSkin

/** Skin 视觉资产加载 */
internal suspend fun loadSkin(
    context: Context,
    cacheKey: String,
    skinSource: ResolvedKeyboardSkin,
    appVersion: Int,
    captionFontSize: Float,
): LoadedSkinVisualAssets {
    val activityManager = context.getSystemService(
        Context.ACTIVITY_SERVICE
    ) as ActivityManager
    // memoryClass is in megabytes. A value of 256 gives 16 MB after dividing by 16. A value of 512
    // gives 32 MB, which the 24 MB cap lowers.
    val configuredBytes = activityManager.memoryClass.toLong() * 1024L * 1024L
    val requestedLimit = maxOf(configuredBytes, 0L) / 16L
    val memoryLimitBytes = minOf(requestedLimit, 24L * 1024L * 1024L)
    val loadFinished = cache.loadAsset(
        cacheKey,
        memoryLimitBytes
    ) {
        decodeSkinAssets(
            context, skinSource, appVersion, captionFontSize, memoryLimitBytes
        )
    }
    // A null cache result becomes an asset set marked Failed.
    return loadFinished as LoadedSkinVisualAssets?
        ?: LoadedSkinVisualAssets(state = LoadState.Failed)
}
