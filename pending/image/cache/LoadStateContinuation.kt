/*
 * Holds the saved state of a suspended image load; invokeSuspend records the resumed value in
 * result and calls the cache's loadImage again.
 */
package image.cache

import java.io.IOException
import kotlin.jvm.internal.Ref

class LoadStateContinuation(
    private val cache: ImageCache,
) {
    var url: String? = null
    var request: Ref.ObjectRef<*>? = null
    var error: IOException? = null
    var attempt: Int = 0
    var timeout: Long = 0L
    var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return cache.loadImage(null   , 0, null   )
    }
}
