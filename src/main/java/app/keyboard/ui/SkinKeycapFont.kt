/*
 * Pairs a keycap font family with an optional legacy styler, and compares two instances by both
 * values.
 */
package app.keyboard.ui

import androidx.compose.ui.text.font.FontFamily

public class SkinKeycapFont(public val family: FontFamily,
                            public val legacyFallback: CharSetStyler?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkinKeycapFont) return false

        if (family != other.family) return false
        if (legacyFallback != other.legacyFallback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = family.hashCode()
        // A null fallback hashes to 0, so two fonts with the same family and no fallback get the
        // same hash, as equals requires.
        result = 31 * result + (legacyFallback?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SkinKeycapFont(family=$family, legacyFallback=$legacyFallback)"
    }
}
