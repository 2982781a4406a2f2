package app.ime.util

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import app.brand.AppTheme
import app.brand.BrandThemeLoader

/** The theme of the composition; reading it outside ValmetiaNewTheme fails. */
val LocalAppTheme = staticCompositionLocalOf<AppTheme> { throw IllegalStateException("Wrap this surface in ValmetiaNewTheme") }

/** Provides the theme built from the app's brand resources. */
@Composable
fun ValmetiaNewTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    ValmetiaNewTheme(remember(context) { BrandThemeLoader.brandThemeFromContext(context) }, content)
}

/** Provides the app's theme to its content; Material components take the brand colours too. */
@Composable
fun ValmetiaNewTheme(theme: AppTheme, content: @Composable () -> Unit) {
    val colors = theme.colors
    val scheme = lightColorScheme(
        primary = Color(colors.accent),
        onPrimary = Color(colors.onAccent),
        background = Color(colors.page),
        onBackground = Color(colors.textPrimary),
        surface = Color(colors.surface),
        onSurface = Color(colors.onSurface),
        surfaceVariant = Color(colors.surfaceVariant),
        onSurfaceVariant = Color(colors.onSurfaceVariant),
        outline = Color(colors.border),
        error = Color(colors.error),
    )
    CompositionLocalProvider(LocalAppTheme provides theme) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}

object ImeMath {
    /** The theme provided by the nearest ValmetiaNewTheme. */
    @JvmStatic
    @Composable
    @ReadOnlyComposable
    fun currentColors(): AppTheme = LocalAppTheme.current

    /** The smaller of two sizes. */
    @JvmStatic
    fun minimumDp(first: Dp, second: Dp): Dp = if (first < second) first else second
}
