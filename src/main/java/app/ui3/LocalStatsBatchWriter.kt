/*
 * Writes one batch of statistic updates for a source when the settings flag allows it, logging
 * write failures.
 */
package app.ui3

import android.util.Log
import app.statistics.StatisticUpdate
import kotlinx.coroutines.CancellationException

class LocalStatsBatchWriter(private val updater: StatisticsUpdater,private val updates: ArrayList<StatisticUpdate>,private val sourceId: String){
    suspend operator fun invoke() {
        if (updater.isEnabled() != true) return
        try {
            updater.incrementBatch(updates, sourceId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("LocalStatistics", "本地统计批量写入失败", e)
        }
    }
}
