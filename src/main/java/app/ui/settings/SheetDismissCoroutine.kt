package app.ui.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

// Hides the sheet first, then dismisses and reports the chosen value.
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideSheetAndSelect(
    sheetState: SheetState,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    value: String,
) {
    // hide() suspends, and if cancelled meanwhile neither callback below runs.
    sheetState.hide()
    onDismiss()
    onSelect(value)
}
