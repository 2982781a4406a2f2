/*
 * After a 1.5-second delay, passes current to sync unless syncJob already holds it; null inputs do
 * nothing.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun delayedValueUpdate(current: Long?, sync: ((Long?) -> Unit)?, syncJob: MutableState<Long?>) {
    if (current == null || sync == null) return
    delay(1500L)
    val job = syncJob.value
    if (job == null || job != current) sync(current)
}
