/*
 * Collects standalone helpers: signature and SHA-1 hashing, query strings, Base64, keyboard and
 * network checks, NaN-rejecting rounding, conversion between V3.m and E1.q values, and a coroutine
 * block runner. The functions keep no state of their own; the only global any of them writes is
 * CollectionUtilsHelper.canLog, set by loadGdtAdapter. Several turn failures into a neutral
 * result, logging through AuthLogger and returning an empty string or false, while the rounding
 * and conversion helpers throw instead.
 */
package app.util3

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.SparseArray
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.action.CollectionUtilsHelper
import java.security.MessageDigest
import java.util.function.Function

internal const val ZERO_VALUE: Int = 0

/**
 * Returns an empty string for a null or empty name, an empty signature array, or any throwable
 * from the lookup or hashing, which is logged first. Callers cannot tell these cases apart, and
 * only the first signature is hashed.
 */
internal fun getPackageSignatureHash(
    context: Context,
    packageName: String?,
): String {
    if (!packageName.isNullOrEmpty()) {
        try {
            val info = context.packageManager.getPackageInfo(packageName, 64)
            val signatures = info.signatures

            if (signatures.isNotEmpty()) {
                return app.action.AppUtils2.md5Hex(signatures[ZERO_VALUE].toByteArray())
            }
        } catch (throwable: Throwable) {
            app.remote.AuthLogger.logThrowable(throwable)
        }
    }

    return ""
}

/**
 * Joins pairs as key=value separated by '&' in the map's iteration order, not insertion order.
 * Pairs with an empty key or value are skipped, so {"a":"1","b":""} gives "a=1", and an empty map
 * gives "".
 */
internal fun buildQueryString(map: HashMap<String, String>): String {
    val sb = StringBuilder()
    for (key in map.keys) {
        val value = map[key]
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (sb.isNotEmpty()) {
                sb.append("&")
            }
            sb.append(key)
            sb.append("=")
            sb.append(value)
        }
    }
    return sb.toString()
}

/**
 * Formats each digest byte as two hex digits, then uppercases the string, giving 40 characters; a
 * byte of -1 formats as "ff" and ends up "FF".
 */
internal fun sha1Hex(data: ByteArray): String {
    return try {
        MessageDigest.getInstance("SHA-1")
            .digest(data)
            .fold(StringBuilder()) { sb, byte ->
                sb.apply { append("%02x".format(byte)) }
            }.toString().uppercase()
    } catch (e: Exception) {
        app.remote.AuthLogger.logThrowable(e)
        ""
    }
}

/**
 * Acts only when the input method is active and a focused view has a window token. HIDE_NOT_ALWAYS
 * keeps a keyboard the user explicitly opened.
 */
internal fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var view = activity.currentFocus

    if (imm.isActive && view != null && view.windowToken != null) {
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

internal fun loadGdtAdapter(
    context: Context?,
    settings: app.model.SdkSettings,
    classResolver: java.util.function.Function<Any, Any>?,
    holder: ads.support.AdSessionHolder,
    attemptState: app.AttemptState,
) {
    val loadType = settings.extraMap?.get("load_type") as String? ?: ""
    // The v2 path needs this exact load_type plus a non-null context and classResolver; in every
    // other case onFallback() runs.
    val useV2 = TextUtils.equals(loadType, "load_plugin_gdt_adapter_v2") && classResolver != null
    // Only a Boolean true enables logging; a missing value or the string "true" leaves it false.
    // The flag is set before either path runs.
    val canLog = settings.extraMap?.get("load_can_log") == true
    CollectionUtilsHelper.canLog = canLog
    var loaded = false

    if (useV2 && context != null && classResolver != null) {
        // Packs the holder, "gdt" and the context under fixed integer keys and passes them to
        // classResolver in one call whose return value is ignored.
        val params = SparseArray<Any?>()
        params.put(-99999987, 20000)
        params.put(-99999985, null)
        params.put(10010, holder)
        params.put(10011, "gdt")
        params.put(10000, context)
        classResolver.apply(params)
        // Set only after apply returns, so if apply throws, the exception propagates and
        // onFallback is never reached.
        loaded = true
    }
    if (!useV2 || !loaded) {
        attemptState.onFallback()
    }
}

/**
 * True whenever any active network is reported, without checking that it is connected; a null
 * context or any throwable gives false.
 */
internal fun isNetworkAvailable(context: Context?): Boolean {
    context ?: return false

    return try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = manager.activeNetworkInfo

        activeNetworkInfo != null
    } catch (throwable: Throwable) {
        app.remote.AuthLogger.logThrowable(throwable)
        false
    }
}

