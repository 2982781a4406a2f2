package app.telemetry

import app.ads.AdPersonalizationState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the personalized-ads switch: what the user wants and what the SDKs have applied.
 */
class TelemetryUploader(desiredEnabled: Boolean) {
    private val mutable = MutableStateFlow(AdPersonalizationState(desiredEnabled, null, emptySet(), emptySet()))

    val state: StateFlow<AdPersonalizationState> = mutable.asStateFlow()

    fun request(enabled: Boolean) {
        mutable.value = mutable.value.copy(desiredEnabled = enabled)
    }

    /** Records what the SDKs applied; a failed provider keeps the state out of sync. */
    fun applied(enabled: Boolean, failedProviders: Set<String>) {
        mutable.value = mutable.value.copy(appliedEnabled = enabled, failedProviders = failedProviders)
    }

    fun reset() {
        mutable.value = mutable.value.copy(appliedEnabled = null, failedProviders = emptySet())
    }
}
