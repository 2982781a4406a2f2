package app.statistics

import app.config2.PhraseGroupStore
import app.remote.AccountType

/** The statistics source state, kept in the store's statistics-source file (PhraseGroupStore mode 1). */
class PhraseUsageRepository(private val store: PhraseGroupStore) {
    /** Null until a source was saved; a state without a session type has no identity. */
    internal fun loadSourceState(): StatisticsSourceState? {
        val prefs = store.preferences
        val sourceId = prefs.getString("source_id", null) ?: return null
        val identity = prefs.getString("session_type", null)?.let { type ->
            runCatching { StatisticsSessionIdentity(AccountType.valueOf(type), prefs.getString("user_uid_hash", null)) }.getOrNull()
        }
        return StatisticsSourceState(sourceId, identity)
    }

    internal fun saveSourceState(state: StatisticsSourceState) {
        store.preferences.edit()
            .putString("source_id", state.sourceId)
            .putString("session_type", state.sessionIdentity?.sessionType?.name)
            .putString("user_uid_hash", state.sessionIdentity?.userUidHash)
            .apply()
    }
}
