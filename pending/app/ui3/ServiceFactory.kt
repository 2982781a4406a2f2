/*
 * Provider that builds one service chosen by a fixed index, fetching each dependency through the
 * registry's other providers with get() at construction time. Because of that, building one
 * service can trigger building its dependencies, so the order follows the dependency graph, not
 * the index numbers. Most services take the Android context from the registry's config and the
 * shared AppEnvConfig.environment. Whether repeated get() calls share instances depends on how the
 * registry wraps these providers.
 */
package app.ui3

import androidx.room.Room
import androidx.room.RoomDatabase
import app.ads.AdController
import app.config2.AppConfigRepository
import app.config2.NetworkMonitor
import app.config2.PhraseGroupStore
import app.config2.StateHolder
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.remote.ClientSessionStorage
import app.remote.MemberPurchaseManager
import app.remote.OcrUploader
import app.remote.PhraseRepository
import app.remote.PhraseSyncManager
import app.remote.RemoteFlowHolder
import app.remote.ReplyService
import reward.MembershipManager
import app.settings.backup.HandwritingSettingsStore
import app.settings.backup.SettingsRepository
import app.skin.SkinInstaller
import app.skin.SkinPackageStore
import app.statistics.LocalStatisticsRepository
import app.statistics.PhraseUsageRepository
import app.statistics.SystemBusinessDateProvider
import com.valmetia.newime.core.data.statistics.LocalStatisticsDatabase
import image.cache.ImageCache
import image.cache.ImageFileStore
import image.cache.ImageMemoryCache
import kotlinx.coroutines.Dispatchers
import speech.CallbackAdapter
import speech.SpeechController

class ServiceFactory(
    private val container: ComponentRegistry,
    private val index: Int,
) : Provider<Any?> {
    /**
     * Each index maps to one type, and an unknown index throws AssertionError carrying that index,
     * so registry slots and these numbers must stay in step.
     */
    override fun get(): Any? = when (index) {
        // Session storage is resolved through the registry rather than built here, so the registry
        // decides which instance auth receives.
        0 -> AuthRepository(container.sessionStorage.get())
        1 -> ClientSessionStorage(container.config.context, AppEnvConfig.environment)
        2 -> AppConfigRepository(container.config.context, AppEnvConfig.environment)
        3 -> StateHolder()
        4 -> AgreementRepository(
            remote = container.authRepository.get(),
            refreshToken = container.memberRemoteRepository.get()::refresh,
        )
        // Six dependencies are resolved here, and any of them may in turn build its own
        // dependencies.
        5 -> MemberPurchaseManager(
            authRepository = container.authRepository.get(),
            configRepository = container.appConfigRepository.get(),
            imageFileStore = container.imageFileStore.get(),
            imageCache = container.imageCache.get(),
            environment = AppEnvConfig.environment,
            stateHolder = container.stateHolder.get(),
        )
        6 -> ImageFileStore(container.config.context)
        7 -> ImageMemoryCache()
        8 -> SettingsRepository(container.config.context)
        9 -> SpeechController(
            context = container.config.context,
            callback = CallbackAdapter(container.settingsRepository.get(), 11),
        )
        10 -> SkinPackageStore(container.config.context)
        11 -> ImageCache(container.imageFileStore.get(), container.imageCache.get())
        12 -> RemoteFlowHolder(
            environment = AppEnvConfig.environment,
            stateHolder = container.stateHolder.get(),
            imageCache = container.imageCache.get(),
            imageFileStore = container.imageFileStore.get(),
            authRepository = container.authRepository.get(),
        )
        13 -> PhraseSyncManager(
            configRepository = container.appConfigRepository.get(),
            authRepository = container.authRepository.get(),
            environment = AppEnvConfig.environment,
            stateHolder = container.stateHolder.get(),
            imageCache = container.imageCache.get(),
        )
        14 -> ReplyService(
            environment = AppEnvConfig.environment,
            stateHolder = container.stateHolder.get(),
            imageCache = container.imageCache.get(),
            imageFileStore = container.imageFileStore.get(),
            authRepository = container.authRepository.get(),
        )
        15 -> NetworkMonitor(container.config.context)
        16 -> MembershipManager(
            authRepository = container.authRepository.get(),
            stateHolder = container.stateHolder.get(),
        )
        17 -> AdController(
            context = container.config.context,
            configRepository = container.appConfigRepository.get(),
            settingsRepository = container.settingsRepository.get(),
            authRepository = container.authRepository.get(),
            membershipManager = container.membershipManager.get(),
            crashHandler = container.crashHandler.get(),
        )
        // Dispatchers.Main.immediate runs work on the main thread and skips re-dispatching when
        // the caller is already on it.
        18 -> CrashHandler(Dispatchers.Main.immediate)
        // The updater and the repository built at 20 both obtain the source provider and the
        // business date clock through the registry.
        19 -> StatisticsUpdater(
            batchWriter = container.localStatisticsRepository.get(),
            sourceIdProvider = container.statisticsSourceProvider.get(),
            businessDateProvider = container.businessDateClock.get(),
            settingsRepository = container.settingsRepository.get(),
        )
        // Only the DAO is taken from the Room database, which the registry has to supply before
        // this repository can be created.
        20 -> LocalStatisticsRepository(
            dao = container.statisticsDatabase.get().dao,
            sourceIdProvider = container.statisticsSourceProvider.get(),
            businessDateProvider = container.businessDateClock.get(),
        )
        // The database file path comes from the environment, and the two migrations the database
        // class provides are registered. Since no destructive fallback is set, Room fails when it
        // opens a file at a version that no migration covers.
        21 -> Room.databaseBuilder(
            container.config.context.applicationContext,
            LocalStatisticsDatabase::class.java,
            AppEnvConfig.environment.resolvePath("valmetia_statistics.db"),
        )
            .addMigrations(LocalStatisticsDatabase.MIGRATION_1_2, LocalStatisticsDatabase.MIGRATION_2_3)
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .build()
        // Depends on the phrase usage repository built at 23 as well as on auth.
        22 -> StatisticsSourceProvider(
            authRepository = container.authRepository.get(),
            phraseRepository = container.phraseUsageRepository.get(),
        )
        23 -> PhraseUsageRepository(
            PhraseGroupStore(container.config.context, AppEnvConfig.environment, 1),
        )
        24 -> SystemBusinessDateProvider()
        25 -> OcrUploader()
        26 -> PhraseRepository(container.authRepository.get())
        27 -> SkinInstaller(container.config.context, container.skinPackageStore.get())
        28 -> HandwritingSettingsStore(container.config.context)
        else -> throw AssertionError(index)
    }
}
