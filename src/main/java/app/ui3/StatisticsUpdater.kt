/*
 * Records local statistic updates for the current source: applyUpdates skips empty batches or a
 * disabled flag, pins TODAY entries to today's business date and launches a LocalStatsBatchWriter
 * on its own IO scope, which checks the flag again.
 */
package app.ui3

import app.statistics.BusinessDateProvider
import app.statistics.LocalStatisticsRepository
import app.statistics.SourceProvider
import app.statistics.StatisticUpdate
import app.statistics.StatisticWindow
import app.settings.backup.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class StatisticsUpdater(batchWriter: LocalStatisticsRepository,sourceIdProvider: SourceProvider,businessDateProvider: BusinessDateProvider,settingsRepository: SettingsRepository) {
    val incrementBatch = batchWriter::incrementBatchForSource
    val currentSourceId = sourceIdProvider::currentSourceId
    val today = businessDateProvider::currentDate
    val isEnabled = SettingsFlagProvider(settingsRepository, 4)
    /**
     * SupervisorJob keeps one failed batch from cancelling the scope for later ones.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    fun applyUpdates(updates: List<StatisticUpdate>) {
        if(updates.isEmpty()) return
        if (isEnabled() != true) return
        val src = currentSourceId()
        // The date is read once, only if a TODAY entry exists, so all converted entries in a call
        // share one date.
        val countingDate = updates.let { if(it.isEmpty()) null else if(updates.any{ it.window == StatisticWindow.TODAY}) today() else null }
        val updates = updates.map{ if(it.window == StatisticWindow.TODAY) it.copy(window = StatisticWindow.SPECIFIC_DATE, businessDate = countingDate) else it }
        scope.launch { LocalStatsBatchWriter(this@StatisticsUpdater, ArrayList(updates), src).invoke() }
    }
}
