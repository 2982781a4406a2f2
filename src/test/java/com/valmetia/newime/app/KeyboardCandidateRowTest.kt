package com.valmetia.newime.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextLayoutResult
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first commit's candidate row (CandidateLazyRowContent's cells) on the keyboard. */
@RunWith(RobolectricTestRunner::class)
class KeyboardCandidateRowTest : KeyboardHarness() {
    private fun candidateFontSize(text: String): Float {
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == text }
        val layouts = mutableListOf<TextLayoutResult>()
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
        assertTrue(described("扩展候选：" + texts.joinToString("、") + "；当前选中：" + texts.first()) != null)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun modeRowShowsEachModesIconWithTheCheckOnTheModeInUse() {
        show {}
        tap("拼音")
        val density = keyboard.resources.displayMetrics.density
        val drawn = Bitmap.createBitmap(keyboard.width, keyboard.height, Bitmap.Config.ARGB_8888).also { keyboard.draw(Canvas(it)) }
        // The icon's box (26dp: the check badge 20dp with 3dp around it) stands after the item's 8dp padding, the icon in its middle.
        fun box(label: String) = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }.boundsInRoot
            .let { Offset(it.left + 8 * density, it.center.y - 13 * density) }
        fun iconCentre(label: String) = box(label).let { drawn.getPixel((it.x + 13 * density).toInt(), (it.y + 13 * density).toInt()) }
        fun badge(label: String) = box(label).let { drawn.getPixel((it.x + 21 * density).toInt(), (it.y + 21 * density).toInt()) }
        assertEquals(0xFF1E88E5.toInt(), iconCentre("拼音"))
        assertEquals(0xFF8E24AA.toInt(), iconCentre("英文"))
        assertTrue(badge("拼音") != badge("英文"))
        assertEquals(badge("英文"), badge("笔画"))
    }
}
