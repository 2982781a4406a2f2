package com.valmetia.newime.app

import app.settings.backup.SideSymbolEntry
import com.valmetia.newime.feature.settings.SettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sidebar-symbols setting's side column beside the number and nine-key keys. */
@RunWith(RobolectricTestRunner::class)
class KeyboardSideColumnTest : KeyboardHarness() {
    @Test
    fun sideColumnShowsTheSettingsSymbolsAndTypesATappedOne() {
        show {}
        // The number keyboard's column holds the default number symbols.
        tap("123")
        assertTrue(labels().containsAll(listOf("%", "/", "+", "@")))
        tap("%")
        assertEquals("%", field.text.toString())

        // The settings page's list: a row with only its key shows the key; switched off, the column goes.
        val settings = SettingsViewModel(service.settingsRepository)
        settings.setSidebarSymbols(true, listOf(SideSymbolEntry("¥", "")), emptyList())
        settle()
        tap("九键")
        tap("¥")
        assertEquals("%¥", field.text.toString())
        settings.setSidebarSymbols(false, listOf(SideSymbolEntry("¥", "")), emptyList())
        settle()
        assertFalse(labels().contains("¥"))
    }
}
