/*
 * Checks the keyboard's candidate row and mode row through compose semantics. Pinyin typed with
 * KeyboardHarness.tap produces candidates, and the tests read back their font size, their spoken
 * description and tap-to-commit. Mode items are compared by their measured widths.
 */
package com.valmetia.newime.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first commit's candidate row (CandidateLazyRowContent's cells) on the keyboard. */
@RunWith(RobolectricTestRunner::class)
class KeyboardCandidateRowTest : KeyboardHarness() {
    private fun candidateFontSize(text: String): Float {
        // The cell is found by its joined text, and first() throws if no candidate shows it.
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == text }
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list passed in, and single() insists that the cell laid
        // out exactly one text.
        node.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        return layouts.single().layoutInput.style.fontSize.value
    }

    @Test
    fun candidatesShowAtTheCandidateTextSizeSettingAndCommitWhenTapped() {
        show {}
        // The candidate size page stores 100 (the largest); the showing keyboard follows it.
        service.settingsRepository.update({ putInt("candidate_text_size", 100) }) { it.copy(candidateTextSize = 100) }
        tap("拼音")
        "nihao".forEach { tap(it.toString()) }
        assertTrue(candidateFontSize("你好") > 30f)
        service.settingsRepository.update({ putInt("candidate_text_size", 25) }) { it.copy(candidateTextSize = 25) }
        // Settled so that the row recomposes at the new size before it is measured again.
        settle()
        assertTrue(candidateFontSize("你好") < 17f)
        tap("你好")
        assertEquals("你好", field.text.toString())
    }

    @Test
    fun expandedCandidatesDescribeThemselves() {
        show {}
        tap("拼音")
        "nihao".forEach { tap(it.toString()) }
        tapDescribed("ToggleCandidates")
        val texts = service.uiState.candidates.map { it.text }
        assertTrue(texts.size > 1)
        // The description joins every candidate with 、 and then names the first as the selected
        // one.
        assertTrue(described("扩展候选：" + texts.joinToString("、") + "；当前选中：" + texts.first()) != null)
    }

    @Test
    fun modeRowShowsEachModesIconWithTheCheckOnTheModeInUse() {
        show {}
        val density = keyboard.resources.displayMetrics.density
        // boundsInRoot is in pixels, so dividing by density compares widths in dp.
        fun width(label: String) = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }.boundsInRoot.width / density
        // Each item: 8dp padding each side, the icon (18dp; with the check badge of the mode in use, 26dp), the two-character label.
        tap("拼音")
        // With 拼音 in use, its 26 dp icon plus check is 8 dp wider than the 18 dp icon of 英文.
        assertEquals(8f, width("拼音") - width("英文"), 0.5f)
        // 34 = 16 dp of padding plus the 18 dp icon, so the label must add width beyond them.
        assertTrue(width("英文") > 16f + 18f)
        tap("英文")
        assertEquals(8f, width("英文") - width("笔画"), 0.5f)
        // After switching, neither 拼音 nor 笔画 carries the check, so their widths match.
        assertEquals(width("拼音"), width("笔画"), 0.5f)
    }
}
