/*
 * Reloads keyboard skin assets from the current user settings: finds the installed skin by trimmed
 * id, strips assets not needed for the default keyboard with no panel open, then loads the rest.
 */
package app.ui3

import app.dispatch.PanelType
import app.keyboard.ui.SkinVisualAssets
import app.keyboard.ui.toInputMethod
import com.valmetia.newime.app.ValmetiaNewApplication

class SkinRefreshJob(private val application: ValmetiaNewApplication) {

    suspend fun run() {
        val settings = application.userSettingsRepository.settings.value
        val skinId = settings.keyboardSkinId.trim()
        val selectedSkin = application.installedSkinRepository.findSkin(skinId)
        val strippedSkin =
            selectedSkin?.let {
                SkinVisualAssets.stripExtraAssets(
                    skin = it,
                    inputMethod = settings.defaultKeyboard?.toInputMethod(),
                    panelType = PanelType.None,
                )
            }
        // When no skin matches the id, null is passed on; width is floored at 1 pixel so a zero
        // display width never reaches the loader.
        SkinVisualAssets.loadSkinAssets(
            context = application.applicationContext,
            skin = strippedSkin,
            maxWidthPx = application.resources.displayMetrics.widthPixels.coerceAtLeast(1),
            density = application.resources.displayMetrics.density,
        )
    }
}
