/*
 * Turns a resolved skin's image and font files into decoded assets for the keyboard UI, and draws
 * skin surfaces as a colour layer with an optional image and tint overlay. loadSkinAssets returns
 * a cache hit from the shared cache, or calls loadSkin on the IO dispatcher. buildSkinAssets
 * builds one size request per asset key and keeps the largest edge per file. It then reuses a plan
 * stored on disk, or reads image bounds and picks sample sizes with decodeSampleSizes, before
 * decoding each file once and mapping the bitmaps back to asset keys.
 * rememberLoadedSkinVisualAssets feeds this into composition, and clearSkinVisualAssetsCache
 * resets the shared cache.
 */
package app.keyboard.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Trace
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import app.dispatch.InputMethod as KeyboardMode
import app.dispatch.PanelType
import app.skin.SkinRuntimeAssets
import app.skin.AssetKey
import app.skin.SkinSurface as KeyboardSkinSurface
import app.skin.ResolvedKeyboardSkin
import app.skin.ScaleType
import app.skin.SkinBackground
import app.skin.VoiceSkinSurface
import app.ui.Dimens
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.coroutineContext
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Loaded skin images, keyed by [assetCacheKey]. */
internal val cache = SkinAssetCache {}

@Composable
fun SkinSurfaceLayer(surface: KeyboardSkinSurface, bitmap: ImageBitmap?, modifier: Modifier) {
    SkinSurfaceLayerContent(surface.color, surface.background, bitmap, modifier)
}

/**
 * Always paints the solid colour, and draws the image and overlay on top only when both a
 * background description and a decoded bitmap exist. With a bitmap but a null background, only the
 * colour shows.
 */
@Composable
fun SkinSurfaceLayerContent(
    color: String,
    background: SkinBackground?,
    bitmap: ImageBitmap?,
    modifier: Modifier,
) {
    // The colour must be hex digits after an optional leading "#". OR-ing with 0xFF000000 forces
    // full opacity, so "#336699" becomes 0xFF336699, and any alpha byte given in the string ends
    // up as FF.
    Box(modifier = modifier.background(Color(color.removePrefix("#").toLong(16) or 0xFF000000L))) {
        if (background != null && bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(background.opacity),
                // Focus values in 0..1 map to the -1..1 bias range.
                alignment = BiasAlignment(
                    background.focusX.coerceIn(0.0f, 1.0f) * 2.0f - 1.0f,
                    background.focusY.coerceIn(0.0f, 1.0f) * 2.0f - 1.0f,
                ),
                contentScale = if (background.scale == ScaleType.CROP) ContentScale.Crop else ContentScale.Fit,
            )
            // Drawn after the image so it tints it. The parsed colour is forced opaque and then
            // replaced by overlayOpacity, so the string's own alpha never matters.
            Box(
                Modifier.fillMaxSize().background(
                    Color(background.overlayColor.removePrefix("#").toLong(16) or 0xFF000000L)
                        .copy(alpha = background.overlayOpacity),
                ),
            )
        }
    }
}

@Composable
fun VoiceSkinSurfaceLayer(surface: VoiceSkinSurface, bitmap: ImageBitmap?, modifier: Modifier) {
    SkinSurfaceLayerContent(surface.color, surface.background, bitmap, modifier)
}

/**
 * Does blocking file reads and bitmap decoding on the caller's thread. Every decoded bitmap is
 * keyed by resolved file path, so asset keys that share one file share one bitmap.
 */
