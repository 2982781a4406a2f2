/*
 * Renders one lazy-list item in one of two layouts, chosen by which constructor built the
 * instance: a row of clipboard entries or a selectable voice-language row. Both constructors store
 * their arguments in the same untyped fields, and invoke casts them back according to mode, so
 * each field's meaning depends on the mode. In the clipboard layout, the item at the index lists
 * label indices that are laid out side by side, with pixel widths converted to dp. In the language
 * layout, the row compares its language with the selected code and runs a sheet action on press.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.KeyboardSkin
import app.ui.ThemeLocals
import app.ui.settings.RadioButtonSemantics
import app.ui.settings.ShowSheetAction
import app.ui.settings.voiceSettingPressClick
import com.keyboard.ime.R
import kotlinx.coroutines.CoroutineScope

internal class SelectableLabelRow : @Composable LazyItemScope.(Int) -> Unit {
    private val mode: Int
    private val items: List<*>
    private val onClick: (Any?) -> Unit
    /**
     * These four fields are shared by both modes. In mode 0 they hold the labels, widths, skin and
     * density. In mode 1 they hold the selected code, coroutine scope, sheet state and dismiss
     * callback.
     */
    private val labels: Any?
    private val widths: Any?
    private val sheetState: Any?
    private val extra: Any?

    constructor(items: List<*>, labels: List<*>, skin: KeyboardSkin, density: Density, onClick: (Any?) -> Unit, widths: List<*>) {
        this.mode = 0
        this.items = items
        this.onClick = onClick
        this.labels = labels
        this.widths = widths
        this.sheetState = skin
        this.extra = density
    }

    constructor(items: List<*>, selected: String, scope: CoroutineScope, sheetState: SheetState, onDismiss: () -> Unit, onResult: (Any?) -> Unit) {
        this.mode = 1
        this.items = items
        this.onClick = onResult
        this.labels = selected
        this.widths = scope
        this.sheetState = sheetState
        this.extra = onDismiss
    }

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Mode 0 expects items[index] to be a list whose elements are Numbers, each used as an
        // index.
        if (mode == 0) {
            @Suppress("UNCHECKED_CAST")
            val rowItems = items[index] as List<Number>

            @Suppress("UNCHECKED_CAST")
            val labels = labels as List<String>

            @Suppress("UNCHECKED_CAST")
            val widths = widths as List<Int>
            val skin = sheetState as KeyboardSkin
            val density = extra as Density
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each number indexes both labels and widths, so both lists must cover every index
                // used. For example, entry 2 with widths [120, 80, 200] at density 2.0 gets a 100
                // dp wide item showing labels[2].
                rowItems.forEach { value ->
                    val itemId = value.toInt()
                    ClipboardItem(
                        item = labels[itemId],
                        skin = skin,
                        modifier = Modifier.width(with(density) { widths[itemId].toDp() }),
                        onClick = onClick,
                    )
                }
            }
        } else {
            val voiceLanguage = items[index] as String
            val selectedCode = labels as String
            val scope = widths as CoroutineScope
            val sheetState = sheetState as SheetState

            @Suppress("UNCHECKED_CAST")
            val onDismiss = extra as () -> Unit
            // Selection is a plain string equality between the stored code and this row's language
            // text.
            val selected = selectedCode == voiceLanguage
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp)
                    .semantics(
                        mergeDescendants = true,
                        properties = remember(selectedCode, voiceLanguage) {
                            // Because this is keyed on both strings, the semantics block is
                            // rebuilt only when the selection or the row's language changes.
                            RadioButtonSemantics(
                                selectedCode = selectedCode,
                                voiceLanguage = voiceLanguage,
                            )
                        },
                    )
                    .voiceSettingPressClick(
                        onClick = remember(scope, sheetState, onDismiss, onClick, voiceLanguage) {
                            // The click action is remembered per scope, sheet state, both
                            // callbacks and language, so recomposition reuses it until one of
                            // these changes.
                            ShowSheetAction(
                                scope = scope,
                                sheetState = sheetState,
                                onDismiss = onDismiss,
                                onSelected = onClick,
                                language = voiceLanguage,
                            )
                        },
                    )
                    .padding(horizontal = 15.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Weight 1f lets the label take the remaining width, which pushes the icon to the
                // row's end.
                Text(
                    text = voiceLanguage,
                    modifier = Modifier.weight(1f),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 28.sp,
                )
                Image(
                    painter = painterResource(
                        id = if (!selected) {
                            // Unselected rows show this icon with no content description, so only
                            // the selected row's icon is described to accessibility services.
                            R.drawable.voice_language_unselected
                        } else {
                            // The theme's assets are read, but the checked icon is a fixed resource.
                            ThemeLocals.appTheme.current.assets
                            R.drawable.brand_selection_checked
                        },
                    ),
                    contentDescription = if (selected) "已选择" else null,
                    modifier = Modifier.size(26.dp),
                )
            }
        }
    }
}
