package app.ui3

import app.config2.OneClickLoginConfig

/** What OneClickLoginRepository asks of one-click login: whether it can run with a configuration, and whether it is there. */
interface OneClickLoginApi {
    /** Sets one-click login up with [config] and reports whether it can run now. */
    suspend fun prepare(config: OneClickLoginConfig): Boolean

    /** Throws when one-click login cannot be reached. */
    suspend fun checkAvailability()
}

/** One readiness check of [api] with [config]. */
class ReadyCheckTask(private val api: OneClickLoginApi, private val config: OneClickLoginConfig) {
    suspend operator fun invoke(): Boolean = api.prepare(config)
}

/** Whether one-click login is offered: ready, configured but not available now, or off. */
enum class OneClickLoginState { READY, UNAVAILABLE, DISABLED }