suspend fun buildSkinAssets(
    context: Context,
    skin: ResolvedKeyboardSkin,
    maxDimension: Int,
    density: Float,
    memoryBudgetBytes: Long,
): LoadedSkinVisualAssets {
    // Captured once so the ensureActive checks between file reads and decodes can stop work after
    // cancellation.
    val loadContext = coroutineContext
    loadContext.ensureActive()
    // Densities below 1 are clamped so sizes never drop under their base values. For example,
    // density 2.75 gives an iconSize of ceil(181.5) = 182 px.
    val scale = density.coerceAtLeast(1.0f)
    val iconSize = ceil(scale * 66.0f).toInt()
    val candidateIconSize = ceil(Dimens.iconSizeLarge * scale).toInt()
    // Asset key to canonical path, or the absolute path when that cannot be resolved.
    val resolvedPaths = assetFiles(skin).mapValues { (_, file) ->
        runCatching { file.canonicalPath }.getOrDefault(file.absolutePath)
    }
    // One request per asset, with a target longest edge: backgrounds use maxDimension, while icons
    // and chrome use fixed base edges times scale. The font has no request and is never decoded as
    // a bitmap. getValue cannot miss here because assetFiles builds these keys from the same maps.
    val requests = buildList {
        resolvedPaths["keyboard"]?.let { add(SkinImageRequest(it, maxDimension)) }
        resolvedPaths["voice"]?.let { add(SkinImageRequest(it, maxDimension)) }
        for (key in skin.assets.icons.keys) {
            add(SkinImageRequest(resolvedPaths.getValue("icon:$key"), iconSize))
        }
        for (key in skin.assets.candidateIcons.keys) {
            add(SkinImageRequest(resolvedPaths.getValue("candidate:$key"), candidateIconSize))
        }
        for (key in skin.assets.chromeImages.keys) {
            add(SkinImageRequest(resolvedPaths.getValue("chrome:$key"), ceil(180.0f * scale).toInt()))
        }
        for (key in skin.assets.keyBackgrounds.keys) {
            add(SkinImageRequest(resolvedPaths.getValue("key-background:$key"), maxDimension))
        }
        for (key in skin.assets.keyForegroundIcons.keys) {
            // The voice mic foreground gets a larger target; at scale 2 that is 204 px instead of
            // 132 px.
            val edge = if (key == AssetKey.VOICE_MIC.id) 102.0f else 66.0f
            add(SkinImageRequest(resolvedPaths.getValue("key-foreground:$key"), ceil(edge * scale).toInt()))
        }
    }
    // Largest requested edge per file.
    val decodeLimits = buildMap<String, Int> {
        for (request in requests) {
            if (!request.path.isBlank() && request.targetMaxDimensionPx > 0) {
                // A file named by several keys is decoded once at its largest request, so requests
                // of 132 and 1080 give 1080. Blank paths and non-positive targets are left out,
                // and such files are never decoded.
                put(request.path, max(get(request.path) ?: 0, request.targetMaxDimensionPx))
            }
        }
    }
    val store = SkinStartupCacheStore(context.cacheDir)
    // An identity exists only for a non-blank verifiedContentId with at least one file to decode.
    // If the package lookup throws, the identity is null, which turns off both reading and writing
    // the stored plan.
    val planIdentity = skin.verifiedContentId
        ?.takeIf { !it.isBlank() && decodeLimits.isNotEmpty() }
        ?.let { contentId ->
            runCatching {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val appVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
                // Density is kept as raw float bits so equality is exact.
                SkinStartupPlanIdentity(
                    appVersionCode,
                    packageInfo.versionName ?: "",
                    skin.id,
                    skin.versionCode,
                    contentId,
                    maxDimension,
                    density.toBits(),
                    memoryBudgetBytes,
                )
            }.getOrNull()
        }
    // A plan stored on disk is reused only when it was made for the same app, skin and requests.
    val cachedPlan = planIdentity?.let { identity ->
        synchronized(SkinStartupCacheStore.LOCK) {
            // Held under SkinStartupCacheStore.LOCK so this read does not interleave with other
            // code holding that lock. Any exception yields null and a rebuild.
            runCatching {
                val file = store.cacheFile as File
                if (!file.isFile) return@runCatching null
                // Empty files and files larger than 1 MiB are ignored.
                val length = file.length().takeIf { it in 1L..1024L * 1024L } ?: return@runCatching null
                val expectedSize = length.toInt()
                val bytes = FileInputStream(file).use { stream ->
                    val buffer = ByteArray(expectedSize + 1)
                    var offset = 0
                    while (offset < buffer.size) {
                        val read = stream.read(buffer, offset, buffer.size - offset)
                        if (read < 0) break
                        offset += read
                    }
                    check(offset == expectedSize)
                    buffer.copyOf(offset)
                }
                // The plan is accepted only when the identity, the key-to-path map, the per-file
                // limits and isValid all agree. Any renamed file or changed size target forces a
                // rebuild.
                SkinStartupCacheStore.decode(bytes)?.takeIf {
                    it.identity == identity &&
                        it.resources == resolvedPaths &&
                        it.targets == decodeLimits &&
                        SkinStartupCacheStore.isValid(it)
                }
            }.getOrNull()
        }
    }
    // A zero-length trace section that just marks in traces whether the disk plan was reused.
    Trace.beginSection(if (cachedPlan != null) "IME.SkinPlanDiskHit" else "IME.SkinPlanRebuild")
    Trace.endSection()
    // Without a plan, inJustDecodeBounds reads only image headers. Files that fail or report a
    // non-positive size get no bounds, so they get no sample size and are never decoded.
    val bounds = cachedPlan?.bounds ?: decodeLimits.keys.mapNotNull { path ->
        loadContext.ensureActive()
        runCatching {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)
            SkinImageBounds(options.outWidth, options.outHeight)
                .takeIf { options.outWidth > 0 && options.outHeight > 0 }
        }.getOrNull()?.let { path to it }
    }.toMap()
    val samples = cachedPlan?.samples ?: decodeSampleSizes(bounds, decodeLimits, memoryBudgetBytes)
    // A failed decode only leaves that path out, and the keys pointing to it are omitted below.
    // hasAllAssets can detect this afterwards.
    val bitmaps = buildMap<String, ImageBitmap> {
        for ((path, sampleSize) in samples) {
            loadContext.ensureActive()
            val bitmap = runCatching {
                val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                BitmapFactory.decodeFile(path, options)?.asImageBitmap()
            }.getOrNull()
            if (bitmap != null) put(path, bitmap)
        }
        loadContext.ensureActive()
    }
    val icons = skin.assets.icons.keys.mapNotNull { key ->
        loadedBitmap(resolvedPaths, bitmaps, "icon:$key")?.let { key to it }
    }.toMap()
    val cand = skin.assets.candidateIcons.keys.mapNotNull { key ->
        loadedBitmap(resolvedPaths, bitmaps, "candidate:$key")?.let { key to it }
    }.toMap()
    val chrome = skin.assets.chromeImages.keys.mapNotNull { key ->
        loadedBitmap(resolvedPaths, bitmaps, "chrome:$key")?.let { key to it }
    }.toMap()
    val keyBg = skin.assets.keyBackgrounds.keys.mapNotNull { key ->
        loadedBitmap(resolvedPaths, bitmaps, "key-background:$key")?.let { key to it }
    }.toMap()
    val keyFg = skin.assets.keyForegroundIcons.keys.mapNotNull { key ->
        loadedBitmap(resolvedPaths, bitmaps, "key-foreground:$key")?.let { key to it }
    }.toMap()
    // A font that fails to parse yields null instead of failing the whole load.
    val font = skin.assets.font?.let { file ->
        loadContext.ensureActive()
        runCatching { FontFileParser.loadTypeface(file) }.getOrNull()
    }
    loadContext.ensureActive()
    // A new plan is returned for persistence only when none was reused and an identity exists;
    // nothing is written to disk in this function.
    val planWrite = if (cachedPlan == null && planIdentity != null) {
        SkinStartupCacheStore(store, SkinStartupPlan(planIdentity, LinkedHashMap(resolvedPaths), decodeLimits, bounds, samples))
    } else {
        null
    }
    return LoadedSkinVisualAssets(
        startupPlanPersistence = planWrite,
        keyboardBackground = loadedBitmap(resolvedPaths, bitmaps, "keyboard"),
        voiceBackground = loadedBitmap(resolvedPaths, bitmaps, "voice"),
        keycapFont = font,
        icons = icons,
        candidateIcons = cand,
        chromeImages = chrome,
        keyBackgrounds = keyBg,
        keyForegroundIcons = keyFg,
    )
}

