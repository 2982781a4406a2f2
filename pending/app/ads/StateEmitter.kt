/*
 * Routes each collected value by kind. 0 emits ConfigChanged and 1 emits PrivacyChanged. Any other
 * kind emits MemberUiState only for true. A value of the wrong type throws ClassCastException.
 */
package app.ads

import app.config2.AdConfig
import kotlinx.coroutines.flow.FlowCollector

internal class StateEmitter(
    private val host: AdController,
    private val kind: Int,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (kind) {
            0 -> host.emit(ConfigChanged(value as AdConfig))
            1 -> host.emit(PrivacyChanged(value as PrivacyRuntimeState))
            else -> if (value as Boolean) host.emit(MemberUiState)
        }
    }
}
