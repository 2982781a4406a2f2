package app.ui3

import app.ime.util2.hashUserIdentity
import app.remote.AuthRepository
import app.statistics.PhraseUsageRepository
import app.statistics.SourceProvider
import app.statistics.StatisticsSourceState
import java.util.UUID

/**
 * The statistics source of the current session: one generated id per session identity (its type
 * and the user UID's hash, never the UID itself), kept until the identity changes.
 */
class StatisticsSourceProvider(
    private val authRepository: AuthRepository,
    private val phraseRepository: PhraseUsageRepository,
) : SourceProvider {
    @Synchronized
    override fun currentSourceId(): String {
        val session = authRepository.sessionState.value
        val identity = hashUserIdentity(session.loginType, session.userUid)
        phraseRepository.loadSourceState()?.takeIf { it.sessionIdentity == identity }?.let { return it.sourceId }
        val state = StatisticsSourceState(UUID.randomUUID().toString(), identity)
        phraseRepository.saveSourceState(state)
        return state.sourceId
    }
}
