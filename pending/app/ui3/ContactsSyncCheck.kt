/*
 * Runs one contacts sync pass, either a refresh or a cleanup, for a target version while holding
 * the state's queue lock. run checks that the version is still current and hands off to
 * checkAndSync. Any failure other than cancellation goes to the dispatcher, and a failed refresh
 * then falls back to retryClear. Cancellation is always rethrown, and the queue lock is released
 * in finally.
 */
package app.ui3

import android.os.Trace
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import java.util.Arrays

class ContactsSyncCheck(
    private val sync: ContactsSyncState,
    private val targetVersion: Long,
    private val refreshRequested: Boolean,
    private val forced: Boolean,
) {
    suspend fun run() {
        val s = sync
        val q = s.queue
        q.lock()
        try {
            val v = targetVersion
            val refresh = refreshRequested
            // If a newer version or a different mode has taken over, the pass does nothing.
            if (!s.isCurrent(v, refresh)) return
            val action = if (refresh) ContactsSyncAction.REFRESH else ContactsSyncAction.CLEAR
            val uctx = coroutineContext
            try {
                checkAndSync(s, v, refresh, uctx)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Throwable) {
                s.dispatcher.invoke(action, cause)
                if (refresh) {
                    retryClear(s, v, uctx)
                }
            }
        } finally {
            q.unlock()
        }
    }

    private suspend fun checkAndSync(
        s: ContactsSyncState,
        v: Long,
        refresh: Boolean,
        uctx: CoroutineContext,
    ) {
        // Trace 调用失败不影响同步流程
        val began = runCatching {
            Trace.beginSection(if (refresh) "APP.ContactsRefreshCheck" else "APP.ContactsCleanupCheck")
        }.isSuccess
        try {
            // A non-forced cleanup is skipped when cleanupChanged finds the stored data still
            // matches the clean marker.
            if (!refresh && !forced && !cleanupChanged(s)) return
            s.errorHandler.sendChunk(true)
            uctx.ensureActive()
            // The version is checked again after sendChunk and the cancellation check, because the
            // state may have moved on in the meantime.
            if (!s.isCurrent(v, refresh)) return
            if (refresh) {
                refreshContacts(s)
            } else {
                s.clearContacts(uctx)
            }
        } finally {
            if (began) {
                runCatching { Trace.endSection() }
            }
        }
    }

    private suspend fun retryClear(
        s: ContactsSyncState,
        v: Long,
        uctx: CoroutineContext,
    ) {
        val lock = s.lock
        var proceed = false
        // The version match and isCheck are tested, and onChange(false) is called, as one step
        // under s.lock.
        synchronized(lock) {
            if (v == s.version && s.isCheck()) {
                s.onChange(false)
                proceed = true
            }
        }
        if (!proceed) return
        try {
            s.errorHandler.sendChunk(true)
            uctx.ensureActive()
            if (!s.isCurrent(v, false)) return
            s.clearContacts(uctx)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Throwable) {
            s.dispatcher.invoke(ContactsSyncAction.CLEAR, cause)
        }
    }

    /**
     * Returns true ("needs cleanup") when a conflict was logged, when the buffered bytes differ
     * from cleanMarker, or when reading them throws, including when the cast to ByteArray fails.
     */
    private fun cleanupChanged(s: ContactsSyncState): Boolean {
        val guard = s.errorHandler
        if (guard.conflictLogged) return true
        return try {
            val bytes = (guard.buffer(guard.source()) as ByteArray)
            !Arrays.equals(bytes, ContactsCleanupMarkers.cleanMarker)
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            true
        }
    }

    private suspend fun refreshContacts(s: ContactsSyncState) {
        val refresher = s.isClear
        val began = runCatching { Trace.beginSection("APP.ContactsRefresh") }.isSuccess
        try {
            refresher.invoke()
        } finally {
            if (began) {
                runCatching { Trace.endSection() }
            }
        }
    }
}