/** ARGB_8888 byte count of a [width] x [height] bitmap, or null on overflow or empty size. */
fun estimateBitmapBytes(width: Long, height: Long): Long? {
    // Both multiplications are checked by division first. For example, 1080 x 1920 is 2,073,600
    // pixels, which gives 8,294,400 bytes.
    if (width > 0L && height > 0L && width <= Long.MAX_VALUE / height) {
        val pixels = width * height
        if (pixels > Long.MAX_VALUE / 4L) {
            return null
        }
        return pixels * 4L
    }
    return null
}

/** Bytes of all bitmaps decoded with [samples]; [Long.MAX_VALUE] when it cannot be computed. */
fun estimateSampledBytes(samples: Map<String, Int>, bounds: Map<String, SkinImageBounds>): Long {
    var total = 0L
    // Paths with no bounds are skipped. Each sampled edge is rounded up: 1000 at sample 4 gives
    // 250, and 1001 gives 251. A non-positive size or sample, or any overflow, returns
    // Long.MAX_VALUE, which keeps decodeSampleSizes shrinking.
    for ((path, sampleSize) in samples) {
        val size = bounds[path] ?: continue
        if (sampleSize > 0 && size.width > 0 && size.height > 0) {
            val sample = sampleSize.toLong()
            val bytes = estimateBitmapBytes((size.width + sample - 1L) / sample, (size.height + sample - 1L) / sample)
            if (bytes != null && Long.MAX_VALUE - total >= bytes) {
                total += bytes
                continue
            }
        }
        return Long.MAX_VALUE
    }
    return total
}

