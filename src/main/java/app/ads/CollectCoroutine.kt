/*
 * Suspends until the flow emits true, then returns true.
 */
package app.ads

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

internal suspend fun Flow<Boolean>.collectCoroutine(): Boolean {
    // If the flow completes without emitting true, first throws NoSuchElementException.
    return first { it }
}
