package app.action

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Trace
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import app.member.MediaPlayerController
import app.ui3.ImeSetupStatus
import app.util.ApplicationHolder
import com.ggdfwl.imezmsrf.R
import com.valmetia.newime.app.ComposeImeService
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

object AppUtils2 {

    @JvmStatic
    fun normalizeVersion(s: String): String {
        // Strips a leading lowercase "v" and everything from the first "+", so "v2.0.1+42" becomes
        // "2.0.1".
        val stripped = Pattern.compile("^v|\\+.*$").matcher(s).replaceAll("")

        val patternSpace = Pattern.compile("[-.]")

        // Splits on the separators, keeping empty and trailing parts
        val matcher = patternSpace.matcher(stripped)
        var splitResult: List<String>
        if (!matcher.find()) {
            splitResult = listOf(stripped)
        } else {
            val parts = ArrayList<String>(10)
            var start = 0
            do {
                parts.add(stripped.substring(start, matcher.start()))
                start = matcher.end()
            } while (matcher.find())
            parts.add(stripped.substring(start, stripped.length))
            splitResult = parts
        }

        // Only a version with exactly three parts gets "~" as a fourth; "1.2.3-rc" already has
        // four and is left as is, and "7" stays a single part.
        if (splitResult.size == 3) {
            val padded = ArrayList(splitResult)
            padded.add("~")
            splitResult = padded
        }

        // Each part goes through H1.j.f before the parts are joined with "-".
        return splitResult.joinToString("-", transform = H1.j.f)
    }

    /**
     * Falls back to ApplicationHolder on first use and may still return null if neither source has
     * a context yet.
     */
    @JvmStatic
    fun getContext(): Context? {
        if (appContext == null) {
            initAppContext(null)
        }
        return appContext
    }


