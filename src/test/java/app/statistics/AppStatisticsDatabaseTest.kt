/*
 * Robolectric tests check that statistics land in the statistics SQLite database under the right
 * source id, and that each session identity keeps one source id. Both tests get the expected id
 * from sourceOf, which builds a fresh StatisticsSourceProvider over a new PhraseGroupStore each
 * call. The first test drives a real MainActivity: it accepts the privacy agreement, applies one
 * update and waits for the updater's coroutines before opening the database read-only. The second
 * test saves guest and then user sessions into one ClientSessionStorage and compares ids across
 * separate providers.
 */
package app.statistics

import android.database.sqlite.SQLiteDatabase
import app.config2.PhraseGroupStore
import app.environment.Environment
import app.remote.AccountType
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSession
import app.remote.ClientSessionStorage
import app.ui3.AppEnvConfig
import app.ui3.StatisticsSourceProvider
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStatisticsDatabaseTest {
    /**
     * Each call builds a new provider and store over the same context, so equal ids from two calls
     * come from stored state, not from one provider's memory.
     */
    private fun sourceOf(auth: AuthRepository) = StatisticsSourceProvider(auth,
        PhraseUsageRepository(PhraseGroupStore(RuntimeEnvironment.getApplication(), AppEnvConfig.environment, 1)))

    @Test
    fun theMainActivitysStatisticUpdatesAreCountedInValmetiaStatisticsDbForTheSessionsSource() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        val updater = Robolectric.buildActivity(MainActivity::class.java).setup().get().statsDispatcher
        val call = StatisticUpdate(StatisticMetric.H5_BRIDGE_CALL, 3L, mapOf("method" to "post", "result" to "ok"))
        updater.applyUpdates(listOf(call))
        // Joins every child job of the updater's scope, so the writes that applyUpdates launched
        // there finish before the database is read.
        runBlocking { updater.scope.coroutineContext[Job]!!.children.forEach { it.join() } }
        val path = application.getDatabasePath("valmetia_statistics.db").path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT metric_key, value, source_id FROM statistics_bucket", null).use { row ->
                row.moveToFirst()
                // The metric is stored as its key string with the update's value, here
                // h5_bridge_call and 3.
                assertEquals("h5_bridge_call" to 3L, row.getString(0) to row.getLong(1))
                // The source the statistics-source file keeps for this session, not its (empty) user UID.
                assertEquals(sourceOf(application.accountRepository).currentSourceId(), row.getString(2))
            }
        }
        application.revokePrivacyRuntime()
    }

    @Test
    fun eachSessionIdentityKeepsItsOwnSourceAndTheUserUidIsStoredOnlyAsItsHash() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val storage = ClientSessionStorage(context, Environment.PRODUCTION)
        storage.saveSession(ClientSession(AccountType.GUEST, token = "guest-token", tokenExpireAt = 4_000_000_000L))
        val guest = sourceOf(AuthRepository(storage)).currentSourceId()
        assertEquals(guest, sourceOf(AuthRepository(storage)).currentSourceId())
        // Overwriting the guest session with a user session changes the identity the provider
        // sees, so the id must differ from the guest one and then stay the same on a second read.
        storage.saveSession(ClientSession(AccountType.USER, userUid = "u-42", token = "t", refreshToken = "r",
            tokenExpireAt = 4_000_000_000L, refreshTokenExpireAt = 4_000_000_000L))
        val user = sourceOf(AuthRepository(storage)).currentSourceId()
        assertNotEquals(guest, user)
        assertEquals(user, sourceOf(AuthRepository(storage)).currentSourceId())
        // Joins all preference values of the store into one string; the assertion passes only if
        // no value contains the raw UID u-42.
        val stored = PhraseGroupStore(context, AppEnvConfig.environment, 1).preferences.all.values.joinToString()
        assertFalse(stored, "u-42" in stored)
    }
}