/** Without an open panel, the Pinyin 26 and English layouts drop the skin's images except the candidate icons. */
fun skinForPanel(skin: ResolvedKeyboardSkin, mode: KeyboardMode?, panel: PanelType): ResolvedKeyboardSkin {
    if (panel == PanelType.None && (mode == KeyboardMode.Pinyin26 || mode == KeyboardMode.English)) {
        val assets = skin.assets
        // Only root, font and candidate icons are passed on; every other asset takes
        // SkinRuntimeAssets's defaults. Other modes, or an open panel, return the skin unchanged.
        return skin.copy(
            assets = SkinRuntimeAssets(
                root = assets.root,
                font = assets.font,
                candidateIcons = assets.candidateIcons,
            ),
        )
    }
    return skin
}

/**
 * A null skin, or one with no files, yields empty assets without touching the cache. A cache hit
 * returns without switching dispatchers.
 */
suspend fun loadSkinAssets(
    context: Context,
    skin: ResolvedKeyboardSkin?,
    maxDimension: Int,
    density: Float,
): LoadedSkinVisualAssets {
    if (skin != null && !assetFiles(skin).isEmpty()) {
        val cacheKey = assetCacheKey(skin, maxDimension, density)
        cache.peekAsset(cacheKey)?.let { return it }
        return withContext(Dispatchers.IO) {
            loadSkin(context, cacheKey, skin, maxDimension, density)
        }
    }
    return LoadedSkinVisualAssets()
}

/**
 * Looks up key to path and then path to bitmap, because bitmaps are stored per resolved file path.
 */
fun loadedBitmap(paths: Map<String, String>, bitmaps: Map<String, ImageBitmap>, key: String): ImageBitmap? {
    val path = paths[key] ?: return null
    return bitmaps[path]
}

/**
 * Loads the assets of fallbackSkin. skin is only compared by identity to decide whether earlier
 * candidate icons may stay on screen. maxDimension is the display width in pixels, at least 1.
 */
