/*
 * Packs four deferred callbacks into one function object. Each public constructor fixes the kind
 * and places its arguments in target, owner, payload and extra, and invoke casts them back by
 * kind. Kind 0 applies a speech provider event to SpeechSessionManager. Kind 1 stores a bitmap in
 * ImageCache's memory cache within a byte budget. Kind 2 runs an action on RemoteContentRepository
 * and records in a BooleanRef whether it ran. Kind 3 records a load failure on the repository.
 * Kinds 0 to 2 drop stale work by comparing the captured generation with the owner's current one;
 * kind 3 only stores it.
 */
package speech

import android.graphics.Bitmap
import app.ime.util2.messageOrFallback
import app.remote.ErrorResult2
import app.remote.LoadedState
import app.remote.RemoteContentRepository
import image.cache.BitmapKey
import image.cache.ImageCache
import image.cache.RemoteImageResource
import kotlin.jvm.internal.Ref

/** Deferred callbacks sharing one class; [kind] selects which one runs. */
internal class DeferredAction private constructor(
    private val kind: Int,
    private val generation: Long,
    private val target: Any,
    private val owner: Any,
    private val payload: Any,
    private val extra: Any?
) : () -> Unit {
    /**
     * Kind 0: the slot goes in target, the session in owner, the manager in payload and the event
     * in extra.
     */
    constructor(
        provider: ProviderSlot,
        event: SpeechProviderSession,
        generation: Long,
        manager: SpeechSessionManager,
        occurrence: ShowBlockReason
    ) : this(0, generation, provider, event, manager, occurrence)

    /**
     * Kind 1: the cache is target, the resource is owner, the key is payload and the bitmap is
     * extra.
     */
    constructor(
        image: ImageCache,
        generation: Long,
        resource: RemoteImageResource,
        key: BitmapKey,
        bitmap: Bitmap
    ) : this(1, generation, image, resource, key, bitmap)

    /**
     * Kind 2: cacheKey goes in payload and the action in extra, while the BooleanRef in target
     * receives the outcome.
     */
    constructor(
        page: Ref.BooleanRef,
        repository: RemoteContentRepository,
        cacheKey: String,
        generation: Long,
        action: () -> Unit
    ) : this(2, generation, page, repository, cacheKey, action)

    /**
     * Kind 3: requestGeneration becomes the stored generation, and the nullable requestId travels
     * in extra.
     */
    constructor(
        throwable: Exception,
        repository: RemoteContentRepository,
        defaultMessage: String,
        requestId: Long?,
        requestGeneration: Long
    ) : this(3, requestGeneration, throwable, repository, defaultMessage, requestId)

    /**
     * The casts in each branch hold only because the matching constructor stored those types; any
     * kind other than 0, 1 or 2 falls to the failure branch.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                val provider = target as ProviderSlot
                val event = owner as SpeechProviderSession
                val manager = payload as SpeechSessionManager
                // The event is dropped if the slot now holds a different session (checked by
                // identity), its generation moved on, the slot is closed or the manager is closed.
                if (provider.provider !== event || provider.generation != generation || provider.state == ImeInitState.CLOSED || manager.closed) return
                val providerType = provider.type
                when (val occurrence = extra as ShowBlockReason) {
                    is AvailabilityChanged -> {
                        when (occurrence.state) {
                            // An INITIALIZING event only drains the queue if the slot is still
                            // initializing.
                            ImeInitState.INITIALIZING -> if (provider.state == ImeInitState.INITIALIZING) {
                                manager.processQueue()
                            }
                            // READY is applied only when the provider reports ready and has not
                            // been marked UNAVAILABLE. The slot is switched to READY and its
                            // voices are stored before the queue is drained, so queued requests
                            // see a usable provider.
                            ImeInitState.READY -> if (provider.ready && provider.state != ImeInitState.UNAVAILABLE) {
                                SpeechSessionManager.onProviderReady(provider)
                                provider.state = ImeInitState.READY
                                provider.voices = occurrence.voices
                                manager.processQueue()
                            }
                            // The engine is reset first. The current session is closed only if it
                            // runs on this provider type, and then the queue is drained.
                            ImeInitState.UNAVAILABLE, ImeInitState.CLOSED -> {
                                SpeechSessionManager.resetEngine(provider)
                                if (manager.currentSession?.provider == providerType) {
                                    manager.closeCurrentSession()
                                }
                                manager.processQueue()
                            }
                        }
                    }
                    is Started -> {
                        val current = manager.currentSession
                        // Started is accepted only for the live session: same start time as the
                        // manager, same request count for its request id (getValue throws if that
                        // id has no count), same provider type by identity, and same attempt id.
                        if (current != null
                            && current.startMillis == manager.currentStartMillis
                            && current.requestCount == manager.requestCounts.getValue(current.request.id)
                            && current.provider === providerType
                            && current.attemptId == occurrence.attemptId
                        ) manager.pendingRequests.peekFirst()?.let { next ->
                            if (next.startMs == current.startMillis
                                && next.endMs == current.deadlineMillis
                                && next.pending == current.attemptIndex
                            ) when {
                                // A session that is already closed leaves the pending request
                                // untouched.
                                current.closed -> Unit
                                else -> {
                                    // Closing the resource may throw; the failure is ignored so
                                    // the session is still cleared and marked closed. After that,
                                    // the pending request is completed with true and the watchdog
                                    // is armed for the pair.
                                    runCatching { current.resource?.close() }
                                    current.resource = null
                                    current.closed = true
                                    next.started = true
                                    next.complete(true)
                                    manager.armWatchdog(current, next)
                                }
                            }
                        }
                    }
                    is Completed -> manager.onEngineCompletion(provider, occurrence.attemptId, InitialCapacity.COMPLETED)
                    is Error -> manager.onEngineCompletion(provider, occurrence.attemptId, InitialCapacity.ERROR)
                    is Stopped -> manager.onEngineCompletion(provider, occurrence.attemptId, InitialCapacity.STOPPED)
                    is AuthorizationRefreshRequired -> if (providerType == ManagerId.CLOUD) {
                        // Only the cloud provider reacts: the count and message are updated before
                        // the refresh starts.
                        manager.refreshCount += 1L
                        manager.refreshMessage = occurrence.message
                        manager.refreshAuthorization()
                    }
                }
            }
            1 -> {
                val image = target as ImageCache
                synchronized(image.lock) {
                    // This runs under image.lock. The bitmap is discarded if the cache generation
                    // changed or the resource is not cacheable.
                    if (generation != image.generation || !(owner as RemoteImageResource).cacheable) return
                    val key = payload as BitmapKey
                    val bitmap = extra as Bitmap
                    // put returns any bitmap it replaced, and that bitmap's size is subtracted so
                    // the tally is not counted twice. For example, replacing a 4 MiB bitmap with a
                    // 6 MiB one raises pendingSize by 2 MiB.
                    image.memoryCache.put(key, bitmap)?.let { image.pendingSize -= it.allocationByteCount.toLong() }
                    image.pendingSize += bitmap.allocationByteCount.toLong()
                    // Evict the oldest entries until the cache fits in 16 MiB.
                    val iterator = image.memoryCache.entries.iterator()
                    // Entries are removed in iteration order, and the new bitmap can be removed
                    // too if it alone exceeds the budget. For example, with pendingSize at 17 MiB
                    // and a first entry of 2 MiB, one removal leaves 15 MiB and the loop stops.
                    while (image.pendingSize > 16_777_216L && iterator.hasNext()) {
                        image.pendingSize -= iterator.next().value.allocationByteCount.toLong()
                        iterator.remove()
                    }
                }
            }
            2 -> {
                val page = target as Ref.BooleanRef
                val repository = owner as RemoteContentRepository
                val cacheKey = payload as String
                // The action runs inside repository.lock, and only while the key and generation
                // are unchanged. The BooleanRef tells the caller whether it ran.
                val applied = synchronized(repository.lock) {
                    if (repository.currentKey() == cacheKey && repository.generation.get() == generation) {
                        (extra as () -> Unit).invoke()
                        true
                    } else {
                        false
                    }
                }
                page.element = applied
            }
            else -> {
                val repository = owner as RemoteContentRepository
                val throwable = target as Exception
                val defaultMessage = payload as String
                // The text shown comes from the exception, or from repository.fallbackMessage when
                // the exception gives none.
                val rendered = throwable.messageOrFallback(repository.fallbackMessage)
                repository.errorMessage.value = rendered
                val result = repository.state
                // A LoadedState is kept, so a failure never hides loaded content; any other state
                // becomes an error result.
                if (result.value !is LoadedState) result.value = ErrorResult2(rendered)
                // The payload string is stored as the failed key.
                repository.lastFailedKey = defaultMessage
                repository.lastFailedRequestId = extra as Long?
                repository.lastFailedGeneration = generation
                // The failure counter is incremented last, after every other failure field has
                // been written.
                repository.failureCount.incrementAndGet()
            }
        }
    }
}
