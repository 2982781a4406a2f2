// The rest of app/ime/util2/MiscUtilsKt.kt (whose isRewardOrFullScreen, validateAppId and trimToMaxLength are built).
package app.ime.util2

import android.util.Log
import app.ads.AdLoadError
import app.ads.AdPlacement
import app.config2.AdConfig
import app.config2.AdType
import app.dispatch.InputMethod
import app.keyboard.ui.KeyCategory
import app.keyboard.ui.SecondaryKeyKind
import app.remote.AccountType
import app.remote.AuthResult
import app.remote.ErrorResult
import app.skin.AssetKey
import app.skin.SkinDocument
import app.skin.SkinSurfaces
import app.skin.VoiceSkinSurface
import app.statistics.StatisticsSessionIdentity
import com.bykv.vk.openvk.api.proto.ValueSet
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.function.Function
import java.util.function.Supplier
import java.util.regex.Pattern
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

const val ZERO = 0

// Enables the debug log helpers below.
@JvmField
var logEnabled: Boolean = false

/**
 * Only checks the encoder's type and returns nothing; any non-JSON encoder fails with an
 * IllegalStateException naming its class.
 */
fun requireJsonEncoder(encoder: Encoder) {
    if ((encoder as? JsonEncoder) == null) {
        throw IllegalStateException(
            "This serializer can be used only with Json format.Expected Encoder to be JsonEncoder, got " + encoder::class,
        )
    }
}

/**
 * Works like requireJsonEncoder, but hands back the cast decoder so callers can read JSON elements
 * directly.
 */
fun asJsonDecoder(decoder: Decoder): JsonDecoder {
    return decoder as? JsonDecoder
        ?: throw IllegalStateException(
            "This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got " + decoder::class,
        )
}

fun resolveKeyAction(mode: InputMethod, category: KeyCategory): AssetKey? {
    // The first five input modes have per-key assets; other modes only map the handwriting enter key.
    val prefix = when (mode.ordinal) {
        0 -> "pinyin26"
        1 -> "pinyinT9"
        2 -> "english"
        3 -> "number"
        4 -> "stroke"
        else -> return if (mode == InputMethod.Handwriting && category == KeyCategory.ENTER) AssetKey.HANDWRITING_ENTER else null
    }
    // The category is matched by ordinal, so reordering the KeyCategory constants changes the key
    // names; for example, mode ordinal 1 with category ordinal 6 gives "pinyinT9.enter".
    val suffix = when (category.ordinal) {
        0 -> "symbols"
        1 -> "numbers"
        2 -> "comma"
        3 -> "space"
        4 -> "period"
        5 -> "languageSwitch"
        6 -> "enter"
        7 -> "back"
        8 -> "zero"
        9 -> "decimal"
        else -> throw NoWhenBranchMatchedException()
    }
    // The composed name is looked up with AssetKey.find, and its result is returned as is.
    return AssetKey.find("$prefix.$suffix")
}

fun resolveSecondaryKeyAction(mode: InputMethod, kind: SecondaryKeyKind): AssetKey? {
    // Only the modes with ordinals 1, 3 and 4 have secondary keys; every other mode returns null
    // before the kind is examined.
    val prefix = when (mode.ordinal) {
        1 -> "pinyinT9"
        3 -> "number"
        4 -> "stroke"
        else -> return null
    }
    val suffix = when (kind.ordinal) {
        0 -> "delete"
        1 -> "retry"
        // The third kind maps to "space" in the Number mode and "zero" otherwise, so the stroke
        // mode gives "stroke.zero".
        2 -> if (mode == InputMethod.Number) "space" else "zero"
        else -> throw NoWhenBranchMatchedException()
    }
    return AssetKey.find("$prefix.$suffix")
}

fun resolveStyle(surfaces: SkinSurfaces): VoiceSkinSurface {
    val voice = surfaces.voice
    // When the voice surface inherits, a new surface copies the keyboard's color and background
    // and keeps the inherit flag true; otherwise the voice surface is returned unchanged.
    return if (voice.inheritKeyboard) {
        val kb = surfaces.keyboard
        VoiceSkinSurface(true, kb.color, kb.background)
    } else {
        voice
    }
}

