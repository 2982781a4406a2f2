package com.valmetia.newime.app

import android.view.inputmethod.EditorInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The keys as a skin draws them (real pixels; apart from the pinyin tests, which a native-graphics sandbox breaks). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeyboardKeyStyleTest : KeyboardHarness() {
    @Before
    fun showKeyboard() = show {}

    @Test
    fun installedSkinsKeyStyleShowsOnItsKey() {
        // The skin restyles the 26-key layout's space key alone (keyOverrides "pinyin26.space": green): that key takes it.
        tap("拼音")
        service.settingsRepository.update({ putString("keyboard_skin_id", "ocean") }) { it.copy(keyboardSkinId = "ocean") }
        val green = """{"backgroundColor":"#00FF00","backgroundOpacity":1,"textColor":"#102030","radiusDp":6,"borderColor":"#DDDDDD","borderWidthDp":0,"shadowColor":"#000000","shadowOpacity":0.2,"shadowElevationDp":1,"pressedOverlayColor":"#000000","pressedOverlayOpacity":0.1}"""
        installOceanSkin(""","keyOverrides":{"pinyin26.space":$green}""")
        val key = { label: String -> nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }.boundsInRoot }
        waitFor { spaceKey().let { pixel(it.left.toInt() + 6, it.center.y.toInt()) } == android.graphics.Color.GREEN }
        // The other keys keep the skin's base style (white; above the narrow key's label).
        assertEquals(android.graphics.Color.WHITE, key("123").let { pixel(it.left.toInt() + 6, it.top.toInt() + 4) })
    }

    @Test
    fun theEditorsOwnActionHighlightsTheEnterKey() {
        controller.destroy()
        show { isSingleLine = true; imeOptions = EditorInfo.IME_ACTION_SEARCH }
        tap("英文")
        // The search key takes the accent style (the default skin's red), the other function keys not.
        val key = { label: String -> nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }.boundsInRoot }
        val red = { label: String -> key(label).let { pixel(it.left.toInt() + 6, it.top.toInt() + 4) }.let { Color.red(it) > 0xC0 && Color.green(it) < 0x90 } }
        assertTrue(red("搜索"))
        assertFalse(red("123"))
    }

    @Test
    fun letterKeysShowTheSkinsKeyColour() {
        // The default skin's letter key is white to within a few pixels of its edge (its border a hairline).
        tap("拼音")
        val q = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "1q" }.boundsInRoot
        assertEquals(Color.WHITE, pixel(q.left.toInt() + 4, q.top.toInt() + 4))
    }
}
