/*
 * Builds a Room-backed LocalStatisticsRepository and a StatisticsUpdater that share one date
 * provider and one source lambda, feeds the updater the same update before and after the privacy
 * agreement, and reads raw rows from statistics_bucket. settle joins the updater scope's child
 * jobs so that asynchronous writes finish before each read.
 */
package app.ui3

import android.app.Application
import androidx.room.Room
import app.settings.backup.SettingsRepository
import app.statistics.LocalStatisticsRepository
import app.statistics.StatisticMetric
import app.statistics.StatisticUpdate
import app.statistics.SystemBusinessDateProvider
import com.valmetia.newime.core.data.statistics.LocalStatisticsDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatisticsUpdaterTest {
    @Test
    fun updatesCountOnTodaysBusinessDateOnlyAfterThePrivacyAgreement() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // A file-backed database that is closed at the end of the test.
        val database = Room.databaseBuilder(context, LocalStatisticsDatabase::class.java, "valmetia_statistics.db").build()
        val dates = SystemBusinessDateProvider()
        val sources = { "source-1" }
        val settings = SettingsRepository(context)
        val updater = StatisticsUpdater(LocalStatisticsRepository(database.getDao(), sources, dates), sources, dates, settings)
        val call = StatisticUpdate(StatisticMetric.H5_BRIDGE_CALL, 2L, mapOf("method" to "post", "result" to "ok"))
        // Each row is rendered as date|metric|dimensions|value, with the four columns read as
        // strings.
        fun rows(): List<String> = database.openHelper.readableDatabase
            .query("SELECT business_date, metric_key, canonical_dimensions, value FROM statistics_bucket").use { c ->
                generateSequence { if (c.moveToNext()) (0..3).joinToString("|") { c.getString(it) } else null }.toList()
            }
        // Joins only the jobs that are children of the scope at the moment of the call.
        suspend fun settle() = updater.scope.coroutineContext[Job]!!.children.forEach { it.join() }

        updater.applyUpdates(listOf(call))
        settle()
        // Before the agreement the update is dropped and no row exists.
        assertEquals(emptyList<String>(), rows())

        settings.setPrivacyAgreementAccepted(true)
        updater.applyUpdates(listOf(call, call))
        settle()
        // The two calls of value 2 land in one bucket with value 4; the earlier call made before
        // the agreement is not counted.
        assertEquals(listOf("${dates.currentDate()}|h5_bridge_call|method=post&result=ok|4"), rows())
        database.close()
    }
}
