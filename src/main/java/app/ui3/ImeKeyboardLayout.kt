/*
 * Pairs an input method with its open panel, defaulting to none.
 */
package app.ui3

import app.dispatch.InputMethod
import app.dispatch.PanelType

data class ImeKeyboardLayout(
    val mode: InputMethod,
    val panel: PanelType = PanelType.None,
)
