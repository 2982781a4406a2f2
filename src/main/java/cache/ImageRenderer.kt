package cache

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The resource cache's runtime switch: remote resources may be fetched only while the privacy
 * agreement is accepted and a main or network runtime holds the app.
 */
class ImageRenderer {
    val networkAllowed = MutableStateFlow(false)

    fun update(privacyAccepted: Boolean, mainRuntime: Boolean, networkRuntime: Boolean) {
        networkAllowed.value = privacyAccepted && (mainRuntime || networkRuntime)
    }
}
