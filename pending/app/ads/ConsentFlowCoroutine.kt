package app.ads

import androidx.activity.ComponentActivity

internal suspend fun AdController.consentFlow(
    activity: ComponentActivity,
    contentRepository: AdPlacement,
    adRepository: AdRequestContext
): Any? {
    // requestAd runs whatever shouldShowAd returns, unless it throws.
    shouldShowAd(activity)
    return requestAd(activity, contentRepository, adRepository)
}
