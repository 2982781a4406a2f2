package app.remote

import ads.support.AdUtils
import app.config2.AppConfigRepository
import app.config2.StateHolder
import app.config2.PhraseGroupConfig
import app.environment.Environment
import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import app.network.ValmetiaNetwork
import image.cache.ImageCache
import image.cache.PreloadPhase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.builtins.ListSerializer

internal class PhraseSyncManager(
    mirror: AppConfigRepository,
    auth: AuthRepository,
    environment: Environment,
    businessApi: StateHolder,
    runtime: ImageCache.Runtime,
    store: ImageCache,
) {
    private val mirror: AppConfigRepository = mirror
    /** The phrase page of the current session; SubscriptionSyncLambda turns it into groups. */
    internal val authState: suspend () -> PhrasePageResponseDto = {
        auth.ensureSessionSafely().unwrapResult()
        ValmetiaNetwork.executeWithRetry { ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchPhrases() }.requireData()
    }
    /**
     * The list is copied, so callers never hold the same list instance.
     */
    private val normalizeGroups: (List<PhraseGroupConfig>) -> List<PhraseGroupConfig> = { groups -> groups.toList() }
    /** The cache key: the API address and the account, so another account or server never sees these groups. */
    private val remoteEnabled: () -> Any? = { AdUtils.buildApiUrl(environment, businessApi) + ":" + auth.sessionState.value.userUid + ":phrases:v1" }
    private val isLoggedIn: () -> Boolean = { auth.sessionState.value.token.isNotBlank() }
    private val refreshAction: suspend (PreloadPhase) -> Unit = { phase ->
        runtime.load(phase, false, remoteEnabled().toString()) { auth.ensureSessionSafely().unwrapResult() }
    }

    // Phrase groups are cached for 5 minutes of reads and kept valid for 7 days.
    @Suppress("UNCHECKED_CAST")
    private val cache: ConsentFormObserver<List<PhraseGroupConfig>> = ConsentFormObserver(
        keyProvider = remoteEnabled,
        refreshAfterMs = 300000L,
        ttlMillis = 604800000L,
        serializer = ListSerializer(PhraseGroupConfig.serializer()),
        fetch = { SubscriptionSyncLambda(this)() },
        mapper = normalizeGroups,
        loadFailureMessage = "\u5e38\u7528\u8bed\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
        diskCache = store.diskCache,
        runtime = runtime,
        clock = { System.currentTimeMillis() },
        onLoaded = { this.mirror.savePhraseGroups(stateFlow.value as List<PhraseGroupConfig>) },
        context = Dispatchers.IO,
    )

    internal val stateFlow: StateFlow<Any?> = cache.data
    internal val eventFlow = cache.error

    init {
        val stateChanges = AdUtils.createFlow(environment, businessApi, runtime, auth)
        // The cached groups are reloaded every time these combined state changes emit; without a
        // session nothing is fetched.
        AdUtils.launchUndispatched(stateChanges) { if (isLoggedIn()) cache.load() }
    }

    /**
     * The order matters: configs first, then the auth sync for the phase, and
     * only then the load. Cancellation is rethrown so it isn't reported as a load failure.
     */
    internal suspend fun refresh(
        phase: PreloadPhase,
        forceRefresh: Boolean,
    ) {
        val sideA = this
        try {
            sideA.mirror.refresh()
            sideA.refreshAction.invoke(phase)
            sideA.cache.load(forceRefresh).join()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            sideA.cache.reportError(exception)
        }
    }

    internal suspend fun refreshIfNeeded() {
        val sideA = this
        try {
            sideA.mirror.refresh()
            // A logged-out user still gets refreshed configs but no network fetch.
            if (!sideA.isLoggedIn.invoke()) return

            sideA.cache.load(true).join()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            sideA.cache.reportError(exception)
        }

    }
}
