/*
 * One function object whose behaviour is picked by kind. Kind 0 loads a cached skin directory
 * without hash checking and deletes it if it has no source. Kind 1 draws a progress ring, kind 2
 * tests a candidate map entry, and kind 3 posts a toast task to the UI thread. Any other kind
 * submits a block to an image cache runtime. Each branch casts target and value to the types it
 * expects, so pairing a kind with the wrong target throws ClassCastException.
 */
package app.skin

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.ui3.CandidateSession
import app.ui3.PhotoReadToastTask
import app.ui3.TimedCandidate
import com.valmetia.newime.app.PhotoReadActivity
import image.cache.ImageCache
import java.io.File

/** Callback shared by several call sites; [kind] selects what [invoke] does with its argument. */
internal class SkinTaskFunction(
    private val target: Any?,
    private val key: Long,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Fixes kind 1, so key is read as packed colour bits.
     */
    constructor(target: Animatable<Float, *>, key: Long) : this(target, key, 1)

    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val store = target as SkinPackageStore
            val file = value as File
            // Here key is passed as the store revision to load against.
            val loaded = store.loadCached(file, key, verifyHash = false)
            when {
                loaded == null -> null
                !loaded.first.source.isNullOrBlank() -> loaded
                else -> {
                    // A cached skin without a source is stale: delete its directory and drop the cached entry.
                    synchronized(store.lockFor(file.name)) {
                        // If deletion fails partway, check throws and the cache entry stays.
                        check(file.deleteRecursively()) { "无法清理旧皮肤目录" }
                        synchronized(store.lock) { store.cache.remove(file.name) }
                    }
                    null
                }
            }
        }
        1 -> {
            (value as DrawScope).drawCircle(Color(key.toULong()).copy(alpha = 0.14f), style = Stroke(with(value) { 2.dp.toPx() }))
            // The sweep starts at the top (-90°); the progress is clamped, so 0.25 gives a 90°
            // arc.
            value.drawArc(Color(key.toULong()), -90f, (target as Animatable<Float, *>).value.coerceIn(0f, 1f) * 360f, false, style = Stroke(with(value) { 3.dp.toPx() }, cap = StrokeCap.Round))
        }
        // True only when the candidate's endMs equals the session's requestId and its durationMs
        // equals key.
        2 -> ((value as Map.Entry<*, *>).value as TimedCandidate).let { it.endMs == (target as CandidateSession).requestId && it.durationMs == key }
        3 -> (target as PhotoReadActivity).runOnUiThread(PhotoReadToastTask(target, key, value as Boolean))
        else -> (target as ImageCache).runtime.submit(key, value as () -> Any?)
    }
}
