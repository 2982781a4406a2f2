package app.ui3;

import android.content.Context;

import app.config2.BusinessApiRuntime;
import app.remote.AuthRepository;
import app.remote.ClientSessionStorage;
import app.remote.OcrUploader;
import app.remote.PhraseRepository;
import app.settings.backup.SettingsRepository;
import app.skin.SkinPackageStore;
import cache.ImageRenderer;
import cache.MemoryResourceCache;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import app.config2.AppConfigRepository;
import reward.MembershipManager;
import speech.SpeechController;

/**
 * The application component: one provider per app-wide dependency, each creating its instance on
 * the first get() and reusing it after.
 */
public final class RecomposeModifier0 implements ApplicationInjector {
    public final Provider<ClientSessionStorage> sessionStorageProvider;
    public final Provider<AuthRepository> authRepositoryProvider;
    public final Provider<AppConfigRepository> appConfigRepositoryProvider;
    public final Provider<BusinessApiRuntime> businessApiRuntimeProvider;
    public final Provider<MembershipManager> membershipManagerProvider;
    public final Provider<SettingsRepository> settingsRepositoryProvider;
    public final Provider<SpeechController> speechControllerProvider;
    public final Provider<SkinPackageStore> skinPackageStoreProvider;
    public final Provider<ImageRenderer> resourceCacheRuntimeProvider;
    public final Provider<MemoryResourceCache> memoryResourceCacheProvider;
    public final Provider<OcrUploader> ocrUploaderProvider;
    public final Provider<PhraseRepository> phraseRepositoryProvider;

    public RecomposeModifier0(Context context) {
        sessionStorageProvider = DoubleCheck.provider(() -> new ClientSessionStorage(context, AppEnvConfig.environment));
        authRepositoryProvider = DoubleCheck.provider(() -> new AuthRepository(sessionStorageProvider.get()));
        appConfigRepositoryProvider = DoubleCheck.provider(() -> new AppConfigRepository(context, AppEnvConfig.environment));
        businessApiRuntimeProvider = DoubleCheck.provider(BusinessApiRuntime::new);
        membershipManagerProvider = DoubleCheck.provider(
                () -> new MembershipManager(authRepositoryProvider.get(), businessApiRuntimeProvider.get()));
        settingsRepositoryProvider = DoubleCheck.provider(() -> new SettingsRepository(context));
        speechControllerProvider = DoubleCheck.provider(() -> new SpeechController(context, null));
        skinPackageStoreProvider = DoubleCheck.provider(() -> new SkinPackageStore(context));
        resourceCacheRuntimeProvider = DoubleCheck.provider(ImageRenderer::new);
        memoryResourceCacheProvider = DoubleCheck.provider(() -> new MemoryResourceCache(64));
        ocrUploaderProvider = DoubleCheck.provider(OcrUploader::new);
        phraseRepositoryProvider = DoubleCheck.provider(() -> new PhraseRepository(authRepositoryProvider.get()));
    }
}
