/*
 * Translates between the app's InputMethod and the contracts library's modes, session options,
 * snapshots and candidates, and holds the nine-key (T9) helpers. Mode mapping and option building
 * prepare a session. Snapshot conversion and preview text turn session output into UI data. The T9
 * helpers all use t9LetterGroups, where list index i stands for keypad digit '2' + i. Letters map
 * to digits, digits to spellings, and digit strings are checked against spellings or scanned for a
 * split point.
 */
package app.dispatch

import com.jalvivel.contracts.Candidate
import com.jalvivel.contracts.InputMode
import com.jalvivel.contracts.InputSessionOptions
import com.jalvivel.contracts.InputSnapshot
import com.jalvivel.contracts.NineKeyChoiceKind
import java.text.Normalizer

object InputMappings {
    /** What the split key (NumberKey) types: a digit where keys are committed, an apostrophe in a session. */
    const val SYMBOL_DIGIT = "1"
    const val APOSTROPHE = "'"

    /**
     * Index i holds the letters of key '2' + i, so "abc" is key 2 and "wxyz" is key 9.
     */
    val t9LetterGroups: List<String> = listOf("abc", "def", "ghi", "jkl",
        "mno", "pqrs", "tuv", "wxyz")
    /**
     * findSplitIndex matches these digit strings against the text ending at each scan position.
     */
    val t9SyllableEndings: List<String> =
        listOf("2", "3", "6", "24", "28", "34", "37", "38", "48", "54", "58", "64",
            "68", "74", "78", "84", "88", "94", "98", "244", "744", "944")

    fun toCandidates(
        firstIndex: Int,
        list: List<Candidate>
    ): ArrayList<NativeImeCandidate> {
        // The candidate at list position index gets id index + firstIndex. For example, with
        // firstIndex 10 the third candidate gets 12.
        return list.mapIndexedTo(ArrayList(list.size)) { index, candidate ->
            NativeImeCandidate(index + firstIndex, candidate.text, candidate.annotation)
        }
    }

    fun previewText(snapshot: InputSnapshot, mode: InputMethod): String {
        // Stroke mode maps digits 1 to 5 to stroke glyphs and passes other characters through, so
        // raw input "12" shows as "一丨".
        if (mode == InputMethod.Stroke) {
            return snapshot.rawInput.map {
                when (it) {
                    '1' -> '一'
                    '2' -> '丨'
                    '3' -> '丿'
                    '4' -> '丶'
                    '5' -> '乙'
                    else -> it
                }
            }.joinToString("")
        }
        // 26-key raw input containing an apostrophe is shown exactly as typed.
        if (mode == InputMethod.Pinyin26 && snapshot.rawInput.contains('\'')) {
            return snapshot.rawInput
        }
        // Otherwise the preedit text is shown, falling back to raw input when the preedit is
        // blank.
        return snapshot.preedit.text.ifBlank { snapshot.rawInput }
    }

    fun toInputMode(mode: InputMethod): InputMode? {
        return when (mode) {
            InputMethod.PinyinT9 -> InputMode.PINYIN_9_KEY
            InputMethod.Pinyin26 -> InputMode.PINYIN_26_KEY
            InputMethod.Stroke -> InputMode.STROKE_5_KEY
            InputMethod.EnglishWords -> InputMode.ENGLISH_WORD
            // Modes with no matching contracts mode return null.
            InputMethod.English -> null
            InputMethod.Number -> null
            InputMethod.Symbols -> null
            InputMethod.Handwriting -> null
            InputMethod.Clipboard -> null
            InputMethod.Emoji -> null
        }
    }

    fun toNineKeyState(
        snapshot: InputSnapshot,
        mode: InputMethod
    ): ImeNineKeyChoiceState {
        // Only T9 has nine-key choices, and every other mode gets an empty default state.
        if (mode != InputMethod.PinyinT9) {
            return ImeNineKeyChoiceState()
        }
        val state = snapshot.nineKeyChoiceState
        val revision = state.revision
        val rawInput = state.rawInput
        val resolvedSpelling = state.resolvedSpelling
        val consumedDigitCount = state.consumedDigitCount
        val canStepBack = state.canStepBack()
        val choices = state
            .choices.map { choice ->
                ImeNineKeyChoice(
                    choice.id,
                    choice.text,
                    when (choice.kind) {
                        NineKeyChoiceKind.EXACT_SYLLABLE -> NineKeyKind.EXACT_SYLLABLE
                        NineKeyChoiceKind.LETTER_BRANCH -> NineKeyKind.LETTER_BRANCH
                        NineKeyChoiceKind.BOUNDARY -> NineKeyKind.BOUNDARY
                    },
                    choice.consumedDigitCount,
                    choice.hasNext(),
                )
            }
        return ImeNineKeyChoiceState(revision, rawInput, resolvedSpelling, consumedDigitCount, canStepBack, choices)
    }

