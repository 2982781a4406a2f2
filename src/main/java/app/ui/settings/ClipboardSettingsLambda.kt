/*
 * Builds the clipboard settings content by dispatching on index. Index 0 stacks three
 * sectionCards: the first and last are filled by new instances of this class with index 1 and 2,
 * and the middle by ClipboardContentLambda. Index 1 draws the history recording toggle, and 2 (or
 * any other value) draws the clipboard hint toggle. Each toggle reads a flag from settings and
 * hands a remembered ClipboardToggleChange to ToggleRow. The hint row's enabled argument follows
 * the listening flag.
 */
package app.ui.settings

import app.settings.backup.UserSettings
import app.settings.backup.ClipboardLayout
import app.ui.sections.ClipboardContentLambda
import app.ui2.IntStateWatcher
import app.ui2.sectionCard
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// index 0: page content with the three cards, 1: history recording card, else: clipboard hint card
class ClipboardSettingsLambda(
    val settings: UserSettings,
    val setClipboardSettings: (Boolean, Int, Boolean, ClipboardLayout) -> Unit,
    val limitState: IntStateWatcher,
    val index: Int,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        when (this.index) {
            0 -> {
                sectionCard {
                    // Calling again with index 1 renders the history toggle inside this card. The
                    // same settings, callback and draft are passed through, so every level shares
                    // one state.
                    ClipboardSettingsLambda(
                        settings = settings,
                        setClipboardSettings = setClipboardSettings,
                        limitState = limitState,
                        index = 1,
                    )(this)
                }
                sectionCard {
                    // The middle card gets the limit draft created by the screen, so its edits
                    // commit through setClipboardHistoryLimit.
                    ClipboardContentLambda(8, limitState, settings)(this)
                }
                sectionCard {
                    ClipboardSettingsLambda(
                        settings = settings,
                        setClipboardSettings = setClipboardSettings,
                        limitState = limitState,
                        index = 2,
                    )(this)
                }
            }
            1 -> {
                Text(
                    text = "记录剪贴板历史",
                    style = MaterialTheme.typography.titleMedium,
                )
                // checked comes only from settings, not local state, so the switch shows a new
                // value once updated settings reach this composable.
                val enabled = this.settings.clipboardListeningEnabled
                ToggleRow(
                    title = "启用记录",
                    checked = enabled,
                    onCheckedChange = remember(setClipboardSettings, limitState, settings) {
                        // Keyed on all three captured values, the handler is rebuilt whenever any
                        // of them changes, so it always holds the current settings.
                        ClipboardToggleChange(setClipboardSettings, limitState, settings)
                    },
                )
                Text(
                    text = "关闭后，历史上限和提示只保留配置，不触发记录。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            else -> {
                Text(
                    text = "剪贴板提示",
                    style = MaterialTheme.typography.titleMedium,
                )
                val enabled = this.settings.clipboardSuggestionEnabled
                // Passing clipboardListeningEnabled as enabled ties this row to the history
                // recording flag above it.
                ToggleRow(
                    title = "显示剪贴板提示",
                    checked = enabled,
                    onCheckedChange = remember(setClipboardSettings, settings, limitState) {
                        // Same keys as the history toggle in a different order; key order does not
                        // affect when remember recomputes.
                        ClipboardToggleChange(setClipboardSettings, settings, limitState)
                    },
                    enabled = this.settings.clipboardListeningEnabled,
                )
                Text(
                    text = "提示会持续显示，直到粘贴或关闭。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