/**
 * Both boxed and primitive Class objects match, so Integer and int both give 0; any other type,
 * including String, gives null.
 */
fun defaultValueFor(type: Class<*>): Any? = when (type) {
    Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> false
    Int::class.javaObjectType, Int::class.javaPrimitiveType -> 0
    Long::class.javaObjectType, Long::class.javaPrimitiveType -> 0L
    Float::class.javaObjectType, Float::class.javaPrimitiveType -> 0f
    Double::class.javaObjectType, Double::class.javaPrimitiveType -> 0.0
    else -> null
}

/**
 * The set drops duplicates, so an image shared by several styles or by both states appears once;
 * null image and background entries are skipped.
 */
fun collectAssetNames(document: SkinDocument): Set<String> = buildSet {
    for (style in document.keyStyles.values) {
        for (state in listOf(style.normal, style.pressed)) {
            state.image?.let { add(it) }
            state.background?.let { add(it) }
        }
    }
    val panel = document.panelStyle
    panel.image?.let { add(it) }
    panel.background?.let { add(it) }
}

fun asFunction(value: Any?): Function<*, *>? = value as? Function<*, *>

fun logError(tag: String, message: String) {
    if (logEnabled) {
        Log.e(tag, message)
    }
}

fun logInfo(tag: String, message: String) {
    if (logEnabled) {
        Log.i(tag, message)
    }
}

/**
 * Same as logInfo(tag, message), but with the fixed tag "Tme".
 */
fun logInfo(message: String) {
    if (logEnabled) {
        Log.i("Tme", message)
    }
}

fun getValueOrThrow(map: Map<*, *>, key: Any?): Any? {
    // A DefaultingMap answers with its default when the key is absent.
    if (map is DefaultingMap<*, *> && !map.containsKey(key)) {
        return map.defaultValue()
    }
    // A key mapped to null returns null, while an absent key throws; containsKey tells the two
    // cases apart.
    val value = map[key]
    if (value == null && !map.containsKey(key)) {
        throw NoSuchElementException("Key $key is missing in the map.")
    }
    return value
}

// Cancellation is rethrown; any other failure becomes an error result.
suspend fun initBusinessApi(prepare: () -> Unit, request: suspend () -> AuthResult): AuthResult {
    return try {
        // prepare runs first; if it throws, request is never called and the error result is
        // returned.
        prepare()
        request()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Used when the exception carries no message, in which case a fixed fallback text is
        // returned instead.
        ErrorResult(e.message ?: "\u4e1a\u52a1\u63a5\u53e3\u521d\u59cb\u5316\u5931\u8d25")
    }
}

// Initial capacity that holds the expected size without rehashing at the default load factor.
fun mapCapacity(expectedSize: Int): Int {
    // Negative sizes pass through unchanged, which leaves LinkedHashMap's constructor to reject
    // them.
    if (expectedSize < 0) {
        return expectedSize
    }
    if (expectedSize < 3) {
        return expectedSize + 1
    }
    // For example, 10 gives 10 / 0.75 + 1 = 14.33, truncated to 14; sizes from 2^30 up saturate to
    // Int.MAX_VALUE.
    if (expectedSize < 1073741824) {
        return (expectedSize / 0.75f + 1.0f).toInt()
    }
    return Int.MAX_VALUE
}

// Unwraps a plain Supplier before the type check; Functions and ValueSets are taken as they are.
fun unwrapAs(value: Any?, type: Class<*>, fallback: Any?): Any? {
    var result = value
    if (result is Supplier<*> && result !is Function<*, *> && result !is ValueSet) {
        result = result.get()
    }
    // isInstance is false for null, so a null value, or a Supplier that yields null, returns
    // fallback.
    if (type.isInstance(result)) {
        return result
    }
    return fallback
}

/**
 * Insertion order follows the array, and a later pair with a repeated key overwrites the earlier
 * one; a single pair yields an immutable singleton map.
 */
