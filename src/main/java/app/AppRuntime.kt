package app

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/** Process-name and readiness helpers of the application's start. */
object AppRuntime {
    /** A process name without surrounding blanks and the NUL padding of /proc/self/cmdline; null when blank. */
    fun normalizeProcessName(name: String?): String? = name?.substringBefore('\u0000')?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Starts the work once, then waits up to timeoutMs for ready(); gives false as soon as allowed()
     * turns false, or when the time runs out.
     */
    suspend fun awaitReady(timeoutMs: Long, allowed: () -> Boolean, start: () -> Any?, ready: () -> Boolean): Boolean {
        start()
        return withTimeoutOrNull(timeoutMs) {
            while (allowed() && !ready()) delay(50L)
            allowed() && ready()
        } ?: false
    }
}
