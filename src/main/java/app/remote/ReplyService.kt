/*
 * Loads reply personas from the server, keeps them in memory and in a disk-backed persona cache,
 * and requests generated replies. fetchPersonas runs a retried network call, rechecks the session,
 * then filters and orders the groups. personaCache uses it as its fetch, and its mapper stores the
 * catalog that getCachedPersonas guards by key and age; the init callback clears that catalog.
 * sendReply may refetch personas to check a selection before it sends its request. Both network
 * paths pin the session at the start and cancel if the user id or login type changes or
 * shouldContinue turns false.
 */
package app.remote

import ads.support.AdUtils
import app.environment.Environment
import app.config2.StateHolder
import app.network.ValmetiaNetwork
import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import image.cache.ImageCache
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.builtins.ListSerializer

class ReplyService(
    environment: Environment,
    businessApi: StateHolder,
    internal val runtime: ImageCache.Runtime?,
    store: ImageCache,
    internal val authRepository: AuthRepository,
) {
    /** The API address (as the phrase and member caches key theirs), so another server never sees these personas. */
    private val clock: () -> Any? = { AdUtils.buildApiUrl(environment, businessApi) }
    private val timeSource: () -> Long = { System.currentTimeMillis() }
    internal val dispatcher = Dispatchers.IO

    /**
     * It is written by the cache's mapper and the init callback and read by getCachedPersonas, so
     * it is volatile to stay visible across threads.
     */
    @Volatile
    private var cachedPersonas: PersonaCatalog? = null

    /**
     * fetch passes an always-true check, so only a changed user id or login type cancels a fetch
     * started by the cache.
     */
    internal val personaCache = ConsentFormObserver(
        keyProvider = ::catalogKey,
        refreshAfterMs = REPLY_PERSONA_SAVE_INTERVAL_MS,
        ttlMillis = REPLY_PERSONA_TTL_MS,
        serializer = ListSerializer(ReplyPersona.serializer()),
        fetch = { fetchPersonas { true } },
        // A copy read from the disk or the server is the catalog getCachedPersonas gives.
        mapper = { personas -> cachedPersonas = PersonaCatalog(catalogKey(), timeSource(), personas); personas },
        loadFailureMessage = PERSONA_LOAD_FAIL_MESSAGE,
        diskCache = store.diskCache,
        runtime = store.runtime,
        clock = timeSource,
        context = dispatcher,
    )

    /**
     * The callback clears the in-memory catalog, so getCachedPersonas returns null until the
     * mapper stores a fresh one.
     */
    init {
        AdUtils.launchUndispatched(
            AdUtils.createFlow(
                environment = environment,
                businessApi = businessApi,
                runtime = store.runtime,
                authRepository = authRepository,
            )
        ) {
            cachedPersonas = null
        }
    }

    /**
     * For example, a catalog saved at 1,000 ms is returned up to 86,400,999 ms and rejected from
     * 86,401,000 ms onward.
     */
    fun getCachedPersonas(): List<ReplyPersona>? {
        // Returns the catalog only if its key still matches catalogKey(), its age is in [0, TTL)
        // so a clock set backwards also rejects it, and the session state is not explicitly
        // inactive (a null state passes; the built runtime keeps none).
        return cachedPersonas
            ?.takeIf { catalog ->
                catalog.key == catalogKey() &&
                    (timeSource.invoke() - catalog.savedAtMillis) in 0 until REPLY_PERSONA_TTL_MS
            }
            ?.personas
    }

    /**
     * Yields "<API url>:<loginType>:<userUid>:ai-reply-personas:v1". Changing the version constant
     * changes every key, so catalogs stored under an old key stop matching.
     */
    fun catalogKey(): String {
        val session = authRepository.sessionManager.getSession()
        return "${clock.invoke()}:${session.loginType}:${session.userUid}:" +
            "$REPLY_PERSONA_CACHE_NAME:$REPLY_PERSONA_CACHE_VERSION"
    }

    /**
     * Returns the current session, which may differ from expected in fields other than user id and
     * login type. The exception is the JVM CancellationException that kotlinx coroutines alias, so
     * coroutine callers treat it as cancellation, not failure.
     */
    fun requireSameSession(
        expected: ClientSession,
        shouldContinue: () -> Boolean,
    ): ClientSession {
        val current = authRepository.sessionManager.getSession()
        if (!shouldContinue() || current.userUid != expected.userUid || current.loginType != expected.loginType) {
            throw CancellationException("AI reply session changed")
        }
        return current
    }

    suspend fun fetchPersonas(
        shouldContinue: () -> Boolean,
    ): List<ReplyPersona> {
        shouldContinue.ensureSessionActive()
        val expectedSession = authRepository.sessionManager.getSession()
        // An anonymous snapshot takes the freshly ensured session, while a signed-in snapshot is
        // kept, so later checks compare against the user who started the call.
        val requestSession = (authRepository.ensureSessionSafely().unwrapResult() as ClientSession)
            .let { session ->
                if (expectedSession.loginType == AccountType.NONE) session else expectedSession
            }
        val groups = ValmetiaNetwork.executeWithRetry {
            CacheRefreshLambda(this, requestSession, shouldContinue)()
        }.requireData<List<ReplyPersonaGroup>>()
        // Results that arrive after the session has changed are rejected here.
        requireSameSession(requestSession, shouldContinue)
        // A group must be live and enabled and must match either the fixed code or the trimmed
        // name. Because sortedBy is stable and distinctBy keeps first occurrences, a repeated
        // tagCode keeps the copy from the group with the lowest sortOrder.
        return groups
            .asSequence()
            .filter { item ->
                val group = item.group
                !group.deleted &&
                    group.enabled &&
                    (group.groupCode == REPLY_PERSONA_GROUP_CODE || group.groupName.trim() == REPLY_PERSONA_GROUP_NAME)
            }
            .sortedBy { it.group.sortOrder }
            .flatMap { item ->
                item.tags.sortedBy { it.sortOrder }.asSequence()
            }
            .filter { persona ->
                !persona.deleted &&
                    persona.enabled &&
                    persona.id > 0L &&
                    persona.tagCode.isNotBlank() &&
                    persona.tagName.isNotBlank()
            }
            .distinctBy { it.tagCode }
            .toList()
    }

    suspend fun syncPersonas() {
        // Anonymous sessions skip the load; otherwise this suspends until the cache's load job
        // completes.
        if (authRepository.sessionManager.getSession().loginType != AccountType.NONE) {
            personaCache.load(true).join()
        }
    }

    suspend fun sendReply(
        prompt: String,
        selectedPersonaTagCode: String?,
        onPersonasReady: (List<ReplyPersona>) -> Unit,
        shouldContinue: () -> Boolean,
    ): List<String> {
        // A blank prompt fails with IllegalArgumentException before any network work is done.
        require(prompt.isNotBlank()) { "请输入要回复的内容" }
        shouldContinue.ensureSessionActive()
        val expectedSession = authRepository.sessionManager.getSession()
        // Personas are refetched only when one is selected. onPersonasReady gets the fresh list
        // before the lookup, so it receives it even when the selection turns out to be outdated.
        val personas = selectedPersonaTagCode?.let {
            fetchPersonas(shouldContinue).also(onPersonasReady)
        } ?: emptyList()
        shouldContinue.ensureSessionActive()
        require(prompt.isNotBlank()) { "请输入要回复的内容" }
        val selectedPersona = selectedPersonaTagCode?.let { tagCode ->
            personas.firstOrNull { it.tagCode == tagCode }
                ?: throw PersonaOutdatedException(PERSONA_OUTDATED_MESSAGE)
        }
        // For example, the prompt "  hi " with a persona gives "hi" plus a second line naming its
        // tagName; without a persona the trimmed prompt is sent as is.
        val finalPrompt = selectedPersona?.let { persona ->
            "${prompt.trim()}\n请以${persona.tagName}的语气进行回复"
        } ?: prompt.trim()

        // tagIds holds the selected persona's id as a string, or is empty when none is selected.
        val request = ReplySearchRequest(
            inputText = finalPrompt,
            tagIds = listOfNotNull(selectedPersona?.id?.toString()),
        )
        val requestSession = (authRepository.ensureSessionSafely().unwrapResult() as ClientSession)
            .let { session ->
                if (expectedSession.loginType == AccountType.NONE) session else expectedSession
            }
        val response = ValmetiaNetwork.executeWithRetry {
            UploadLambda(this, requestSession, shouldContinue, request)()
        }.requireData<ReplySearchResponse>()
        requireSameSession(requestSession, shouldContinue)

        // Candidates keep the server's order, and ones left empty after trimming are dropped.
        return response.candidates
            .asSequence()
            .map { it.trim() }
            .filter(String::isNotEmpty)
            .toList()
    }

    companion object {
        private const val REPLY_PERSONA_CACHE_NAME = "ai-reply-personas"
        private const val REPLY_PERSONA_CACHE_VERSION = "v1"
        private const val REPLY_PERSONA_GROUP_CODE = "TAGG202607161623137195959"
        private const val REPLY_PERSONA_GROUP_NAME = "谈话风格"
        /**
         * 24 h is 86,400,000 ms; the save interval below is 5 min, or 300,000 ms.
         */
        private const val REPLY_PERSONA_TTL_MS = 24L * 60L * 60L * 1000L
        private const val REPLY_PERSONA_SAVE_INTERVAL_MS = 5L * 60L * 1000L
        private const val PERSONA_LOAD_FAIL_MESSAGE = "人设加载失败，请重试"
        private const val PERSONA_OUTDATED_MESSAGE = "所选人设已更新，请重新选择"
    }
}

/** Thrown when the chosen persona is no longer among the server's personas. */
class PersonaOutdatedException(message: String) : IllegalStateException(message)

/** A check that the caller's request is still current; a stale one ends as cancellation. */
internal fun (() -> Boolean).ensureSessionActive() {
    if (!invoke()) throw CancellationException("AI reply session changed")
}