fun <K, V> arrayToMap(pairs: Array<out Pair<K, V>>): Map<K, V> = when (pairs.size) {
    0 -> emptyMap()
    1 -> toSingletonMap(pairs[0])
    else -> LinkedHashMap<K, V>(mapCapacity(pairs.size)).also { putAllPairs(it, pairs) }
}

/**
 * Unlike arrayToMap, a single pair still goes into a LinkedHashMap, so only the empty case returns
 * the shared empty map.
 */
fun <K, V> mapOfPairs(vararg pairs: Pair<K, V>): Map<K, V> =
    if (pairs.isNotEmpty()) {
        LinkedHashMap<K, V>(mapCapacity(pairs.size)).also { putAllPairs(it, pairs) }
    } else {
        emptyMap()
    }

fun <K, V> toMapCopy(map: Map<K, V>): Map<K, V> = when (map.size) {
    0 -> emptyMap()
    1 -> toSingletonMap(map)
    else -> toLinkedMap(map)
}

fun <K, V> toLinkedMap(map: Map<K, V>): LinkedHashMap<K, V> = LinkedHashMap(map)

fun <K, V> toSingletonMap(pair: Pair<K, V>): Map<K, V> = Collections.singletonMap(pair.first, pair.second)

/**
 * The map must have at least one entry, because an empty map makes next() throw
 * NoSuchElementException.
 */
fun <K, V> toSingletonMap(map: Map<K, V>): Map<K, V> = map.entries.iterator().next().let { entry ->
    Collections.singletonMap(entry.key, entry.value)
}

fun <K, V> iterableToMap(iterable: Iterable<Pair<K, V>>): Map<K, V> {
    if (iterable is Collection<*>) {
        // For collections the size is taken before duplicates collapse, so two pairs with the same
        // key still yield a LinkedHashMap holding one entry.
        return when (iterable.size) {
            0 -> emptyMap()
            1 -> toSingletonMap(
                if (iterable is List<Pair<K, V>>) iterable[0] else iterable.iterator().next(),
            )
            else -> LinkedHashMap<K, V>(mapCapacity(iterable.size)).also { putAllPairs(it, iterable) }
        }
    }
    val result = LinkedHashMap<K, V>()
    putAllPairs(result, iterable)
    // Here the size is counted after duplicates collapse, so two pairs with the same key give a
    // singleton map.
    return when (result.size) {
        0 -> emptyMap()
        1 -> toSingletonMap(result)
        else -> result
    }
}

fun <K, V> minusKey(map: Map<K, V>, key: K): Map<K, V> {
    // The input is copied, so the caller's map is untouched; removing an absent key still returns
    // the copy, shrunk to the empty or singleton form when small.
    val result = toLinkedMap(map)
    result.remove(key)
    return when (result.size) {
        0 -> emptyMap()
        1 -> toSingletonMap(result)
        else -> result
    }
}

fun <K, V> plusMap(map: Map<K, V>, other: Map<K, V>): LinkedHashMap<K, V> {
    // Entries of other overwrite equal keys from map, and the result is always a new mutable
    // LinkedHashMap, even when both maps are empty.
    val result = LinkedHashMap(map)
    result.putAll(other)
    return result
}

fun <K, V> plusPair(map: Map<K, V>, pair: Pair<K, V>): Map<K, V> {
    // An empty map gives an immutable singleton; otherwise the pair replaces any existing value
    // for its key, and that key keeps its original position.
    if (map.isEmpty()) return toSingletonMap(pair)
    val result = LinkedHashMap(map)
    result[pair.first] = pair.second
    return result
}

fun <K, V> putAllPairs(destination: MutableMap<K, V>, pairs: Iterable<Pair<K, V>>) {
    // Pairs are written in order, so the last pair for a key wins.
    for (pair in pairs) destination[pair.first] = pair.second
}

fun <K, V> putAllPairs(destination: MutableMap<K, V>, pairs: Array<out Pair<K, V>>) {
    for (pair in pairs) destination[pair.first] = pair.second
}
