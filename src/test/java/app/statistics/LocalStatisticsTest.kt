/*
 * Checks that the statistics DAO, on a Room database built with migrations 1 to 2 and 2 to 3 and
 * write-ahead logging, merges increments for one bucket key into a single row and rejects
 * conflicting or non-positive input. Writes go through the DAO. The check reads the raw table
 * through the open helper, so it does not rely on the DAO's own queries.
 */
package app.statistics

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import com.valmetia.newime.core.data.statistics.LocalStatisticsDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStatisticsTest {
    /**
     * Every bucket built here shares source, day, event and hash, so only value and dimensions
     * vary. The value is also used as the update time.
     */
    private fun bucket(value: Long, dimensions: String = "{}") =
        StatisticsBucketEntity("source-1", "2026-12-15", "key_press", "hash-1", dimensions, value = value, updatedAtEpochMillis = value)

    @Test
    fun incrementsAddUpInOneLocalBucket() = runBlocking {
        // Opened as the app's service factory opens it.
        val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), LocalStatisticsDatabase::class.java, "valmetia_statistics.db")
            .addMigrations(LocalStatisticsDatabase.MIGRATION_1_2, LocalStatisticsDatabase.MIGRATION_2_3)
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .build()
        val repository = database.getDao()
        repository.upsertAll(arrayListOf(bucket(2), bucket(3)))
        // Upserts of 2 and 3 on one key must leave exactly one row with value 2 + 3 = 5, revision
        // 2 after the two writes, and origin LOCAL.
        database.openHelper.readableDatabase.query("SELECT value, revision, origin FROM statistics_bucket").use { row ->
            row.moveToFirst()
            assertEquals(Triple(5L, 2L, "LOCAL"), Triple(row.getLong(0), row.getLong(1), row.getString(2)))
            assertEquals(1, row.count)
        }
        // The same key with other canonical dimensions is refused, and so is a non-positive delta.
        assertThrows(IllegalStateException::class.java) { runBlocking { repository.upsertBucket(bucket(1, "{\"a\":\"b\"}")) } }
        // A zero delta is refused with an argument error. A dimensions clash on an existing key is
        // refused with a state error instead.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.upsertBucket(bucket(0)) } }
        database.close()
    }
}
