/*
 * Binds two State objects so shouldHandleImeEntryBack can be passed where a (String) -> Boolean is
 * expected. Any variant value makes the same call, with the bound states and the given string.
 */
package app.ui3

import androidx.compose.runtime.State

/**
 * 以函数引用形式调用 shouldHandleImeEntryBack，绑定两个 State。
 */
class ShouldHandleImeEntryBackRef(
    val imeState: State<*>,
    val otherState: State<*>,
    val variant: Int
) : (String) -> Boolean {
    override fun invoke(value: String): Boolean {
        return when (variant) {
            0 -> shouldHandleImeEntryBack(imeState, otherState, value)
            else -> shouldHandleImeEntryBack(imeState, otherState, value)
        }
    }
}
