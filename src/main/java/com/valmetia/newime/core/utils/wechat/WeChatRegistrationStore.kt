/*
 * Holds at most one WeChat registration: replace unregisters the old one, then stores a new one
 * only if registerApp succeeds.
 */
package com.valmetia.newime.core.utils.wechat

import com.tencent.mm.opensdk.openapi.IWXAPI

internal class WeChatRegistrationStore {
    /**
     * Volatile so current() sees the latest write without taking the lock.
     */
    @Volatile
    private var registration: WeChatRegistration? = null

    fun current(): WeChatRegistration? = registration

    @Synchronized
    fun replace(
        appId: String,
        createApi: (trimmedAppId: String) -> IWXAPI?
    ): Boolean {
        val previous = registration
        // Cleared first, so every false return leaves the store empty; a blank id, for example,
        // still drops the old registration.
        registration = null
        previous?.api?.unregisterSafely()

        val trimmedAppId = appId.trim()
        if (trimmedAppId.isEmpty()) return false

        // A thrown exception or a null result from the factory both return false.
        val iwxapi = runCatching { createApi(trimmedAppId) }.getOrNull() ?: return false
        val registered = try {
            iwxapi.registerApp(trimmedAppId)
        } catch (_: Throwable) {
            false
        }
        return if (!registered) {
            iwxapi.unregisterSafely()
            false
        } else {
            registration = WeChatRegistration(trimmedAppId, iwxapi)
            true
        }
    }

    private fun IWXAPI.unregisterSafely() {
        runCatching { unregisterApp() }
    }
}
