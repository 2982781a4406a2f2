package app.ads

import androidx.activity.ComponentActivity

internal suspend fun AdController.consentFlow(
    activity: ComponentActivity,
    contentRepository: AdPlacement,
    adRepository: AdRequestContext
): LoadOutcome2 {
    // requestAd runs whatever shouldShowAd returns, unless it throws.
    shouldShowAd(activity)
    return load(activity, contentRepository, adRepository)
}
