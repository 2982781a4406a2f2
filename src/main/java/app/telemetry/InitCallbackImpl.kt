package app.telemetry

import java.util.concurrent.CompletableFuture

/**
 * Guards the one pending handwriting recognition of an InputController: a request runs only while
 * it is current, and its result is used only when no newer request or cancel came in between.
 */
class InitCallbackImpl {
    lateinit var lock: Any
    var generation = 0L
    var future: Any? = null

    fun runGuarded(isCurrent: () -> Boolean, start: () -> Any?, onResult: (Any?) -> Any?): Any? {
        val started: CompletableFuture<*>
        val startedGeneration: Long
        synchronized(lock) {
            if (!isCurrent()) return null
            generation += 1L
            startedGeneration = generation
            started = start() as CompletableFuture<*>
            future = started
        }
        val result = started.get()
        synchronized(lock) {
            if (generation != startedGeneration || !isCurrent()) return null
            future = null
        }
        return onResult(result)
    }
}
