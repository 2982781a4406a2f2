package app.brand

/** The app's theme: brand copy, colours and component styles, built from the brand resources. */
data class AppTheme(
    val brand: BrandInfo,
    val colors: AppColors,
    val styles: BrandStyles,
    val appearance: AppearanceConfig,
)

data class BrandInfo(
    val id: String,
    val displayName: String,
    val loginTagline: String,
    val tutorialTitle: String,
    val previewMode: Boolean,
    val services: ServiceConfig,
)

/** Copy of the keyboard setup page. */
data class ServiceConfig(
    val setupTitle: String,
    val setupEnableAction: String,
    val setupEnabledState: String,
    val setupSwitchAction: String,
    val setupSelectedState: String,
)

data class BrandStyles(
    val homeHeader: BrandHeaderStyle,
    val mineHeader: BrandHeaderStyle,
    val tutorialHeader: BrandHeaderStyle,
    val tutorialTitleSp: Float,
    val selectionBorderDp: Float,
    val controlRadiusDp: Float,
    val tutorialCardColors: List<Int>,
    val tutorialActionColors: List<Int>,
)

/** A page header: a gradient from start to end, or start alone when solid. */
data class BrandHeaderStyle(
    val start: Int,
    val end: Int,
    val alpha: Float,
    val heightDp: Float,
    val solid: Boolean,
)

/** Appearance choices that no brand resource sets; the theme uses the light appearance. */
class AppearanceConfig
