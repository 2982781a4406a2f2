/*
 * Standalone helpers with no state of their own; the three logging functions write to Logcat only
 * when S1.b.j is true. awaitWithTimeout bounds a start, check and notify sequence by one time
 * limit, and retryOnCancel reruns cancelled work once when a settings snapshot has reached a newer
 * ready epoch. The remaining functions check, measure, classify or encode text and build a host
 * list.
 */
package app.ui3

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import java.net.URI
import java.text.Normalizer
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeoutOrNull
import feature.mine.ui.LoginPhase
import feature.mine.ui.ScreenLayout
import feature.mine.ui.LoginAuthCheck
import feature.mine.ui.SmsSendEffect
import feature.mine.ui.PhoneVerifyEffect
import image.cache.SettingsSnapshot
import keypad.keyLetters

/**
 * CommonUtils' members that rest on classes that exist nowhere; isSelectToSpeakEnabled,
 * getSpeechStatus and isSecureUrl are split out to src/main/java/app/ui3/CommonUtils.kt.
 */
object CommonUtilsRest {
    suspend fun awaitWithTimeout(
        timeoutMs: Long,
        start: suspend () -> Unit,
        isReady: suspend () -> Boolean,
        onChanged: suspend () -> Unit,
    ): Boolean {
        // A timeout of zero or less throws IllegalArgumentException before anything runs.
        require(timeoutMs > 0)
        // All three steps share one time window. If the window ends at any point, even during
        // onChanged after a true isReady, the result is false. With 500 ms and a start taking 600
        // ms, isReady never runs.
        return withTimeoutOrNull(timeoutMs) {
            start()
            isReady().also { ready -> if (ready) onChanged() }
        } ?: false
    }

    fun checkHyphenAt(index: Int, value: String) {
        // An index outside the string throws StringIndexOutOfBoundsException from value[index]
        // itself. For "ab-c", index 2 passes and index 1 fails.
        require(value[index] == '-') {
            "Expected '-' (hyphen) at index $index, but was '${value[index]}'"
        }
    }

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun createFailure(exception: Throwable): Any = Result.Failure(exception)

    // Writes two hex digits per byte of [v], from byte [beginByte] to [endByte], into [input].
    fun appendEncoding(input: ByteArray, start: Int, beginByte: Int, endByte: Int, v: Long) {
        var offset = start
        // Byte positions count from the most significant end. With beginByte 0 and endByte 8,
        // shiftByte runs from 7 down to 0 and sixteen bytes are written. If lastByte exceeds
        // shiftByte, nothing is written.
        var shiftByte = 7 - beginByte
        val lastByte = 8 - endByte
        if (lastByte <= shiftByte) {
            while (true) {
                val byte = ((v shr (shiftByte shl 3)) and 0xFFL).toInt()
                val word = D3.e_2.a[byte]
                // Each looked-up value yields two output bytes: bits 8 to 15 first, then the low
                // eight bits.
                input[offset++] = (word shr 8).toByte()
                input[offset++] = word.toByte()
                if (shiftByte == lastByte) return
                shiftByte--
            }
        }
    }

    fun logInfo(tag: String, msg: String) {
        if (S1.b.j) {
            Log.i(tag, msg)
        }
    }

    // Prefixes the message with the file, method and line of the caller's caller.
    fun logWithCaller(message: String) {
        if (S1.b.j) {
            var combined = message
            run {
                var buffer: StringBuffer? = null
                try {
                    val stack = Throwable().stackTrace
                    if (stack.size >= 3) {
                        buffer = StringBuffer().apply {
                            append("<")
                            append(stack[2].fileName)
                            append(":")
                            append(stack[2].methodName)
                            append(":")
                            append(stack[2].lineNumber)
                            append("> ")
                            append(message)
                        }
                    }
                } catch (e: Throwable) {
                    // If reading the stack fails, combined keeps the plain message.
                    return@run
                }
                combined = buffer!!.toString()
            }
            Log.e("MobclickRT", combined)
        }
    }

    // Runs the action again once if it was cancelled while the state moved to a newer ready epoch.
    suspend fun retryOnCancel(state: MutableStateFlow<SettingsSnapshot>, action: suspend () -> Unit) {
        val retryEpoch = state.value.epoch
        try {
            action()
        } catch (cancellation: CancellationException) {
            // ensureActive throws if the caller's own coroutine is cancelled, so only a
            // cancellation arising inside action can lead to a retry.
            coroutineContext.ensureActive()
            val snapshot = state.value
            // Starting at epoch 3, a ready snapshot at epoch 4 retries once. A snapshot still at
            // 3, or one that is not ready, rethrows. A second cancellation from the retry
            // propagates.
            if (!snapshot.isReady || snapshot.epoch == retryEpoch) throw cancellation
            action()
        }
    }

    fun String?.nullIfBlank(): String? =
        this?.let { D3.s.w0(it, '\u0000').trim().toString() }?.takeIf(String::isNotEmpty)

    // Counts code points that are not whitespace, control, format, surrogate or punctuation.
    fun visibleLength(text: String): CommitMeasurement {
        var visible = 0L
        var index = 0
        while (index < text.length) {
            // Stepping by charCount keeps a surrogate pair, such as an emoji, together as one
            // counted character.
            val codePoint = text.codePointAt(index)
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint) &&
                !Character.isISOControl(codePoint) && when (Character.getType(codePoint)) {
                    Character.CONTROL.toInt(),
                    Character.FORMAT.toInt(),
                    Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
                    Character.FINAL_QUOTE_PUNCTUATION.toInt(),
                    Character.SURROGATE.toInt(),
                    Character.DASH_PUNCTUATION.toInt(),
                    Character.START_PUNCTUATION.toInt(),
                    Character.END_PUNCTUATION.toInt(),
                    Character.CONNECTOR_PUNCTUATION.toInt(),
                    Character.OTHER_PUNCTUATION.toInt() -> false
                    else -> true
                }
            ) {
                visible++
            }
            index += Character.charCount(codePoint)
        }
        // The second value is 1 for any non-empty text: "a, b" gives (2, 1), "  " gives (0, 1),
        // and "" gives (0, 0).
        return CommitMeasurement(visible, if (text.isEmpty()) 0L else 1L)
    }

    fun classifySourceApp(packageName: String?, selfPackage: String): SourceApp {
        val trimmed = packageName?.trim()
        // A null packageName matches neither check and gives OTHER. Only packageName is trimmed,
        // and this check wins if selfPackage equals the same value.
        if (trimmed == "com.tencent.mm") {
            return SourceApp.WECHAT
        }
        if (trimmed == selfPackage) {
            return SourceApp.SELF
        }
        return SourceApp.OTHER
    }

    const val DEFAULT_VALUE = 0

    fun getDefaultHosts(): ArrayList<String> {
        val urls = ArrayList<String>(3)
        urls.add(w3.a_2.h("").replace("https://", ""))
        urls.add(w3.a_2.h("").replace("https://", ""))
        urls.add(w3.a_2.h("").replace("https://", ""))
        return urls
    }

    fun logError(tag: String, msg: String) {
        if (S1.b.j) {
            Log.e(tag, msg)
        }
    }
}
