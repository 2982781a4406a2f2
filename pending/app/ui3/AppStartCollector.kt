package app.ui3

import app.home.state.SkinStatusTransform
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlin.jvm.internal.Ref

class AppStartCollector(
    private val app: ValmetiaNewApplication,
    private val latestImeSettings: Ref.ObjectRef<Any?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val userSettingsRepository = app.userSettingsRepository
        val speechRuntimeSnapshotFlow = app.voiceRuntime.speechRuntimeSnapshotFlow
        // combine emits only after all three flows have emitted, then again whenever any one of
        // them changes.
        val combined = combine(
            userSettingsRepository.stateHolder,
            speechRuntimeSnapshotFlow,
            app.voiceRefreshFlow,
            SkinStatusTransform(4, 3, null),
        )
        // Suspends until the flow completes or the coroutine is cancelled.
        combined.collect(AppStartStateCollector(latestImeSettings, app, 0))
    }
}
