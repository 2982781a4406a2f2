/*
 * Forwards the delay in milliseconds to worker.preload.
 */
package app.ui3

import G3.z_2

suspend fun z_2.timedSuspendTask(worker: PreloadCoordinator, delayMillis: Long) {
    worker.preload(delayMillis)
}
