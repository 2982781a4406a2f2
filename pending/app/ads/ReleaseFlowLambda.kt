/*
 * Runs one release-and-reinitialize pass against the shared AdManager, reading its session
 * decision, privacy settings and initialized key and writing decision updates back to it. The pass
 * stops early when initialization is already underway, when the config check yields a value, or
 * when the same key is already initialized with settings applied. Otherwise it releases, applies
 * personalization, and initializes only if no key is recorded.
 */
package app.ads

/**
 * Releases the ad SDK if needed, applies the personalization setting and initializes it again,
 * publishing each step as a [ConsentDecision].
 */
internal class ReleaseFlowLambda(
    private val manager: AdManager,
    private val userInitiated: Boolean,
) {
    suspend operator fun invoke() {
        // Cleared first, so every early return below still leaves no release pending.
        manager.pendingRelease = false
        manager.tracker.onReleaseRequested(userInitiated)
        val decision = manager.sessionState.value.decision
        if (decision is ConsentDecision.Initializing) {
            return
        }
        val homeScreen = app.ime.util2.H.b(manager.config)
        if (homeScreen != null) {
            manager.updateDecision(ConsentDecision.Busy)
            return
        }
        if (decision == ConsentDecision.Ok) {
            if (manager.initializedKey == D3.s.z0(manager.config.appKey).toString() &&
                manager.privacySettings.value.isApplied()
            ) {
                return
            }
        }
        var released = true
        // A Busy decision skips the release call and counts as released, so Busy goes straight to
        // Preparing.
        if (decision != ConsentDecision.Busy) {
            manager.releaseAds()
            released = manager.awaitRelease()
        }
        manager.updateDecision(ConsentDecision.Preparing)
        val personalized = manager.privacySettings.value.personalized
        val personalization = manager.applyPersonalization(personalized)
        manager.tracker.onPersonalizationApplied(personalized, personalization)
        if (personalization.issues.isNotEmpty() || !released) {
            // A failed release takes precedence over personalization issues, so the message is
            // release_failed even when issues also exist.
            manager.updateDecision(
                ConsentDecision.Failed(
                    if (!released) {
                        "release_failed"
                    } else {
                        "personalization:" + g3.s.r0(personalization.issues, IssueLabelFormatter(0))
                    }
                )
            )
            return
        }
        // An existing key skips initialize and reports Ok directly.
        if (manager.initializedKey != null) {
            manager.updateDecision(ConsentDecision.Ok)
            return
        }
        val appKey = D3.s.z0(manager.config.appKey).toString()
        when (val result = manager.initialize(appKey)) {
            InitResult.Success -> {
                manager.initializedKey = D3.s.z0(manager.config.appKey).toString()
                manager.updateDecision(ConsentDecision.Ok)
            }
            is InitResult.Error -> {
                manager.updateDecision(ConsentDecision.Failed("initialize:" + app.ime.util2.H.c(result.cause)))
            }
        }
    }
}
