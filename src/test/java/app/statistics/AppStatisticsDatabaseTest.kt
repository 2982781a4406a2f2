package app.statistics

import android.database.sqlite.SQLiteDatabase
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStatisticsDatabaseTest {
    @Test
    fun theMainActivitysStatisticUpdatesAreCountedInValmetiaStatisticsDb() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        val updater = Robolectric.buildActivity(MainActivity::class.java).setup().get().statsDispatcher
        val call = StatisticUpdate(StatisticMetric.H5_BRIDGE_CALL, 3L, mapOf("method" to "post", "result" to "ok"))
        updater.applyUpdates(listOf(call))
        runBlocking { updater.scope.coroutineContext[Job]!!.children.forEach { it.join() } }
        val path = application.getDatabasePath("valmetia_statistics.db").path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT metric_key, value FROM statistics_bucket", null).use { row ->
                row.moveToFirst()
                assertEquals("h5_bridge_call" to 3L, row.getString(0) to row.getLong(1))
            }
        }
        application.revokePrivacyRuntime()
    }
}