    /**
     * Synchronized so concurrent first calls store one context; the first non-null value wins and
     * later calls, even with another context, are ignored.
     */
    @JvmStatic
    @Synchronized
    fun initAppContext(context: Context?) {
        if (appContext != null) {
            return
        }

        if (context != null) {
            // The application context is kept rather than the given one, so a short-lived context
            // is not held by this static field.
            appContext = context.applicationContext
            return
        }

        if (ApplicationHolder.context != null) {
            try {
                appContext = ApplicationHolder.context
                // The assignment above stands even when this cast throws, because the catch
                // swallows the failure and appContext stays set.
                appContext as Application
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Volatile because getContext reads it without the lock that guards the write.
     */
    @Volatile
    @JvmField
    var appContext: Context? = null


    @JvmStatic
    fun equalWeights(i: Int): List<Float> {
        if (i <= 0) return emptyList()

        val weight = 1.0f / i
        val list = ArrayList<Float>(i)
        var index = 0

        while (index < i) {
            list.add(weight)
            index++
        }

        return list
    }

    @JvmStatic
    fun Array<Any?>.fillNull(fromIndex: Int, toIndex: Int) {
        var index = fromIndex

        while (index < toIndex) {
            this[index] = null
            index++
        }
    }

    @JvmStatic
    fun X3.d_2.resolveSerializer(
        type: B3.q,
        failOnMissingTypeArgSerializer: Boolean,
    ): Q3.b? {
        val rootClass = U3.c0.i(type)
        val typeImpl = type as U3.L
        val isNullable = typeImpl.c()
        val arguments = typeImpl.a()
        val typeArguments = ArrayList<B3.q>(if (arguments is Collection<*>) arguments.size else 10)
        val iterator = arguments.iterator()

        // No type argument can be resolved here, so any argument fails
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                throw NullPointerException()
            }
            throw ClassCastException()
        }

        val noArguments = emptyList<Q3.b>()

        val cached: Q3.b? =
            if (typeArguments.isEmpty()) {
                // When U3.c0.h holds and this.b finds a serializer, the lookup is skipped and
                // resolution falls through to the building steps below.
                if (U3.c0.h(rootClass) && this.b(rootClass, noArguments) != null) null
                else if (isNullable) Q3.j.b.q(rootClass)
                else Q3.j.a.q(rootClass)
            } else if (!this.f) {
                if (!isNullable) Q3.j.c.r(rootClass, typeArguments).getOrNull()
                else Q3.j.d.r(rootClass, typeArguments).getOrNull()
            } else {
                null
            }

        if (cached != null) {
            return cached
        }

        var serializer: Q3.b?
        if (typeArguments.isEmpty()) {
            serializer = Q1.d_2.y(rootClass)
            if (serializer == null) {
                serializer = this.b(rootClass, noArguments)
                if (serializer == null) {
                    serializer = if (U3.c0.h(rootClass)) Q3.e_2(rootClass) else null
                }
            }
        } else {
            // When the argument serializers cannot be resolved, no serializer is built and null is
            // returned.
            val argumentSerializers = Q1.d_2.z(this, typeArguments, failOnMissingTypeArgSerializer)
                ?: return null

            serializer = Q1.d_2.t(rootClass, argumentSerializers) { U3.c0.i(typeArguments[0]) }
            if (serializer == null) {
                serializer = this.b(rootClass, argumentSerializers)
                if (serializer == null) {
                    serializer = if (U3.c0.h(rootClass)) Q3.e_2(rootClass) else null
                }
            }
        }

        if (serializer != null) {
            // Only a newly built serializer is wrapped for nullability; a lookup hit above is
            // returned as is.
            return if (isNullable) Z1.a_2.j(serializer) else serializer
        }
        return null
    }

    // True as soon as one condition's value falls outside all of its ranges
    @JvmStatic
    fun checkConditions(
        conditions: List<H1.e_2>?,
        attributes: Map<*, *>?,
        evaluationContext: B1.a_2
    ): Boolean {
        if (conditions == null || conditions.isEmpty()) return false

        conditionLoop@ for (condition in conditions) {
            // A condition with no path reads the "id" entry; Map.getValue throws
            // NoSuchElementException when that key is absent from the context map.
            val path = condition.c ?: "id"

            @Suppress("UNCHECKED_CAST")
            val value = (evaluationContext.c.a as Map<String, Any?>)
                .getValue(path) as E1.q?

            if (value !is E1.p_2 && w3.a_2.m(value) is V3.D_2) {
                val rawValue = asStringValue(value)

                if (rawValue.length != 0) {
                    val asDouble = parseScaledFloat(
                        rawValue,
                        condition.d ?: 2,
                        condition.a
                    )

                    if (asDouble != null) {
                        @Suppress("UNCHECKED_CAST")
                        val tags = condition.b as List<Pair<*, *>?>?

                        if (tags != null && !tags.isEmpty()) {
                            // Ranges are half-open: with a range of 0 to 0.5, a value of 0.25
                            // passes and 0.5 does not. A condition whose range list is empty
                            // always fails.
                            for (range in tags!!) {
                                if (range != null &&
                                    asDouble >= (range.first as Number).toFloat() &&
                                    asDouble < (range.second as Number).toFloat()
                                ) {
                                    continue@conditionLoop
                                }
                            }
                        }
                    }
                }
            }

            // Reached whenever the value is missing, of the wrong kind, an empty string,
            // unparseable, or outside every range.
            return true
        }

        return false
    }

    // Only versions 1 and 2 are supported; anything else yields null
    @JvmStatic
    fun parseScaledFloat(
        stringValue: String,
        multiplyTimes: Int?,
        parseStatus: String?
    ): Float? =
        when (multiplyTimes) {
            // Version 1 appends parseStatus after the string and scales by 1000; a null
            // parseStatus is concatenated as the text "null".
            1 -> A1.b(4)
                .B(stringValue + parseStatus)
                .m(n1.c_2(1000)).p()
                .toFloat() / 1000.0f
            // Version 2 puts parseStatus first, feeds the first result's p() back through A1.b(4),
            // and scales by 10000.
            2 -> {
                val searchKey = A1.b(4)
                    .B(parseStatus + stringValue)

                A1.b(4)
                    .B(searchKey.p())
                    .m(n1.c_2(10000)).p()
                    .toFloat() / 10000.0f
            }
            else -> null
        }

    /**
     * A null value yields the four-letter string "null", not an empty string, so it passes a
     * non-empty check.
     */
    @JvmStatic
    fun asStringValue(
        value: E1.q?
    ): String =
        when (value) {
            is E1.o_2 -> value.a
            else -> (if (value != null) w3.a_2.m(value) else null).toString()
        }

    // Picks the named attribute, preferring the overrides over the attributes
    @JvmStatic
    fun buildKeyValuePair(idAttr: String?, attributes: Map<String, Any?>, overrides: Map<String, Any?>): Pair<String, String> {
        val flag = idAttr ?: "id"
        // A non-null override wins even when the attribute is also set; a key absent from both
        // gives an empty string. Any other value type fails the cast with ClassCastException.
        val contextMapping = if (overrides[flag] != null) asStringValue(overrides[flag] as E1.q?) else if (attributes[flag] != null) asStringValue(attributes[flag] as E1.q?) else ""
        contextMapping.length
        return Pair(flag, contextMapping)
    }

    @JvmStatic
    fun regionEqualsList(os: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean {
        if (length == other.size) {
            for (index in 0 until length) {
                val obj1 = os[offset + index]
                val obj2 = other[index]
                if (obj1 != obj2) {
                    return false
                }
            }
            return true
        } else {
            return false
        }
    }

    @JvmStatic
    fun collectionToString(os: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
        // "[a, null]" is produced for the elements "a" and null; null is appended as text.
        val builder = StringBuilder(length * 3 + 2)
        builder.append("[")
        for (index in 0 until length) {
            if (index > 0) {
                builder.append(", ")
            }

            val element = os[offset + index]
            // A collection that contains itself is printed as a marker instead of recursing into
            // its own toString without end.
            if (element === thisCollection) {
                builder.append("(this Collection)")
            } else {
                builder.append(element)
            }
        }

        builder.append("]")
        return builder.toString()
    }

    /**
     * Returns 32 lowercase hex digits for the 16-byte digest; NoSuchAlgorithmException is rethrown
     * unchecked.
     */
    @JvmStatic
    fun md5Hex(bytes: ByteArray): String {
        val digest = try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.reset()
            messageDigest.update(bytes)
            messageDigest.digest()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }

        val builder = StringBuilder()

        try {
            for (b in digest) {
                // Masking turns a negative byte into 0..255, so -1 becomes "ff"; a single digit is
                // zero-padded, so 10 becomes "0a".
                val s = Integer.toHexString(b.toInt() and 0xFF)
                if (s.length == 1) {
                    builder.append("0")
                }

                builder.append(s).append("")
            }
        } catch (_: Exception) {
        }

        return builder.toString()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
        when {
            // A given transform takes precedence over every type check below.
            transform != null -> builder.append(transform(element))
            // A null element is appended as "null"; a Char is appended as the character, not its
            // code.
            element == null || element is CharSequence -> builder.append(element as CharSequence?)
            element is Char -> builder.append(element)
            else -> builder.append(element.toString())
        }
    }

    @JvmStatic
    fun checkProvidedNotNull(value: Any?) {
        if (value == null) {
            throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        }
    }

    @JvmStatic
    fun prependIndentText(text: String): String =
        text.lineSequence().map { line -> "    $line" }.joinToString("\n")

    // Removes the smallest common indent and blank first and last lines
    @JvmStatic
    fun trimIndentText(text: String): String {
        val lines = text.lineSequence().toList()

        val nonBlankLines = ArrayList<String>()
        for (line in lines) {
            if (!line.isBlank()) {
                nonBlankLines.add(line)
            }
        }

        // Only lines with visible text set the minimum indent, so "\n    a\n      b\n" gives "a\n
        // b".
        val indents = ArrayList<Int>(nonBlankLines.size)
        for (line in nonBlankLines) {
            var indent = -1
            for (index in 0 until line.length) {
                if (!line[index].isWhitespace()) {
                    indent = index
                    break
                }
            }
            if (indent == -1) {
                indent = line.length
            }
            indents.add(indent)
        }

        // All-blank text has no indents and uses zero.
        val minIndent = indents.minOrNull() ?: 0
        val lastIndex = lines.lastIndex
        val result = ArrayList<String>()
        for ((index, line) in lines.withIndex()) {
            var trimmed: String? = null
            // A blank first or last line is dropped; interior blank lines are kept, and one
            // shorter than the indent becomes empty.
            if ((index != 0 && index != lastIndex) || !line.isBlank()) {
                trimmed = line.drop(minIndent)
            }
            if (trimmed != null) {
                result.add(trimmed)
            }
        }

        val builder = StringBuilder(text.length)
        result.joinTo(builder, "\n")
        return builder.toString()
    }

    // Removes leading whitespace followed by "|" and blank first and last lines
    @JvmStatic
    fun trimMarginText(text: String): String {
        if ("|".isBlank()) {
            throw IllegalArgumentException("marginPrefix must be non-blank string.")
        }

        val lines = text.lineSequence().toList()
        val lastIndex = lines.lastIndex
        val result = ArrayList<String>()
        for ((index, line) in lines.withIndex()) {
            var trimmed: String? = null
            // As with the indent trim, a blank first or last line is dropped while interior lines
            // are kept.
            if ((index != 0 && index != lastIndex) || !line.isBlank()) {
                var firstNonWhitespace = -1
                for (position in 0 until line.length) {
                    if (!line[position].isWhitespace()) {
                        firstNonWhitespace = position
                        break
                    }
                }
                // A line without the "|" margin is kept whole, indentation included; "  |abc"
                // becomes "abc".
                if (firstNonWhitespace != -1 && line.startsWith("|", firstNonWhitespace)) {
                    trimmed = line.substring("|".length + firstNonWhitespace)
                }
                if (trimmed == null) {
                    trimmed = line
                }
            }
            if (trimmed != null) {
                result.add(trimmed)
            }
        }

        val builder = StringBuilder(text.length)
        result.joinTo(builder, "\n")
        return builder.toString()
    }
}
