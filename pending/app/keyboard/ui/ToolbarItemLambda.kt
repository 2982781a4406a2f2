/*
 * Draws one toolbar image button inside a lazy list, picked by kind: 0 gives the phrases button
 * with the unselected phrases panel icon, and every other value gives the keyboard settings
 * button. A tap reports the matching KeyboardAction to onClick.
 */
package app.keyboard.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.dispatch.PanelType
import app.skin.KeyboardAction

class ToolbarItemLambda(
    private val style: CandidateVisuals,
    private val onClick: (KeyboardAction) -> Unit,
    val kind: Int
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        when (kind) {
            0 -> {
                toolbarImageAction(
                    panelIcon(PanelType.Phrases, false),
                    KeyboardAction.PHRASES,
                    style,
                    "常用语",
                    onClickId = { onClick(KeyboardAction.PHRASES) }
                )
            }
            else -> {
                // Any kind other than 0, including negative values, lands here.
                toolbarImageAction(
                    com.ggdfwl.imezmsrf.R.drawable.redesign_keyboard_settings,
                    KeyboardAction.SETTINGS,
                    style,
                    "键盘设置",
                    onClickId = { onClick(KeyboardAction.SETTINGS) }
                )
            }
        }
    }
}
