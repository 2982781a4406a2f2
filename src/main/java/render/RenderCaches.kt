package render

import java.util.concurrent.ConcurrentHashMap

/** Rendered bitmaps and layouts kept between frames; cleared when memory runs low. */
object RenderCaches {
    val entries = ConcurrentHashMap<Any, Any>()

    fun clear() = entries.clear()
}
