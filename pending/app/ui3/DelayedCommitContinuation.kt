package app.ui3

import kotlinx.coroutines.delay

internal suspend fun PageStateHolder.commitAfterDelay(cmd: PageReady, token: Any) {
    // Re-read the clock after each delay until the configured time is reached.
    while (true) {
        val remaining = cmd.config.readyAt - loadAction().toLong()
        if (remaining <= 0L) break
        delay(remaining)
    }
    // Commit only if no newer token or state replaced this one during the wait; onError runs
    // outside the lock.
    val shouldCommit = synchronized(this) {
        if (pending === token && state.value == cmd) {
            state.value = PageLoadState.TransientUnavailable(cmd.config.unavailableInfo)
            true
        } else false
    }
    if (shouldCommit) onError()
}
