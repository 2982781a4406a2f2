/*
 * Picks what to set from kind: 0 and 1 set rotationZ and 2 sets alpha on a GraphicsLayerScope,
 * while any other kind sets a semantics stateDescription; a scope of the wrong type throws
 * ClassCastException.
 */
package app.keyboard.ui

import androidx.compose.ui.semantics.stateDescription

internal class ModifierAction(val value: Float, val kind: Int) : (Any?) -> Unit {
    override fun invoke(scope: Any?) {
        when (kind) {
            0, 1 -> (scope as androidx.compose.ui.graphics.GraphicsLayerScope).rotationZ = value
            2 -> (scope as androidx.compose.ui.graphics.GraphicsLayerScope).alpha = value
            else -> {
                // Only positive values are written, so 0 leaves stateDescription unset; 1.5 gives
                // (1.5 * 60).toInt() = 90 for formatDuration.
                if (value > 0f) {
                    (scope as androidx.compose.ui.semantics.SemanticsPropertyReceiver).stateDescription =
                        "剩余" + KeyboardVoicePanel.formatDuration((value * 60).toInt())
                }
            }
        }
    }
}
