package app.ui3

import app.statistics.BusinessDateClock
import app.statistics.SourceProvider
import app.statistics.StatisticUpdate
import app.statistics.StatisticsRepository
import app.statistics.UpdateKind
import app.settings.backup.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class StatisticsUpdater(repository: StatisticsRepository,sourceProvider: SourceProvider,businessDateClock: BusinessDateClock,userSettingsRepository: SettingsRepository) {
    val incrementBatch = repository::incrementBatchForSource
    val currentSourceId = sourceProvider::currentSourceId
    val today = businessDateClock::today
    val isEnabled = SettingsFlagProvider(userSettingsRepository, 4)
    /**
     * SupervisorJob keeps one failed write from cancelling the scope for later writes.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    fun applyUpdates(updates: List<StatisticUpdate>) {
        if(updates.isEmpty()) return
        if (!isEnabled()) return
        // The source is read at call time, not when the write runs.
        val src = currentSourceId()
        // today() is read once per batch, so every TODAY update shares one date even across
        // midnight.
        val countingDate = updates.let { if(it.isEmpty()) null else if(updates.any{ it.kind == UpdateKind.TODAY}) today() else null }
        val updates = updates.map{ if(it.kind == UpdateKind.TODAY) it.copy(date = countingDate) else it }
        scope.launch { LocalStatsBatchWriter(this@StatisticsUpdater, ArrayList(updates), src).invoke() }
    }
}