// Encodes the bytes to Base64 six bits at a time, then pads with '='.
internal fun base64Encode(bytes: ByteArray): String {
    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    val result = StringBuilder()
    val totalBits = bytes.size * 8
    // A remaining value of 0 means the next 6-bit group starts a fresh byte, leftShift 0 means it
    // is the low six bits of the current byte, and otherwise it spans two bytes.
    var remaining = 0
    var byteIndex = 0
    var bitPosition = 0
    var lastByte: Byte = 0
    var leftShift = 6
    var bitsLeft: Int

    if (bytes.isEmpty()) {
        return ""
    }

    do {
        // Spanning case: with leftShift 4 it takes the last 2 bits of one byte and the first 4 of
        // the next, leaving remaining 4 and leftShift 2; the next pass takes 4 and 2 bits and sets
        // leftShift 0.
        if (remaining > 0 && leftShift > 0) {
            val high = (bytes[byteIndex].toInt() and 0xFF) shl leftShift

            // This increment only serves the read below; byteIndex is recomputed from bitPosition
            // at the end of every pass.
            byteIndex += 1

            val low = bytes[byteIndex].toInt() and 0xFF

            remaining = 8 - leftShift
            lastByte = ((high or (low shr remaining)) and 0b111111).toByte()
            leftShift = 6 - remaining
        } else if (remaining == 0) {
            lastByte = ((bytes[byteIndex].toInt() and 0xFF) shr (8 - leftShift)).toByte()

            remaining = 2
            leftShift = 4
        } else if (leftShift == 0) {
            lastByte = (bytes[byteIndex].toInt() and 0b111111).toByte()

            remaining = 0
            leftShift = 6
        }
        result.append(chars[lastByte.toInt()])

        bitPosition += 6
        byteIndex = bitPosition / 8
        bitsLeft = totalBits - bitPosition
    } while (bitsLeft >= 6)

    // Leftover bits (2 or 4) move to the top of a final group with zeros below, and the mask keeps
    // six bits, so the byte's sign does not matter. For the single byte 0x4D the loop emits 'T'
    // (0x4D shr 2 = 19) and this emits 'Q' ((0x4D shl 4) and 63 = 16).
    if (bitsLeft > 0) {
        val lastIndex = ((bytes[bytes.size - 1].toInt()) shl (6 - bitsLeft)) and 0b111111

        result.append(chars[lastIndex])
    }

    // Because 8 leaves 2 mod 3, totalBits % 3 is 2 after one trailing byte, 1 after two and 0
    // after a full group, which is the count of '='; "M" thus becomes "TQ==".
    for (i in 0 until (totalBits % 3)) {
        result.append("=")
    }
    return result.toString()
}

/**
 * Builds the string with the platform default charset; malformed input makes Base64.decode throw
 * IllegalArgumentException, which is not caught.
 */
internal fun base64Decode(value: String): String {
    return String(Base64.decode(value, Base64.DEFAULT))
}

/**
 * Matches both the boxed and primitive class of each listed type; any other type, such as Short,
 * Char or String, yields null.
 */
internal fun defaultValueFor(type: java.lang.Class<*>): Any? {
    return when {
        type === java.lang.Boolean::class.java || type === java.lang.Boolean.TYPE -> java.lang.Boolean.FALSE
        type === Int::class.javaObjectType || type === Int::class.javaPrimitiveType -> 0
        type === Long::class.javaObjectType || type === Long::class.javaPrimitiveType -> 0L
        type === Float::class.javaObjectType || type === Float::class.javaPrimitiveType -> 0.0f
        type === Double::class.javaObjectType || type === Double::class.javaPrimitiveType -> 0.0
        else -> null
    }
}

internal fun checkIndexRange(fromIndex: Int, toIndex: Int) {
    if (fromIndex > toIndex) {
        throw IndexOutOfBoundsException("toIndex ($fromIndex) is greater than size ($toIndex).")
    }
}

internal fun asFunction(value: Any?): Function<*, *>? {
    if (value is Function<*, *>) {
        return value
    }
    return null
}

/**
 * Recurses into arrays element by element and into objects value by value, keeping keys. For
 * primitives the checks run in order and the first match wins; anything unmatched becomes
 * E1.p_2.a.
 */
