/*
 * Every dependency is a DoubleCheck provider around a lambda, so nothing is built in the
 * constructor. An instance is created on its provider's first get(), and its dependencies are
 * pulled from the other providers inside that lambda, which builds them on demand in turn. Several
 * services share the context, AppEnvConfig.environment, the session-backed auth repository and one
 * image cache. A single get() can therefore build a whole chain, such as membership pulling in
 * auth, session storage and the business runtime.
 */
package app.ui3;

import android.content.Context;

import app.config2.BusinessApiRuntime;
import app.remote.AuthRepository;
import app.remote.ClientSessionStorage;
import app.remote.OcrUploader;
import app.remote.PhraseRepository;
import app.remote.PhraseSyncManager;
import app.settings.backup.SettingsRepository;
import app.settings.backup.HandwritingSettingsStore;
import app.skin.SkinPackageStore;
import cache.ImageRenderer;
import cache.MemoryResourceCache;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import app.config2.AppConfigRepository;
import reward.MembershipManager;
import speech.SpeechController;
import app.ads.AdController;
import app.config2.NetworkMonitor;
import app.config2.StateHolder;
import app.remote.AgreementRepository;
import app.remote.MemberPurchaseManager;
import app.remote.RemoteFlowHolder;
import app.remote.ReplyService;
import image.cache.ImageCache;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/**
 * The application component: one provider per app-wide dependency, each creating its instance on
 * the first get() and reusing it after.
 */
public final class RecomposeModifier0 implements ApplicationInjector {
    /**
     * Session storage sits at the root: the auth repository depends on it, and nine providers
     * below take the auth repository.
     */
    public final Provider<ClientSessionStorage> sessionStorageProvider;
    public final Provider<AuthRepository> authRepositoryProvider;
    public final Provider<AppConfigRepository> appConfigRepositoryProvider;
    public final Provider<BusinessApiRuntime> businessApiRuntimeProvider;
    public final Provider<MembershipManager> membershipManagerProvider;
    public final Provider<SettingsRepository> settingsRepositoryProvider;
    public final Provider<HandwritingSettingsStore> handwritingSettingsStoreProvider;
    public final Provider<SpeechController> speechControllerProvider;
    public final Provider<SkinPackageStore> skinPackageStoreProvider;
    public final Provider<ImageRenderer> resourceCacheRuntimeProvider;
    public final Provider<MemoryResourceCache> memoryResourceCacheProvider;
    public final Provider<OcrUploader> ocrUploaderProvider;
    public final Provider<PhraseRepository> phraseRepositoryProvider;
    public final Provider<AgreementRepository> agreementRepositoryProvider;
    public final Provider<StateHolder> stateHolderProvider;
    public final Provider<ImageCache> imageCacheProvider;
    public final Provider<RemoteFlowHolder> remoteFlowHolderProvider;
    public final Provider<MemberPurchaseManager> memberPurchaseManagerProvider;
    public final Provider<PhraseSyncManager> phraseSyncManagerProvider;
    public final Provider<ReplyService> replyServiceProvider;
    public final Provider<NetworkMonitor> networkMonitorProvider;
    public final Provider<AdController> adControllerProvider;
    public final Provider<StatisticsUpdater> statisticsUpdaterProvider;