    fun toSessionOptions(mode: InputMode?, settings: ImePredictionSettings): InputSessionOptions {
        // Private input starts from the privateInput factory and copies only three flags. Chinese
        // prediction, calculation and contact suggestions are not taken from settings here.
        if (settings.privateInput) return InputSessionOptions.privateInput(mode)
            .withTraditionalChineseEnabled(settings.traditionalChineseEnabled)
            .withEnglishCompletionEnabled(settings.englishCompletionEnabled)
            .withEnglishAutoSpaceEnabled(settings.englishAutoSpaceEnabled)
        return settings.run {
            InputSessionOptions(
                mode, true,
                chinesePredictionEnabled,
                traditionalChineseEnabled,
                englishCompletionEnabled,
                englishAutoSpaceEnabled,
                calculationEnabled,
                contactSuggestionsEnabled,
            )
        }
    }

    /**
     * Keeps the last 64 code points, counted so surrogate pairs are not split. A 70 code point
     * string loses its first 6.
     */
    fun truncateCodePoints(s: String): String {
        val count = s.codePointCount(0, s.length)
        return if (count <= 64) s else
            s.substring(s.offsetByCodePoints(0, count - 64))
    }

    @Suppress("KotlinConstantConditions")
    fun findSplitIndex(raw: String): Int? {
        // The scan runs from the end. Position i is a boundary when raw[i - 1] is not a digit 2 to
        // 9, or when a syllable ending finishes at i. The first boundary found is returned only if
        // at least 6 characters follow it. For "244444444", positions 9 to 4 match nothing,
        // position 3 ends "244", and 9 - 3 = 6, so 3 is returned. "444444" has no boundary, so the
        // method returns 0.
        if (raw.length < 6) return null
        var i = raw.length
        while (i > 0) {
            val boundaryFound = if (raw[i - 1] in '2'..'9')
                t9SyllableEndings.any { ending ->
                    raw.regionMatches(i - ending.length, ending, 0, ending.length)
                } else true
            if (boundaryFound) {
                val splitIndex = i
                return if (raw.length - splitIndex >= 6) splitIndex else null
            }
            i--
        }
        return 0
    }

    // Maps a letter (accents stripped) to its keypad digit.
    fun Char.toKeyCharacter(): Char? {
        // Non-ASCII letters are NFD-decomposed and their base character kept. 'É' lowercases to
        // 'é', decomposes to 'e', and maps to '3'.
        val character = lowercaseChar().let {
            if (it in 'a'..'z') it else Normalizer.normalize(it.toString(), Normalizer.Form.NFD).first()
        }
        var index = -1
        // The first group containing the character wins. A character in no group leaves index at
        // -1 and yields null.
        t9LetterGroups.forEachIndexed { entryIndex, letters ->
            if (index < 0 && letters.contains(character)) {
                index = entryIndex
            }
        }
        return if (index < 0) null else ('2' + index)
    }

    /**
     * Only digits 2 to 9 count. Whitespace and apostrophes are skipped, and combining marks match
     * no digit. Every other character must map to the next digit, and extra letters or a mismatch
     * give null. The result is the spelling after the character that matched digit number pos, and
     * only when all digits were used. With pos 1, digits "94" and spelling "xi", 'x' matches 9,
     * 'i' matches 4, and the result is "i".
     */
    fun matchSpelling(pos: Int, digits: String, spelling: String): String? {
        val digitSequence = digits.filter { it in '2'..'9' }
        var matchedDigits = 0
        var suffixStart = 0
        spelling.forEachIndexed { index, character ->
            when {
                character.isWhitespace() || character == '\'' -> Unit
                character.category == CharCategory.NON_SPACING_MARK -> if (matchedDigits == pos) suffixStart = index + 1
                else -> {
                    if (matchedDigits >= digitSequence.length) return null
                    if (character.toKeyCharacter() != digitSequence[matchedDigits]) return null
                    if (++matchedDigits == pos) suffixStart = index + 1
                }
            }
        }
        return if (matchedDigits == digitSequence.length) spelling.substring(suffixStart) else null
    }

    /**
     * A non-empty prefix is followed by an apostrophe. Each digit then adds the first letter of
     * its group, with apostrophes between. Prefix "ni" with digits "94" gives "ni'w'g". A digit
     * outside 2 to 9 indexes outside the list and throws.
     */
    fun joinSpelling(prefix: String, digits: String): String {
        return buildString {
            prefix.trim(*charArrayOf()).takeIf(String::isNotEmpty)?.let { prefix ->
                append(prefix)
                append('\'')
            }
            digits.forEachIndexed { index, key ->
                if (index > 0) append('\'')
                append(t9LetterGroups[key - '2'].first())
            }
        }
    }
}
