/*
 * Decodes a resolved skin's assets inside a system trace section and estimates their memory cost.
 * The assets are tagged Ready or Failed depending on whether they are complete. The result pairs
 * them with a byte size.
 */
package app.keyboard.ui

import android.content.Context
import android.os.Trace
import androidx.compose.ui.graphics.ImageBitmap
import app.skin.ResolvedKeyboardSkin
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

internal suspend fun decodeSkinAssets(
    context: Context,
    skin: ResolvedKeyboardSkin,
    appVersion: Int,
    captionFontSize: Float,
    memoryLimitBytes: Long
): SizedValue {
    // A cancelled coroutine stops here, before a trace section is opened.
    coroutineContext.ensureActive()
    Trace.beginSection("IME.SkinAssetsDecode")
    return try {
    val assets = buildSkinAssets(
        context, skin, appVersion, captionFontSize, memoryLimitBytes
    )
    // A set is used, so a bitmap equal to one already added is counted only once.
    val decoded = buildSet<ImageBitmap> {
        assets.keyboardBackground?.let(::add)
        assets.voiceBackground?.let(::add)
        addAll(assets.icons.values)
        addAll(assets.candidateIcons.values)
        addAll(assets.chromeImages.values)
        addAll(assets.keyBackgrounds.values)
        addAll(assets.keyForegroundIcons.values)
    }
    // The font's length is added only when a keycap font was decoded, and is 0 otherwise.
    val attachmentBytes = skin.takeIf { assets.keycapFont != null }
        ?.assets
        ?.font
        ?.length()
        ?: 0L
    // The estimate is 4 bytes per pixel, so a 100×50 bitmap counts 20,000 bytes.
    val loadedBitmapBytes = decoded.sumOf { it.width.toLong() * it.height * 4L }
    val totalBytes = loadedBitmapBytes + attachmentBytes
    val ready = hasAllAssets(skin, assets)
    SizedValue(
        assets.copy(
            state = if (ready) LoadState.Ready else LoadState.Failed,
            startupPlanPersistence = assets.startupPlanPersistence.takeIf { ready }
        ),
        if (ready) totalBytes else Long.MAX_VALUE
    )
    } finally {
        // The trace section is closed on success, failure or cancellation.
        Trace.endSection()
    }
}
