/*
 * Static helpers for filtering actions, switch-gated logcat output, joining log arguments, joining
 * sentences and converting Long values as unsigned. logDebug and logError go through joinLogArgs
 * only while loggingEnabled is set. logErrorText, logInfo and logInfoTag obey verbose instead.
 * Both switches start false.
 */
package app.remote

import android.util.Log
import app.callback.ResultCallback
import app.dispatch.Chat
import app.dispatch.ChoiceAction
import app.dispatch.IdleAction
import app.dispatch.InternalEvent
import app.dispatch.NoOpAction
import app.dispatch.OpenAppEvent
import app.dispatch.OpenPanel

abstract class AuthLogger : ResultCallback {
    companion object {
        const val DEFAULT_LEVEL = 0

        const val DEFAULT_MODE = 0
        var loggingEnabled = false
        var loggingThread: Thread? = null

        var verbose: Boolean = false

        /**
         * Subtypes of the first three classes are excluded, while the last three are excluded only
         * as those exact values.
         */
        fun isTrackedAction(action: ChoiceAction): Boolean {
            return action !is OpenAppEvent &&
                    action !is OpenPanel &&
                    action !is InternalEvent &&
                    action != IdleAction &&
                    action != NoOpAction &&
                    action != Chat
        }

        // -- String Logging ---------------------------------------------------
        fun logDebug(tag: String, vararg contents: Any?) {
            if (loggingEnabled) Log.d("oauth_$tag", joinLogArgs(tag, contents))
        }

        fun logError(tag: String, vararg contents: Any?) {
            if (loggingEnabled) Log.e("oauth_$tag", joinLogArgs(tag, contents))
        }

        /**
         * Nulls are skipped and Throwables become stack traces. A "|" comes before every argument
         * past index 0, so (null, "a") gives "|a". An argument whose toString throws is dropped,
         * and any other failure returns a fixed marker string.
         */
        fun joinLogArgs(tag: String, contents: Array<out Any?>): String {
            return try {
                if (contents.isEmpty()) {
                    ""
                } else {
                    val builder = StringBuffer()
                    contents.forEachIndexed { index, any ->
                        if (any == null) {
                            return@forEachIndexed
                        }
                        if (index != 0) {
                            builder.append("|")
                        }
                        try {
                            if (any is Throwable) {
                                builder.append(Log.getStackTraceString(any))
                            } else {
                                builder.append(any.toString())
                            }
                        } catch (e: Exception) {
                        }
                    }
                    builder.toString()
                }
            } catch (e: Throwable) {
                Log.e(tag, "converArrayToString t: " + e.toString())
                "converArrayToString null"
            }
        }

        fun logErrorText(str: String, str2: String) {
            if (verbose) Log.e(str, str2)
        }

        fun logInfo(str: String) {
            if (verbose) Log.i("Tme", str)
        }

        fun logInfoTag(str: String, str2: String) {
            if (verbose) Log.i(str, str2)
        }

        /**
         * logError adds the prefix again, so the logcat tag here is "oauth_oauth_".
         */
        fun logThrowable(th: Throwable) {
            logError("oauth_", th)
        }

        /**
         * Builds a lazy stdlib iterator: block runs on the caller's thread, and only as far as
         * next() or hasNext() advances it.
         */
        fun <T> launchAsync(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> =
            iterator(block)

        /**
         * Returns text if another is null or equal to it. Otherwise it joins them with "。" unless
         * text already ends in one of the listed marks, so ("好", "走") gives "好。走". An empty text
         * throws from last().
         */
        fun joinSentence(text: String, another: String?): String {
            var other = another
            if (other != null) {
                if (other == text) {
                    other = null
                }
                if (other != null) {
                    val separator =
                        if ("。！？!?；;".contains(text.last())) "" else "。"
                    return "$text$separator$other"
                }
            }
            return text
        }

        /**
         * Treats the bits as unsigned: the top 53 bits are multiplied by 2048 and the low 11 bits
         * are added, so -1 gives about 1.8446744073709552E19.
         */
        fun longToUnitDouble(value: Long): Double {
            return (value ushr 11).toDouble() * 2048 + (value and 2047L)
        }

        /**
         * Negative values print as their unsigned value: ushr halves before the division, and one
         * correction step fixes the remainder. For radix 10 and -1, the quotient
         * 1844674407370955160 with remainder 15 becomes 1844674407370955161 with remainder 5,
         * giving "18446744073709551615".
         */
        fun toRadixString(radix: Int, value: Long): String {
            if (value >= 0) {
                return value.toString(radix)
            } else {
                val divisor = radix.toLong()
                var quotient = ((value ushr 1) / divisor) shl 1
                var remainder = value - quotient * divisor
                if (remainder >= divisor) {
                    remainder -= divisor
                    quotient += 1L
                }
                val firstPart = quotient.toString(radix)
                val secondPart = remainder.toString(radix)
                return firstPart + secondPart
            }
        }
    }
}