@Composable
fun rememberLoadedSkinVisualAssets(
    skin: ResolvedKeyboardSkin?,
    fallbackSkin: ResolvedKeyboardSkin?,
): LoadedSkinVisualAssets {
    val context = LocalContext.current.applicationContext
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current.density
    val maxDimension = context.resources.displayMetrics.widthPixels.coerceAtLeast(1)
    if (skin == null || fallbackSkin == null || assetFiles(fallbackSkin).isEmpty()) {
        return LoadedSkinVisualAssets()
    }
    // Keeps the last finished candidate icons and the skin they belonged to. It is recreated when
    // size, density or orientation change.
    val holder = remember(maxDimension, density, configuration.orientation) {
        StateHolder().apply { page = emptyMap() }
    }
    val cacheKey = assetCacheKey(fallbackSkin, maxDimension, density)
    // key discards the previous produceState when cacheKey or orientation change, so a stale load
    // cannot overwrite the new one.
    val loaded = key(cacheKey, configuration.orientation) {
        // A cached result is shown at once. Otherwise a Loading value carries over the earlier
        // candidate icons only for the very same skin instance (===), so switching skins never
        // shows another skin's icons.
        val initialValue = remember(cacheKey) {
            cache.peekAsset(cacheKey)
                ?: LoadedSkinVisualAssets(
                    state = LoadState.Loading,
                    // Keep the candidate icons of the same skin visible while loading.
                    candidateIcons = if (skin === holder.skin) holder.page else emptyMap(),
                )
        }
        produceState(initialValue, cacheKey) {
            value = loadSkinAssets(context, fallbackSkin, maxDimension, density)
        }.value
    }
    // Only finished results update the holder. SideEffect applies the change after composition
    // succeeds, so a discarded composition leaves it untouched.
    if (loaded.state != LoadState.Loading) {
        SideEffect {
            holder.skin = skin
            holder.page = loaded.candidateIcons
        }
    }
    return loaded
}

/**
 * Picks power-of-two sample sizes so that the decoded bitmaps fit in [memoryBudgetBytes];
 * drops the last images when no sample size can grow any more.
 */
fun decodeSampleSizes(
    bounds: Map<String, SkinImageBounds>,
    decodeLimits: Map<String, Int>,
    memoryBudgetBytes: Long,
): Map<String, Int> {
    // A non-positive budget, or no file with usable bounds and limit, returns an empty map, and
    // then nothing is decoded.
    if (memoryBudgetBytes > 0L) {
        val candidates = decodeLimits.mapNotNull { (path, limit) ->
            val size = bounds[path]
            if (size != null && size.width > 0 && size.height > 0 && limit > 0) {
                // Never upscales: the target is the smaller of the image's long edge and the
                // requested limit.
                val targetEdge = min(max(size.width, size.height), limit)
                val longEdge = max(size.width, size.height)
                val bytes = if (longEdge > 0 && targetEdge > 0) {
                    val ratio = min(1.0, targetEdge.toDouble() / longEdge)
                    estimateBitmapBytes(
                        ceil(size.width * ratio).toLong().coerceAtLeast(1L),
                        ceil(size.height * ratio).toLong().coerceAtLeast(1L),
                    )
                } else {
                    null
                }
                bytes?.let { DecodeItem(path, size, targetEdge, it) }
            } else {
                null
            }
        }
        if (candidates.isNotEmpty()) {
            var totalBytes = 0L
            for (candidate in candidates) {
                totalBytes = if (Long.MAX_VALUE - totalBytes < candidate.estimatedBytes) {
                    Long.MAX_VALUE
                } else {
                    totalBytes + candidate.estimatedBytes
                }
            }
            // Bytes grow with area, so edges are scaled by the square root of budget over total,
            // capped at 1. A total of 32 MB against an 8 MB budget gives 0.5, so a limit of 1080
            // becomes 540.
            val factor = sqrt(memoryBudgetBytes.toDouble() / totalBytes.coerceAtLeast(1L)).coerceAtMost(1.0)
            val samples = LinkedHashMap<String, Int>()
            for (candidate in candidates) {
                val targetEdge = (candidate.targetEdge * factor).coerceAtLeast(1.0)
                val longEdge = max(candidate.bounds.width, candidate.bounds.height)
                var sampleSize = 1
                // Doubles until the long edge divided by the sample fits the target. A 2160 px
                // edge against a 540 target goes 1 (2160), 2 (1080), then 4 (540), giving 4.
                while (longEdge.toDouble() / sampleSize > targetEdge && sampleSize <= Int.MAX_VALUE / 2) {
                    sampleSize *= 2
                }
                samples[candidate.path] = sampleSize
            }
            // While still over budget, each pass doubles every sample that is still smaller than
            // its long edge. When none can grow, the last entry is dropped and the estimate is
            // checked again.
            while (estimateSampledBytes(samples, bounds) > memoryBudgetBytes) {
                var changed = false
                for (path in samples.keys.toList()) {
                    val sampleSize = samples.getValue(path)
                    val size = bounds.getValue(path)
                    if (sampleSize < max(size.width, size.height) && sampleSize <= Int.MAX_VALUE / 2) {
                        samples[path] = sampleSize * 2
                        changed = true
                    }
                }
                if (changed) {
                    continue
                }
                // Entries follow the order of the requests, so key-foreground files are dropped
                // first and the keyboard background last. A stored plan keeps its own order.
                val last = samples.keys.lastOrNull()
                if (last == null || samples.remove(last) == null) {
                    break
                }
            }
            return samples
        }
    }
    return emptyMap()
}

