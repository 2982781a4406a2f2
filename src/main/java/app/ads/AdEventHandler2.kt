package app.ads

internal fun AdController.rewardHandler(): (AdEvent) -> Unit = { reward ->
    // Failures of the external reward listener are ignored
    try {
        dispatchState.get().invoke(reward)
    } catch (_: Throwable) {
    }
}
