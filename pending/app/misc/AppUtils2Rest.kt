/*
 * Gathers unrelated helpers on one object: component lookup that unwraps holders, an eligibility
 * check over feature flags, logging gated by one shared debugLogging switch, throwable helpers,
 * mapping a float onto a step index, and an HTTPS POST that gzips a payload and passes it through
 * xorCipher. xorCipher is its own inverse for a given key, which is why the same call appears on
 * both the outgoing body and the incoming response. startBackgroundTask hands an AuthLogger-backed
 * callback to an SdkAsyncTask.
 */
package app.misc

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

import app.dispatch.CancelAction
import app.dispatch.ClearInputChoices
import app.dispatch.CommitTextEvent
import app.dispatch.DismissPanel
import app.dispatch.DragState
import app.dispatch.EnterAction
import app.dispatch.EngineErrorEvent
import app.dispatch.FullScreenOverlay
import app.dispatch.HandwritingRecognizeRequest
import app.dispatch.ImeAction
import app.dispatch.ImeNineKeyChoiceState
import app.dispatch.ImeUiState
import app.dispatch.InputCodeEvent
import app.dispatch.OpenAppEvent
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.RefreshPredictionsAfterDelete
import app.dispatch.ResetInput
import app.dispatch.SelectCandidate
import app.dispatch.SelectInputChoice
import app.dispatch.Settings2
import app.dispatch.ShowKeyboard
import app.dispatch.StepBackInputChoice
import app.dispatch.SwitchKeyboard
import app.dispatch.Chat
import app.dispatch.Navigation
import app.dispatch.VoiceInput
import app.dispatch.Voice2

import speech.DeferredSpeechAction

import app.ui2.ButtonEmphasis
import app.ui2.StateBoundLambda
import app.ui2.ValueHolder
import app.ui2.VibratorHolder

import NumbersKt.MathUtils

import app.ui3.AdCallbackAdapter
import app.ui3.SettingsGuideKind

import app.util.range.FloatRange

import app.settings.backup.LambdaDispatcher

import app.remote.AuthLogger

import app.sdk.SdkAsyncTask

import app.coroutines.scope.InvalidModeException

import app.text.StringDecoder

import com.valmetia.newime.app.SettingsGuideActivity

import app.platform.SdkLevelHolder
import app.reflection.SuppressedMethodHolder

import app.component.ComponentHolder
import app.component.ViewModelInjector

import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URL
import java.security.SecureRandom
import java.util.zip.GZIPOutputStream

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

import kotlin.math.abs

object AppUtils2 {
    const val ZERO: Int = 0
    /**
     * Unwraps nested ComponentHolders recursively until it reaches a ViewModelInjector, then casts
     * that to componentClass. Class.cast throws ClassCastException when the object is not an
     * instance, and an object of neither type throws IllegalStateException naming its class.
     */
    fun resolveComponent(component: Any, componentClass: Class<*>): Any? {
        if (component is ViewModelInjector) {
            return componentClass.cast(component)
        }
        if (component is ComponentHolder<*>) {
            return resolveComponent(component.getComponent(), componentClass)
        }
        throw IllegalStateException(
            "Given component holder ${component.javaClass} does not implement ${ViewModelInjector::class.java} " +
                    "or ${ComponentHolder::class.java}"
        )
    }

    /**
     * True only when apiLevel is at least 26, the five flags isAutoCUl, isAutoStamp, isAutoChart,
     * isFirstAutoChart and isSupportRate are all true, and isAutoBuy and isSupportDistributed are
     * both false. For example, apiLevel 25 gives false whatever the flags are.
     */
    fun isEligible(
        apiLevel: Int,
        isAutoChart: Boolean,
        isFirstAutoChart: Boolean,
        isSupportRate: Boolean,
        isAutoBuy: Boolean,
        isSupportDistributed: Boolean,
        isAutoStamp: Boolean,
        isAutoCUl: Boolean,
    ): Boolean {
        return isAutoCUl && apiLevel >= 26 && isAutoStamp && isAutoChart && isFirstAutoChart && isSupportRate && !isAutoBuy && !isSupportDistributed
    }

    /**
     * The three log helpers below share this switch. It starts false, so nothing reaches Log until
     * some caller sets it to true.
     */
    var debugLogging = false
    fun logDefaultInfo(message: String) {
        if (debugLogging) {
            Log.i("Tme", message)
        }
    }

    fun logInfoWithTag(tag: String, message: String) {
        if (debugLogging) {
            Log.i(tag, message)
        }
    }

    fun logError(tag: String, message: String) {
        if (debugLogging) {
            Log.e(tag, message)
        }
    }

    /**
     * Writes the full printStackTrace output, including causes and suppressed exceptions, into a
     * String. The flush makes sure everything buffered in the PrintWriter has reached the
     * StringWriter before it is read.
     */
    @Suppress("SameParameterValue")
    fun stackTraceToString(e: Throwable): String {
        val errors = StringWriter()
        val writer = PrintWriter(errors)
        e.printStackTrace(writer)
        writer.flush()
        return errors.toString()
    }

