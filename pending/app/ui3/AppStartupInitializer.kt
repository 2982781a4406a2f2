/*
 * Runs the app's startup in a fixed order: it initializes the main runtime lifecycle, refreshes
 * configs, runs a traced local prewarm, refreshes storage, loads agreement documents inside an
 * optional trace section, starts the skin repository and publishes runtime preferences. It then
 * launches collector coroutines on the application scope, seeds two of them with sequence values
 * taken from the current voice repository state, starts the background store's job if it has none,
 * and returns the last job it launched.
 */
package app.ui3

import android.os.Trace
import app.config2.AgreementRepository
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppStartupInitializer(
    private val application: ValmetiaNewApplication,
) {

    suspend fun run(): Job {
    val runtime = application.mainRuntime
    runtime.lifecycle.initialize()
    val contentRepository = application.appContentRepository
    contentRepository.refreshConfigs()
    TraceHelper.runTraced(
        "APP.LocalPrewarm",
        DictionaryWarmupCoroutine(application),
    )
    val storage = application.storageLazy.value
    storage.refreshIfNeeded()
    // 仅在成功开始追踪分段时才结束分段
    val traceStarted = runCatching { Trace.beginSection("APP.AgreementDocuments") }.isSuccess
    try {
        AgreementRepository.loadDocuments(application)
    } finally {
        if (traceStarted) {
            runCatching { Trace.endSection() }
        }
    }
    application.installedSkinRepository.start()
    val backgroundStore = application.backgroundLazy.value
    val runtimePreferences = application.keyboardRuntimeLazy.value
    runtimePreferences.publish()
    val appScope = application.appScope
    appScope.launch(block = AppFlowCollectJob(application))
    appScope.launch(block = AppFlowCollector(application))
    // Held in a mutable Ref so the launched collector shares one value, seeded with the
    // authorization refresh sequence current at startup.
    val authorizationSequence = Ref.LongRef().apply {
        element = application.voiceRuntime.repository().state.value.cloudAuthorizationRefreshSequence
    }
    appScope.launch(block = SessionCollectCoroutine(application, authorizationSequence))
    // When there is no cloud fallback, the processed sequence starts at 0.
    val processedFallbackSequence = Ref.LongRef().apply {
        element = application.voiceRuntime.repository().state.value.cloudFallback?.sequence ?: 0L
    }
    appScope.launch(block = AppStartCollector(application, processedFallbackSequence))
    // The combine job is launched only when none is stored, so a second run does not start a
    // duplicate.
    if (backgroundStore.job == null) {
        backgroundStore.job = backgroundStore.scope.launch(
            block = CombineSuspendLambda(backgroundStore),
        )
    }
    appScope.launch(block = ApplicationStartupCoroutine2(application))
    // Only this job is returned; the caller holds no handle to the earlier launches.
    return appScope.launch(block = ApplicationStartupTask(application))
    }
    }
