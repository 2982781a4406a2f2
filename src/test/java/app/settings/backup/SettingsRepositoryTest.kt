package app.settings.backup

import android.app.Application
import app.ime.util2.saveSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRepositoryTest {
    @Test
    fun keyboardSettingsSurviveTheBackupFormat() {
        // The backup carries the keyboard settings, not consents; the sidebar symbols are given
        // here, since the bundled default list holds empty entries that a backup refuses.
        val symbols = listOf(SideSymbolEntry(",", ","), SideSymbolEntry("?", "?"))
        val keyboard = UserSettings(defaultKeyboard = InputMode2.Stroke, keyRadiusDp = 4, sidebarPinyinSymbols = symbols)
        assertEquals(keyboard, SettingsBackupCodec.roundTripSettings(keyboard))
    }

    @Test
    fun storedSettingsSurviveANewRepository() {
        val context = RuntimeEnvironment.getApplication()
        val repository = SettingsRepository(context)
        // The app stores its first-run defaults this way; the default keyboard, smooth mode and the
        // sidebar lists are among what a new repository must read back.
        val symbols = listOf(SideSymbolEntry(",", ","), SideSymbolEntry("?", "?"))
        val changed = repository.settings.value.copy(
            defaultKeyboard = InputMode2.Stroke,
            keyboardSmoothModeEnabled = true,
            inputCalculationEnabled = false,
            handwritingExpanded = true,
            sidebarPinyinSymbols = symbols,
            sidebarNumberSymbols = symbols.reversed(),
        )
        val editor = repository.preferences.edit()
        saveSettings(editor, changed)
        assertTrue(editor.commit())
        assertEquals(changed, SettingsRepository(context).settings.value)
    }
}
