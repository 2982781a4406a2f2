/*
 * Loads a value while holding the receiver's loadQueue, then under receiver.lock caches it only if
 * the generation is unchanged, this call's pending marker is still current with a positive count,
 * and the size fits within permitBytes. The loaded value is returned even when it is not cached,
 * and the outer finally clears the pending marker whether the load succeeds, fails or is
 * cancelled.
 */
package app.keyboard.ui

import kotlinx.coroutines.ensureActive
import kotlin.jvm.internal.Ref

internal suspend fun fetchCacheEntry(
  receiver: SkinAssetCache,
  loader: suspend () -> SizedValue?,
  generation: Long,
  key: String,
  created: Ref.ObjectRef<GestureSession>,
  permitBytes: Long,
): Any? {
  try {
    receiver.loadQueue.lock(null)
    try {
      // Checking cancellation before and after the loader means a cancelled call throws here, and
      // both finally blocks still release the queue and clear the marker.
      kotlin.coroutines.coroutineContext.ensureActive()
      val skinLoadResult = loader()
      kotlin.coroutines.coroutineContext.ensureActive()
      synchronized(receiver.lock) {
        if (receiver.generation == generation) {
          val createdIn = created.element
            ?: throw UninitializedPropertyAccessException("lateinit property created has not been initialized")
          if (receiver.pendingEntries[key] === createdIn && createdIn.count > 0) {
            // With permitBytes 100, a 100-byte result is cached, while a 101-byte or negative one
            // is only returned.
            if (skinLoadResult != null && skinLoadResult.bytes in 0L..permitBytes) {
              val old = receiver.activeEntries.put(key, skinLoadResult)
              // Subtracting the replaced entry before adding the new one keeps currentSize equal
              // to the sum of the active entries.
              if (old != null) receiver.currentSize -= old.bytes
              receiver.currentSize = receiver.currentSize + skinLoadResult.bytes
              receiver.trimToSize(permitBytes)
            }
          }
        }
      }
      return skinLoadResult?.value
    } finally {
      receiver.loadQueue.unlock(null)
    }
  } finally {
    // Drop the pending marker only if it is still the one this call created.
    synchronized(receiver.lock) {
      val sessionValue = created.element
        ?: throw UninitializedPropertyAccessException("lateinit property created has not been initialized")
      if (receiver.pendingEntries[key] === sessionValue) {
        receiver.pendingEntries.remove(key)
      }
    }
  }
}
