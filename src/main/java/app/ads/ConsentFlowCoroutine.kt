package app.ads

import androidx.activity.ComponentActivity

internal suspend fun AdController.consentFlow(
    activity: ComponentActivity,
    contentRepository: AdPlacement,
    adRepository: AdRequestContext
): LoadOutcome2 {
    // The ad is loaded only when shouldShowAd allows it.
    if (!shouldShowAd(activity)) return ShowBlocked(AdLoadError.SdkNotReady)
    return load(activity, contentRepository, adRepository)
}