/**
 * Without a verified content id, identityHashCode ties the key to this object instance, so an
 * equal but separate skin object gets a different key. Every asset key and its absolute path is
 * included, so any changed file changes the key.
 */
fun assetCacheKey(skin: ResolvedKeyboardSkin, maxDimension: Int, density: Float): String {
    val contentKey: Any = skin.verifiedContentId?.takeIf { !it.isBlank() } ?: System.identityHashCode(skin)
    val densityBits = density.toBits()
    val files = assetFiles(skin).entries.joinToString("|") { "${it.key}=${it.value.absolutePath}" }
    return "${skin.id}:${skin.versionCode}:$contentKey:$maxDimension:$densityBits:$files"
}

/**
 * Single assets need to be loaded only when the skin declares them. Map-valued assets are compared
 * by count only.
 */
fun hasAllAssets(skin: ResolvedKeyboardSkin, assets: LoadedSkinVisualAssets): Boolean {
    val files = skin.assets
    return (files.keyboardBackground == null || assets.keyboardBackground != null) &&
        (files.voiceBackground == null || assets.voiceBackground != null) &&
        (files.font == null || assets.keycapFont != null) &&
        assets.icons.size == files.icons.size &&
        assets.candidateIcons.size == files.candidateIcons.size &&
        assets.chromeImages.size == files.chromeImages.size &&
        assets.keyBackgrounds.size == files.keyBackgrounds.size &&
        assets.keyForegroundIcons.size == files.keyForegroundIcons.size
}

/**
 * These key prefixes must match the strings used in buildSkinAssets. buildMap keeps insertion
 * order, and that order decides which images decodeSampleSizes drops first.
 */
fun assetFiles(skin: ResolvedKeyboardSkin): Map<String, File> = buildMap {
    skin.assets.keyboardBackground?.let { put("keyboard", it) }
    val assets = skin.assets
    assets.voiceBackground?.let { put("voice", it) }
    assets.font?.let { put("font", it) }
    for ((key, file) in assets.icons) put("icon:$key", file)
    for ((key, file) in assets.candidateIcons) put("candidate:$key", file)
    for ((key, file) in assets.chromeImages) put("chrome:$key", file)
    for ((key, file) in assets.keyBackgrounds) put("key-background:$key", file)
    for ((key, file) in assets.keyForegroundIcons) put("key-foreground:$key", file)
}

fun clearSkinVisualAssetsCache() {
    // Under cache.lock it bumps the generation, empties the active entries and their size, and
    // takes out the pending loads. Those loads are cancelled only after the lock is released.
    val pending = synchronized(cache.lock) {
        cache.generation += 1L
        cache.activeEntries.clear()
        cache.currentSize = 0L
        cache.pendingEntries.values.toList().also { cache.pendingEntries.clear() }
    }
    for (load in pending) {
        load.source.cancel()
    }
}
