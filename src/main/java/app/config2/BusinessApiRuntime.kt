package app.config2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterNotNull

/** The business API's state; a RemoteConfigHolder (base URL and remote values) means ready. */
interface BusinessApiState

/**
 * Holds the business API's state for the callers that must wait until the network has its
 * configuration (the reward calls, the H5 bridge). The app's start publishes it.
 */
class BusinessApiRuntime {
    val state = MutableStateFlow<BusinessApiState?>(null)

    fun publish(value: BusinessApiState) {
        state.value = value
    }

    suspend fun awaitReady(): BusinessApiState = state.filterNotNull().first()
}