internal fun fromJsonElement(jsonElement: V3.m): E1.q = when (jsonElement) {
    is V3.D_2 -> if (jsonElement is V3.w_2) {
        E1.l.a
    } else if (jsonElement.b()) {
        E1.o_2(jsonElement.a())
    } else if (V3.n.h(jsonElement) != null) {
        val longValue = try {
            V3.n.m(jsonElement)
        } catch (e: W3.k) {
            throw NumberFormatException(e.message)
        }
        // An out-of-range value such as 3000000000 throws here instead of falling through to the
        // Long branch.
        if (longValue in Int.MIN_VALUE..Int.MAX_VALUE) {
            E1.m(longValue.toInt())
        } else {
            throw NumberFormatException("${jsonElement.a()} is not an Int")
        }
    } else if (V3.n.l(jsonElement) != null) {
        val longValue = try {
            V3.n.m(jsonElement)
        } catch (e: W3.k) {
            throw NumberFormatException(e.message)
        }
        E1.m(longValue)
    } else if (V3.n.g(jsonElement) != null) {
        E1.m(jsonElement.a().toFloat())
    } else if (jsonElement.a().toDoubleOrNull() != null) {
        E1.m(jsonElement.a().toDouble())
    } else if (V3.n.e(jsonElement) != null) {
        val content = jsonElement.a()
        // Case is ignored, so "TRUE" and "False" are accepted; any other content makes error()
        // throw IllegalStateException.
        val booleanValue = if (content.equals("true", ignoreCase = true)) {
            true
        } else if (content.equals("false", ignoreCase = true)) {
            false
        } else {
            null
        }
        E1.c_2(
            booleanValue ?: error("$jsonElement does not represent a Boolean")
        )
    } else E1.p_2.a

    is V3.e_2 -> E1.b(jsonElement.map { fromJsonElement(it) })
    is V3.z_2 -> E1.k(jsonElement.mapValues { fromJsonElement(it.value) })
    else -> E1.p_2.a
}

/**
 * Both E1.l and E1.p_2 become V3.w_2.INSTANCE, which fromJsonElement turns into E1.l.a, so a p_2
 * value does not survive a round trip.
 */
internal fun toJsonElement(elem: E1.q): V3.m = when (elem) {
    is E1.l -> V3.w_2.INSTANCE
    is E1.c_2 -> V3.n.a(elem.a)
    is E1.o_2 -> V3.n.c(elem.a)
    is E1.m -> V3.n.b(elem.a)
    is E1.b -> V3.e_2(elem.map { toJsonElement(it) })
    is E1.k -> V3.z_2(elem.a.mapValues { toJsonElement(it.value) })
    is E1.p_2 -> V3.w_2.INSTANCE
}

/**
 * Unwraps a Supplier once via get(), unless it is also a Function or ValueSet. A null result
 * always gives fallback because isInstance(null) is false.
 */
internal fun getIfInstance(
    raw: Any?,
    type: java.lang.Class<*>,
    fallback: Any?,
): Any? {
    var thisValue = raw
    if (thisValue is java.util.function.Supplier<*> && thisValue !is java.util.function.Function<*, *> && thisValue !is com.bykv.vk.openvk.api.proto.ValueSet) {
        thisValue = thisValue.get()
    }
    return if (type.isInstance(thisValue)) thisValue else fallback
}

internal fun initAppContext(context: Context?) {
    context?.applicationContext
}

/**
 * Values beyond the Int range clamp to its bounds, so 3.0e10 gives Int.MAX_VALUE; Math.round
 * rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
 */
internal fun roundDoubleToInt(value: Double): Int {
    return when {
        value.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        value > Int.MAX_VALUE.toDouble() -> Int.MAX_VALUE
        value < Int.MIN_VALUE.toDouble() -> Int.MIN_VALUE
        else -> Math.round(value).toInt()
    }
}

/**
 * Math.round(Float) already saturates at the Int bounds, so only NaN needs its own check.
 */
internal fun roundFloatToInt(value: Float): Int {
    return when {
        value.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        else -> Math.round(value)
    }
}

internal fun roundDoubleToLong(value: Double): Long {
    return when {
        value.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        else -> Math.round(value)
    }
}

// Runs the block in the caller's frame and completes the coroutine with its outcome.
internal fun runSuspendBlock(
    coroutine: L3.s,
    alwaysThrow: Boolean,
    receiver: L3.s,
    block: Function2<Any?, Any?, Any?>,
): Any? {
    val result: Any? = try {
        // Blocks that are not n3.a_2 run through j4.g.r; an n3.a_2 is invoked directly with
        // receiver and coroutine.
        if (block !is n3.a_2) {
            j4.g.r(block, receiver, coroutine)
        } else {
            block.invoke(receiver, coroutine)
        }
    } catch (e: G3.J) {
        val cause = e.a
        coroutine.P(G3.s(cause, false))
        throw cause
    } catch (e: Throwable) {
        G3.s(e, false)
    }
    // COROUTINE_SUSPENDED is returned both when the block suspends and when coroutine.Q yields
    // G3.C_2.e; only other outcomes reach f0().
    if (result !== m3.a_2.COROUTINE_SUSPENDED) {
        val state = coroutine.Q(result)
        if (state !== G3.C_2.e) {
            coroutine.f0()
            // A G3.s state throws its cause, unless alwaysThrow is false and the cause is a
            // G3.F0_2 tied to this coroutine; then the block's own throwable is rethrown, or its
            // result returned.
            if (state is G3.s) {
                if (!alwaysThrow) {
                    val cause = state.a
                    if (cause is G3.F0_2 && cause.a === coroutine) {
                        if (result is G3.s) {
                            throw result.a
                        }
                        return result
                    }
                }
                throw state.a
            }
            return G3.C_2.F(state)
        }
    }
    return m3.a_2.COROUTINE_SUSPENDED
}
