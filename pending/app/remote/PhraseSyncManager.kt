package app.remote

import ads.support.AdUtils
import app.config2.AppConfigRepository
import app.config2.BusinessApi
import app.config2.PhraseGroupConfig
import app.environment.Environment
import image.cache.CacheRuntime
import image.cache.PreloadPhase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.builtins.ListSerializer

internal class PhraseSyncManager(
    mirror: AppConfigRepository,
    auth: AuthRepository,
    environment: Environment,
    businessApi: BusinessApi,
    runtime: CacheRuntime,
) {
    private val mirror: AppConfigRepository = mirror
    private val authState = KeyPlaceholderKt(auth)
    /**
     * The list is copied, so callers never hold the same list instance.
     */
    private val normalizeGroups: (List<PhraseGroupConfig>) -> List<PhraseGroupConfig> = { groups -> groups.toList() }
    private val remoteEnabled: () -> Boolean = { AdUtils.isRemoteEnabled(environment, businessApi, auth) }
    private val isLoggedIn: () -> Boolean = { auth.isLoggedIn() }
    private val refreshAction: suspend (PreloadPhase) -> Unit = { phase -> auth.syncForPhase(phase, runtime) }
    /**
     * This always returns null, so the cache's skip-network condition never yields a config.
     */
    private val emptyProvider: () -> PhraseGroupConfig? = { null }

    // Phrase groups are cached for 5 minutes of reads and kept valid for 7 days.
    private val cache = ConsentFormObserver(
        isEnabled = remoteEnabled,
        cacheReadExpires = 300000L,
        cacheValidFor = 604800000L,
        serializer = ListSerializer(PhraseGroupConfig.serializer()),
        networkFetcher = { this.mirror.fetchPhraseGroups() },
        invokeCallback = { groups: List<PhraseGroupConfig> -> groups.isNotEmpty() },
        userMessageForFailure = "\u5e38\u7528\u8bed\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
        runtime = runtime,
        skipNetworkCondition = emptyProvider,
        consentUpdater = { this.mirror.getPhraseFallbackIfNeeded() },
        callback = { config: PhraseGroupConfig? -> this.mirror.syncPhraseFallbackIfNeeded(config) },
        onComplete = { groups: List<PhraseGroupConfig> -> this.mirror.savePhraseGroups(groups) },
        dispatcher = Dispatchers.IO,
    )

    internal val stateFlow = cache.state
    internal val eventFlow = cache.events

    init {
        val stateChanges = AdUtils.createFlow(environment, businessApi, runtime, auth)
        // prepare is re-run every time these combined state changes emit.
        AdUtils.launchUndispatched(stateChanges) { cache.prepare() }
    }

    /**
     * The order matters: configs first, then cache prepare, then the auth sync for the phase, and
     * only then the load. Cancellation is rethrown so it isn't reported as a load failure.
     */
    internal suspend fun refresh(
        phase: PreloadPhase,
        forceRefresh: Boolean,
    ) {
        val sideA = this
        try {
            sideA.mirror.refreshConfigs()
            sideA.cache.prepare()
            sideA.refreshAction.invoke(phase)
            sideA.cache.load(phase, forceRefresh)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            sideA.cache.handleFailure(exception)
        }
    }

    internal suspend fun refreshIfNeeded() {
        val sideA = this
        try {
            sideA.mirror.refreshConfigs()
            sideA.cache.prepare()
            // A logged-out user still gets refreshed configs and a prepared cache but no network
            // fetch.
            if (!sideA.isLoggedIn.invoke()) return

            sideA.cache.refreshFromNetwork()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            sideA.cache.handleFailure(exception)
        }

    }
}