    public RecomposeModifier0(Context context) {
        // The lambdas read other provider fields when they run, not when they are created, so a
        // provider can use one assigned later in the constructor, as long as no get() happens
        // before the constructor returns.
        sessionStorageProvider = DoubleCheck.provider(() -> new ClientSessionStorage(context, AppEnvConfig.environment));
        authRepositoryProvider = DoubleCheck.provider(() -> new AuthRepository(sessionStorageProvider.get()));
        appConfigRepositoryProvider = DoubleCheck.provider(() -> new AppConfigRepository(context, AppEnvConfig.environment));
        businessApiRuntimeProvider = DoubleCheck.provider(BusinessApiRuntime::new);
        membershipManagerProvider = DoubleCheck.provider(
                () -> new MembershipManager(authRepositoryProvider.get(), businessApiRuntimeProvider.get()));
        settingsRepositoryProvider = DoubleCheck.provider(() -> new SettingsRepository(context));
        handwritingSettingsStoreProvider = DoubleCheck.provider(() -> new HandwritingSettingsStore(context));
        // The profile supplier reads the settings anew on every call, so a later rate change
        // reaches speech; a rate step of 3 maps to 0.5 + 0.25 × 3 = 1.25. The settings repository
        // is built only when the supplier first runs.
        speechControllerProvider = DoubleCheck.provider(
                () -> new SpeechController(context, () -> ImeUtils.INSTANCE.speechProfileOf(settingsRepositoryProvider.get().getSettings().getValue())));
        skinPackageStoreProvider = DoubleCheck.provider(() -> new SkinPackageStore(context));
        resourceCacheRuntimeProvider = DoubleCheck.provider(ImageRenderer::new);
        memoryResourceCacheProvider = DoubleCheck.provider(() -> new MemoryResourceCache(64));
        ocrUploaderProvider = DoubleCheck.provider(OcrUploader::new);
        phraseRepositoryProvider = DoubleCheck.provider(() -> new PhraseRepository(authRepositoryProvider.get()));
        agreementRepositoryProvider = DoubleCheck.provider(
                () -> ActivityDependencies.agreementRepository(authRepositoryProvider.get(), membershipManagerProvider.get()));
        stateHolderProvider = DoubleCheck.provider(StateHolder::new);
        // The OkHttpClient is wrapped in a Kotlin lazy, so it is created only when the image cache
        // first reads it.
        imageCacheProvider = DoubleCheck.provider(() -> new ImageCache(context, LazyKt.lazy(OkHttpClient::new)));
        // imageCacheProvider.get() gives the one shared cache, but each .new Runtime() makes a
        // fresh inner Runtime bound to it, so this holder, the purchase manager, phrase sync and
        // reply service each hold their own Runtime over the same cache.
        remoteFlowHolderProvider = DoubleCheck.provider(() -> new RemoteFlowHolder(AppEnvConfig.environment,
                stateHolderProvider.get(), imageCacheProvider.get().new Runtime(), imageCacheProvider.get(),
                authRepositoryProvider.get()));
        memberPurchaseManagerProvider = DoubleCheck.provider(() -> new MemberPurchaseManager(authRepositoryProvider.get(),
                appConfigRepositoryProvider.get(), imageCacheProvider.get(), imageCacheProvider.get().new Runtime(),
                AppEnvConfig.environment, stateHolderProvider.get()));
        phraseSyncManagerProvider = DoubleCheck.provider(() -> new PhraseSyncManager(appConfigRepositoryProvider.get(),
                authRepositoryProvider.get(), AppEnvConfig.environment, stateHolderProvider.get(), imageCacheProvider.get().new Runtime(),
                imageCacheProvider.get()));
        replyServiceProvider = DoubleCheck.provider(() -> new ReplyService(AppEnvConfig.environment, stateHolderProvider.get(),
                imageCacheProvider.get().new Runtime(), imageCacheProvider.get(), authRepositoryProvider.get()));
        networkMonitorProvider = DoubleCheck.provider(() -> new NetworkMonitor(context));
        // The first get() here can build the config, settings, auth and membership repositories,
        // and through membership the business runtime, if none exists yet; session storage comes
        // in via auth.
        adControllerProvider = DoubleCheck.provider(() -> ActivityDependencies.adController(context, appConfigRepositoryProvider.get(),
                settingsRepositoryProvider.get(), authRepositoryProvider.get(), membershipManagerProvider.get()));
        statisticsUpdaterProvider = DoubleCheck.provider(() -> ActivityDependencies.statisticsUpdater(context,
                authRepositoryProvider.get(), settingsRepositoryProvider.get()));
    }
}
