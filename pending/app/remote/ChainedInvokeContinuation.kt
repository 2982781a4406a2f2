/*
 * Forwards a preload request to the observer, always passing false as its third argument.
 */
package app.remote

import image.cache.PreloadPhase

suspend fun chainedInvoke(
    observer: ConsentFormObserver,
    phase: PreloadPhase,
    forceRefresh: Boolean
) {
    observer.preload(phase, forceRefresh, false)
}
