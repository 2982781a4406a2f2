/*
 * Collects user settings, speech engine state and the voice refresh signal together as Triples.
 * Each Triple is passed to a VoiceSettingsCollector that shares the latestImeSettings reference.
 */
package app.ui3

import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlin.jvm.internal.Ref

class AppStartCollector(
    private val app: ValmetiaNewApplication,
    private val latestImeSettings: Ref.LongRef,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val userSettingsRepository = app.userSettingsRepository
        val speechRuntimeSnapshotFlow = app.speechEngine.state
        val combined = combine(
            userSettingsRepository.settings,
            speechRuntimeSnapshotFlow,
            app.voiceRefreshFlow,
            ::Triple,
        )
        // combine emits only after all three flows have emitted, then once again each time any of
        // them changes. collect suspends until the scope is cancelled.
        combined.collect(VoiceSettingsCollector(latestImeSettings, app, 0))
    }
}
