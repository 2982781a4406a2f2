/*
 * Decodes fetched image bytes into a bitmap of a requested size and stores it in the cache.
 * Decoding runs on the IO dispatcher. Afterwards the job checks for coroutine cancellation and its
 * generation before storing. Storage goes through runtime.store, which places the bitmap under
 * bitmapKey tagged with jobGeneration. The decoded bitmap is returned to the caller, and the
 * in-flight entry is cleaned up under the owner's lock however the job ends.
 */
package image.cache

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class DecodeBitmapJob(
    private val owner: ImageCache,
    private val generation: Long,
    private val source: RemoteImageResource,
    private val requestedSize: Int,
    private val jobGeneration: Long,
    private val bitmapKey: BitmapKey,
    private val flightKey: Pair<String, BitmapKey>,
) {
    suspend fun run(): Bitmap {
        try {
            val decoded =
                withContext(Dispatchers.IO) { owner.decodeRemoteBitmap(source, requestedSize) }
            // Decoding is not interrupted by cancellation, so this check runs before storing. It
            // keeps a bitmap from a cancelled job out of the cache.
            currentCoroutineContext().ensureActive()
            owner.checkAccess(generation)
            owner.runtime.store(generation) {
                owner.storeBitmap(
                    source = source,
                    bitmapKey = bitmapKey,
                    bitmap = decoded,
                    generation = jobGeneration,
                )
            }
            return decoded
        } finally {
            // Only the request of the current generation is tracked as in flight.
            synchronized(owner.lock) {
                if (jobGeneration == owner.generation) {
                    owner.inFlightRequests.remove(flightKey)
                }
            }
        }
    }
}
