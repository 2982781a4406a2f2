package app.ui3

import androidx.activity.ComponentActivity
import app.common.PendingRequestFactory
import app.core.CloseableAction
import app.keyboard.SessionCallback
import app.settings.backup.SettingsRepository
import speech.SpeechController
import speech.CallbackAdapter

/**
 * Runs announcement requests through one delayed task. Close is final and repeated calls do
 * nothing.
 */
class AutomaticAnnouncementSession(
    activity: ComponentActivity,
    settings: SettingsRepository,
    speech: SpeechController
) : AutoCloseable {
    val componentHolder = ComponentHolder(activity)
    val delayedTask = DelayedHandlerTask(
        pendingRequestFactory = PendingRequestFactory(25),
        handleRequest = androidx.room.c_2(speech, 5),
        stateProvider = CallbackAdapter(speech, 9)
    )
    val flagProvider = SettingsFlagProvider(flag = 0, settingsRepository = settings)
    val lock = Any()
    var closed = false
    var running = false

    override fun close() {
        // Only the first close gets past this block, because later calls return from close here.
        val active = synchronized(lock) {
            if (closed) return
            closed = true
            running = false
            true
        }
        // The task and holder are released after the lock is dropped.
        if (active) {
            delayedTask.close()
            componentHolder.stop()
        }
    }

    fun start() {
        val shouldStart = synchronized(lock) {
            // Start does nothing after close or while already running.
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

    fun submit(request: AnnouncementRequest): AutoCloseable {
        val task = delayedTask
        val callback = SessionCallback(17, this, request)
        // 回调先执行一次；无论成败都按未接受处理
        val accepted = runCatching {
            callback.invoke()
            false
        }.getOrDefault(false)
        // Clears pending and scheduled work and hands back a no-op handle.
        if (!accepted) {
            val ids = linkedSetOf<Long>()
            var handle: AutoCloseable? = null
            // Ids are gathered under task.lock and cancelled only after it is released.
            val open = synchronized(task.lock) {
                if (task.closed) {
                    false
                } else {
                    val current = task.pending
                    // A pending entry's id is cancelled only once it has started.
                    if (current != null && current.started) {
                        ids.add(current.id)
                    }
                    val scheduledId = task.scheduledId
                    if (scheduledId != null) {
                        ids.add(scheduledId)
                    }
                    task.scheduledId = null
                    handle = task.pending?.handle
                    task.pending = null
                    true
                }
            }
            if (open) {
                DelayedHandlerTask.closeQuietly(handle)
                for (id in ids) {
                    task.cancel(id)
                }
            }
            return CloseableAction(1)
        }
        val ids = linkedSetOf<Long>()
        var handle: AutoCloseable? = null
        var scheduled: ScheduledTask? = null
        var pendingId: Long? = null
        synchronized(task.lock) {
            if (task.closed) {
                return CloseableAction(1)
            }
            val key = request.key
            if (key != null && key == task.lastKey) {
                // 与上一次相同的 key：取消当前等待项，不再排程
                val current = task.pending
                handle = current?.handle
                if (current != null && current.started) {
                    ids.add(current.id)
                }
                task.pending = null
            } else {
                val current = task.pending
                if (current != null && request.key != null && current.request == request) {
                    // 同一请求仍在等待：只替换回调
                    current.callback = callback
                    pendingId = current.id
                } else {
                    handle = current?.handle
                    if (current != null && current.started) {
                        ids.add(current.id)
                    }
                    val scheduledId = task.scheduledId
                    if (scheduledId != null) {
                        ids.add(scheduledId)
                    }
                    task.scheduledId = null
                    val newId = DelayedHandlerTask.nextId.incrementAndGet()
                    pendingId = newId
                    // A negative delay counts as zero.
                    val delay = request.delayMillis.coerceAtLeast(0L)
                    val cooldown = request.cooldownMillis
                    val startedAt = task.startedAt
                    // Cooldown left, for example: cooldown 500 and started 200 ms ago gives 300. A
                    // clock that went backwards counts as 0 elapsed.
                    val remaining = if (startedAt != null) {
                        val now = task.now()
                        val elapsed = if (now >= startedAt) now - startedAt else 0L
                        (cooldown.coerceAtLeast(0L) - elapsed).coerceAtLeast(0L)
                    } else {
                        0L
                    }
                    task.pending = PendingEntry(newId, request, callback)
                    // Waits for the longer of the delay and the cooldown left: delay 100 with 300
                    // left schedules at 300.
                    scheduled = ScheduledTask(newId, maxOf(delay, remaining))
                }
            }
        }
        // The old handle is closed and ids cancelled outside task.lock.
        DelayedHandlerTask.closeQuietly(handle)
        for (id in ids) {
            task.cancel(id)
        }
        // pendingId stays null only for a repeated key, which yields a no-op handle.
        val currentId = pendingId
        if (currentId != null) {
            val result = PendingHandle(task, currentId)
            // Only a new entry is scheduled. A replaced callback keeps the existing schedule.
            scheduled?.let { task.schedule(it) }
            return result
        }
        return CloseableAction(1)
    }

    fun stop() {
        // Unlike close, stop leaves the session reusable, so start may run again.
        synchronized(lock) { running = false }
        val task = delayedTask
        val ids = linkedSetOf<Long>()
        var handle: AutoCloseable? = null
        val open = synchronized(task.lock) {
            if (task.closed) {
                false
            } else {
                // The last key and cooldown start are forgotten, so the next request is neither
                // dropped as a repeat nor held back by cooldown.
                task.lastKey = null
                task.startedAt = null
                val current = task.pending
                if (current != null && current.started) {
                    ids.add(current.id)
                }
                val scheduledId = task.scheduledId
                if (scheduledId != null) {
                    ids.add(scheduledId)
                }
                task.scheduledId = null
                handle = task.pending?.handle
                task.pending = null
                true
            }
        }
        if (open) {
            DelayedHandlerTask.closeQuietly(handle)
            for (id in ids) {
                task.cancel(id)
            }
        }
        componentHolder.stop()
    }
}
