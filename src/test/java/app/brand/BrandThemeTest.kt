package app.brand

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrandThemeTest {
    @Test
    fun themeLoadsFromTheBrandResources() {
        val theme = BrandThemeLoader.brandThemeFromContext(RuntimeEnvironment.getApplication())
        assertEquals(0xFFFE1917.toInt(), theme.colors.accent)
        assertEquals("Valmetia", theme.brand.displayName)
        assertTrue(theme.styles.tutorialCardColors.isNotEmpty())
        assertEquals(2f, theme.styles.selectionBorderDp)
    }
}
