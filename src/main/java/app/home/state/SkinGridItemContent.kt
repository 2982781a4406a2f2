/*
 * Builds one lazy-grid cell: it takes the skin at the given index, derives its selection and
 * delivery state from HomeUiState, and renders a ThemeSkinCard.
 */
package app.home.state

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import app.config2.ThemeSkinConfig

/**
 * 皮肤网格单项内容
 */
class SkinGridItemContent(
    private val skins: List<ThemeSkinConfig>,
    private val uiState: HomeUiState,
    val currentPage: Int,
    private val onSkinClick: (ThemeSkinConfig) -> Unit,
    private val onTryKeyboard: () -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val skin = skins[index]
        val remoteId = uiState.installedRemoteSkinIds[skin.id]
        // The built-in skin is matched by its own id, other skins by the remote id they were
        // installed under.
        val selectedId = if (skin.id == SkinResolver.BUILT_IN_SKIN.id) {
            skin.id
        } else {
            remoteId
        }
        val isSelected = uiState.selectedKeyboardSkinId == selectedId
        // Delivery states are keyed by the skin's own id, not by its remote id.
        val deliveryState = uiState.skinDeliveryStates[skin.id]

        ThemeSkinCard(
            skin = skin,
            currentPage = currentPage,
            isSelected = isSelected,
            remoteId = remoteId,
            deliveryState = deliveryState,
            onSkinClick = { onSkinClick(skin) },
            onTryKeyboard = onTryKeyboard
        )
    }
}