    @Suppress("SameParameterValue")
    fun addSuppressedCompat(rootError: Throwable, additional: Throwable) {
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so
        // passing the same instance does nothing here.
        if (rootError === additional) {
            return
        }
        val level = SdkLevelHolder.level
        // A null level takes the direct call. Below 19, the method goes through
        // SuppressedMethodHolder, and nothing happens if that holder is null.
        if (level != null && level < 19) {
            // Older platforms: call addSuppressed reflectively if it could be resolved
            val suppressed = SuppressedMethodHolder.value
            suppressed?.invoke(rootError, additional)
        } else {
            rootError.addSuppressed(additional)
        }
    }

    // Maps a value inside the range to a step index; 20 steps when no positive step count is given
    fun stepIndexInRange(value: Float, range: FloatRange, steps: Int): Int {
        val end = range.end
        val start = range.start
        val span = end - start
        // All bounds must be finite and the span positive, so NaN, infinities or end not above
        // start return 0. With steps 4 and range 0..10, stepCount is 5, and value 7 gives 7 / 10 *
        // 5 = 3.5, truncated to 3. clampInt then receives 0 and stepCount as its bounds.
        if (abs(value) <= Float.MAX_VALUE && abs(start) <= Float.MAX_VALUE && abs(end) <= Float.MAX_VALUE
            && abs(span) <= Float.MAX_VALUE && !(span <= 0.0f)
        ) {
            val stepCount = if (steps > 0) steps + 1 else 20
            return MathUtils.clampInt(
                ((MathUtils.clampFloat(value, start, end) - start) / span * stepCount).toInt(),
                0,
                stepCount
            )
        }
        return 0
    }

    // XOR with the key and the low byte of the index
    fun xorCipher(data: ByteArray?, key: ByteArray?): ByteArray? {
        // Null or empty data, or a null or empty key, is returned untouched.
        if (data != null && data.isNotEmpty() && key != null && key.isNotEmpty()) {
            for (i in data.indices) {
                // Changes data in place and returns the same array. Byte 0x05 at index 1 with key
                // byte 0x03 gives 0x05 ^ 0x03 ^ 0x01 = 0x07, and index 256 adds 0 because only the
                // low byte of i is used.
                data[i] = ((data[i].toInt() xor key[i % key.size].toInt()) xor (i and 0xFF)).toByte()
            }
        }
        return data
    }

    @Synchronized
    fun postCompressed(url: String, payload: String): String? {
        try {
            val host = Uri.parse(url).host
            val connection =
                URL(url).openConnection() as HttpsURLConnection
            // The verifier is built from the host parsed out of the same url. The socket factory
            // comes from a fresh TLS context that uses the default key and trust managers.
            connection.hostnameVerifier = HostMatchVerifier(host)
            val sSLContext = SSLContext.getInstance("TLS")
            sSLContext.init(null, null, SecureRandom())
            connection.sslSocketFactory = sSLContext.socketFactory
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true
            val stream = connection.outputStream
            val original = payload.toByteArray()
            var compressed: ByteArray? = null
            try {
                val baos = ByteArrayOutputStream()
                val gos = GZIPOutputStream(baos)
                gos.write(original)
                // Closing the gzip stream writes its trailer, so the bytes taken next form a
                // complete gzip member. The payload was encoded as UTF-8 by toByteArray.
                gos.close()
                compressed = baos.toByteArray()
                baos.flush()
                baos.close()
            } catch (e: Exception) {
                e.printStackTrace()
                compressed = null
            }
            stream.write(xorCipher(compressed, "".toByteArray()))
            stream.flush()
            stream.close()
            return if (connection.responseCode == 200) {
                val `is` = connection.inputStream
                val buffer = ByteArray(1024)
                val byteArrayOutputStream = ByteArrayOutputStream()
                var len: Int
                try {
                    // Reads in 1024-byte chunks until read returns -1. The finally block closes
                    // the stream and disconnects even if a read throws.
                    while (`is`.read(buffer).also { len = it } != -1) {
                        byteArrayOutputStream.write(buffer, 0, len)
                    }
                } finally {
                    `is`.close()
                    connection.disconnect()
                }
                val decompressed = xorCipher(byteArrayOutputStream.toByteArray(), "".toByteArray())
                // The response bytes pass through xorCipher with the same key as the request and
                // are then decoded as UTF-8.
                String(decompressed!!)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The callback is assigned before execute, so it is in place however quickly the task
     * finishes. The decoded host string is the task's only argument.
     */
    fun startBackgroundTask(logger: AuthLogger) {
        val host = StringDecoder.base64Decode("")
        val callbackHandler = AdCallbackAdapter(logger, 24)
        val task = SdkAsyncTask()
        task.callback = callbackHandler
        task.execute(host)
    }


}
