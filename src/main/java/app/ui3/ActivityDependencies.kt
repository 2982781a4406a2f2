@file:JvmName("ActivityDependencies")
package app.ui3

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.ads.AdController
import app.config2.AppConfigRepository
import app.config2.PhraseGroupStore
import app.coroutines.CoroutineDispatchers
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.statistics.LocalStatisticsRepository
import app.statistics.PhraseUsageRepository
import app.statistics.SystemBusinessDateProvider
import app.settings.backup.SettingsRepository
import com.valmetia.newime.core.data.statistics.LocalStatisticsDatabase
import reward.MembershipManager

/** The agreement repository of the activities: a changed agreement refreshes the membership. */
fun agreementRepository(auth: AuthRepository, membership: MembershipManager): AgreementRepository =
    AgreementRepository(auth) { membership.refreshMembership() }

/** Local statistics, counted for the signed-in user in the app's statistics database. */
fun statisticsUpdater(context: Context, auth: AuthRepository, settings: SettingsRepository): StatisticsUpdater {
    // The application context keeps the database from holding a shorter-lived context.
    val database = Room.databaseBuilder(context.applicationContext, LocalStatisticsDatabase::class.java,
        AppEnvConfig.environment.resolvePath("valmetia_statistics.db"))
        .addMigrations(LocalStatisticsDatabase.MIGRATION_1_2, LocalStatisticsDatabase.MIGRATION_2_3)
        .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
        .build()
    val source = StatisticsSourceProvider(auth, PhraseUsageRepository(PhraseGroupStore(context, AppEnvConfig.environment, 1)))
    val dates = SystemBusinessDateProvider()
    return StatisticsUpdater(LocalStatisticsRepository(database.getDao(), source, dates), source, dates, settings)
}

/** The activities' ad controller, on the default dispatchers. */
fun adController(
    context: Context,
    config: AppConfigRepository,
    settings: SettingsRepository,
    auth: AuthRepository,
    membership: MembershipManager,
): AdController = AdController(context, config, settings, auth, membership, CoroutineDispatchers())
