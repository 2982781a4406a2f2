package app.keyboard.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Shared callback: mode 0 describes the expanded candidates for accessibility,
 * any other mode resolves columns through Room.
 */
class CandidateSemanticsMapper(
    private val candidates: ArrayList<*>,
    private val selectedIndex: Int,
    private val mode: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? =
        when (mode) {
            0 -> {
                // Mode 0 needs a SemanticsPropertyReceiver, and any other mode needs a List. A
                // wrong type throws ClassCastException, and selectedIndex must be inside
                // candidates.
                val receiver = arg as SemanticsPropertyReceiver
                receiver.contentDescription =
                    "扩展候选：" + candidates.joinToString("、") + "；当前选中：" + candidates[selectedIndex]
                Unit
            }
            // Room's own column-resolver step, which Room runs inside itself (its body is Room's internal).
            else -> throw UnsupportedOperationException("AmbiguousColumnResolver step")
        }
}
