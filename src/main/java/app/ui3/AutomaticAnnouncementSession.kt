/*
 * Gates automatic spoken announcements. start and stop flip a running flag under the session's own
 * lock. submit checks each request against that flag, the announcement setting and the
 * screen-reader state, then schedules it on a DelayedHandlerTask whose shared fields change only
 * while task.lock is held. Closing cancellation handles and dispatching dropped tokens always
 * happen after that lock is released. close runs once, and after it start does nothing.
 */
package app.ui3

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import app.settings.backup.SettingsRepository
import app.ui2.ClosableResource
import speech.FeedbackType
import speech.SpeechController
import speech.SpeechIntent

class AutomaticAnnouncementSession(
    activity: ComponentActivity,
    settings: SettingsRepository,
    speech: SpeechController
) : AutoCloseable {
    val componentHolder = ComponentHolder(activity)
    // Announcements speak at the lowest urgency, so they never cut into a reading; a token stops
    // only its own request.
    val delayedTask = DelayedHandlerTask(
        Handler(Looper.getMainLooper()),
        { id: Long -> speech.cancel(FeedbackType.IME_FEEDBACK, id) },
        { request, id, done -> speech.request(SpeechIntent(FeedbackType.IME_FEEDBACK, request.text, request.dedupeKey, id), done) }
    )
    /**
     * With flag 0 the provider returns the appAnnouncementsEnabled setting, read anew on each
     * call.
     */
    val flagProvider = SettingsFlagProvider(flag = 0, settingsRepository = settings)
    /**
     * Guards closed and running only, while the delayed task's fields are guarded by task.lock.
     */
    val lock = Any()
    var closed = false
    var running = false

    /**
     * Only the first call gets past the check, and later calls return at once, so the task and
     * component holder are closed a single time.
     */
    override fun close() {
        val active = synchronized(lock) {
            if (closed) return
            closed = true
            running = false
            true
        }
        if (active) {
            delayedTask.close()
            componentHolder.stop()
        }
    }

    /**
     * The component holder is started only when running changes from false to true, never after
     * close.
     */
    fun start() {
        val shouldStart = synchronized(lock) {
            if (closed || running) {
                false
            } else {
                running = true
                true
            }
        }
        if (shouldStart) {
            componentHolder.start()
        }
    }

    fun submit(request: AutoBroadcastRequest): AutoCloseable {
        val task = delayedTask
        // Asked now and again before each attempt: the session runs, the capability is on, the
        // user's switch is on where the request needs it, and a screen reader only where allowed.
        val callback = {
            running && request.capabilityEnabled && request.text.isNotBlank() &&
                (!request.requiresUserOptIn || flagProvider() as Boolean) &&
                (request.allowWithScreenReader || !componentHolder.screenReaderActive)
        }
        // A failing check counts as not accepted.
        val accepted = runCatching { callback.invoke() }.getOrDefault(false)
        // A rejected request is not queued, and it also drops whatever is current or scheduled, so
        // an older announcement cannot still play once the conditions fail.
        if (!accepted) {
            val ids = linkedSetOf<Long>()
            var handle: AutoCloseable? = null
            val open = synchronized(task.lock) {
                if (task.closed) {
                    false
                } else {
                    val current = task.current
                    if (current != null && current.awaitingAdmission) {
                        ids.add(current.token)
                    }
                    val scheduledId = task.pendingToken
                    if (scheduledId != null) {
                        ids.add(scheduledId)
                    }
                    task.pendingToken = null
                    handle = task.current?.cancellation
                    task.current = null
                    true
                }
            }
            if (open) {
                DelayedHandlerTask.closeQuietly(handle)
                for (id in ids) {
                    task.dispatch(id)
                }
            }
            // ClosableResource(2) is returned whenever nothing is scheduled for this caller.
            return ClosableResource(2)
        }
        val ids = linkedSetOf<Long>()
        var handle: AutoCloseable? = null
        var scheduled: ScheduledToken? = null
        var pendingId: Long? = null
        synchronized(task.lock) {
            if (task.closed) {
                return ClosableResource(2)
            }
            val key = request.dedupeKey
            if (key != null && key == task.lastSource) {
                // 与上一次相同的 key：取消当前等待项，不再排程
                val current = task.current
                // pendingId stays null in this branch, so the caller gets ClosableResource(2) and
                // nothing new is scheduled.
                handle = current?.cancellation
                if (current != null && current.awaitingAdmission) {
                    ids.add(current.token)
                }
                task.current = null
            } else {
                val current = task.current
                if (current != null && request.dedupeKey != null && current.request == request) {
                    // 同一请求仍在等待：只替换回调
                    current.isDispatchAllowed = callback
                    // Keeping the old token means the returned LeaseHandle targets the entry
                    // already scheduled, and scheduled stays null, so no second schedule is made.
                    pendingId = current.token
                } else {
                    handle = current?.cancellation
                    if (current != null && current.awaitingAdmission) {
                        ids.add(current.token)
                    }
                    val scheduledId = task.pendingToken
                    if (scheduledId != null) {
                        ids.add(scheduledId)
                    }
                    task.pendingToken = null
                    // Each newly scheduled request gets a fresh id from the shared counter,
                    // distinct from any token dropped above.
                    val newId = DelayedHandlerTask.tokenCounter.incrementAndGet()
                    pendingId = newId
                    val delay = request.delayMs.coerceAtLeast(0L)
                    val cooldown = request.minIntervalMs
                    val startedAt = task.lastDelay
                    // For example, with lastDelay 1000, computeDelay returning 1300 and
                    // minIntervalMs 500, elapsed is 300 and remaining is 200. With delayMs 100 the
                    // entry waits max(100, 200) = 200. A clock reading below startedAt counts as
                    // zero elapsed, and a null lastDelay means no cooldown.
                    val remaining = if (startedAt != null) {
                        val now = task.computeDelay()
                        val elapsed = if (now >= startedAt) now - startedAt else 0L
                        (cooldown.coerceAtLeast(0L) - elapsed).coerceAtLeast(0L)
                    } else {
                        0L
                    }
                    task.current = PendingRequest(newId, request, callback)
                    scheduled = ScheduledToken(newId, maxOf(delay, remaining))
                }
            }
        }
        DelayedHandlerTask.closeQuietly(handle)
        for (id in ids) {
            task.dispatch(id)
        }
        val currentId = pendingId
        if (currentId != null) {
            // The lease is built before schedule is called, and schedule runs only for a newly
            // created token.
            val result = LeaseHandle(task, currentId)
            scheduled?.let { task.schedule(it) }
            return result
        }
        return ClosableResource(2)
    }

    /**
     * Unlike close, stop can be followed by start. Clearing lastSource and lastDelay means the
     * next submit meets no duplicate-key match and no cooldown.
     */
    fun stop() {
        synchronized(lock) { running = false }
        val task = delayedTask
        val ids = linkedSetOf<Long>()
        var handle: AutoCloseable? = null
        val open = synchronized(task.lock) {
            if (task.closed) {
                false
            } else {
                task.lastSource = null
                task.lastDelay = null
                val current = task.current
                if (current != null && current.awaitingAdmission) {
                    ids.add(current.token)
                }
                val scheduledId = task.pendingToken
                if (scheduledId != null) {
                    ids.add(scheduledId)
                }
                task.pendingToken = null
                handle = task.current?.cancellation
                task.current = null
                true
            }
        }
        if (open) {
            DelayedHandlerTask.closeQuietly(handle)
            for (id in ids) {
                task.dispatch(id)
            }
        }
        componentHolder.stop()
    }
}
