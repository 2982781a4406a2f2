/*
 * Adds a font-family span over each run of code points that are missing from the bit set, so those
 * characters render in the given font. A run starts at the first missing code point and closes at
 * the next present one or at the end of the string.
 */
package app.keyboard.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import java.util.BitSet

class CharSetStyler(
    private val charSet: BitSet,
    fontFamily: FontFamily,
) {
    private val style = SpanStyle(fontFamily = fontFamily)

    fun applyStyle(builder: AnnotatedString.Builder, text: String) {
        var spanStart = -1
        var index = 0
        while (index < text.length) {
            val char = text.codePointAt(index)
            if (!charSet.get(char)) {
                if (spanStart < 0) {
                    spanStart = index
                }
            } else if (spanStart >= 0) {
                builder.addStyle(style, spanStart, index)
                spanStart = -1
            }
            // Stepping by charCount keeps a surrogate pair together, so a span boundary never
            // splits a supplementary character.
            index += Character.charCount(char)
        }
        if (spanStart >= 0) {
            builder.addStyle(style, spanStart, index)
        }
    }
}
