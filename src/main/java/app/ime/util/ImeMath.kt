package app.ime.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import app.brand.AppTheme

/** The theme of the composition; reading it outside ValmetiaNewTheme fails. */
val LocalAppTheme = staticCompositionLocalOf<AppTheme> { throw IllegalStateException("Wrap this surface in ValmetiaNewTheme") }

/** Provides the app's theme to its content. */
@Composable
fun ValmetiaNewTheme(theme: AppTheme, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalAppTheme provides theme, content = content)
}

object ImeMath {
    /** The theme provided by the nearest ValmetiaNewTheme. */
    @JvmStatic
    @Composable
    @ReadOnlyComposable
    fun currentColors(): AppTheme = LocalAppTheme.current
}
