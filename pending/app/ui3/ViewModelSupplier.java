/*
 * Builds screen view models on request. get() switches on the index fixed at construction and
 * makes a new view model on every call, taking each dependency from the ComponentRegistry's
 * providers at that moment. ViewModelHolder creates one supplier for each index from 0 to 6, so
 * the index alone decides which view model comes back, and any other index throws AssertionError.
 * Only the mine-page case reads anything from the holder.
 */
package app.ui3;

import android.content.Context;

import app.config2.AppConfigRepository;
import app.remote.AgreementRepository;
import app.remote.AuthRepository;
import app.remote.MemberPurchaseManager;
import app.remote.PhraseSyncManager;
import app.remote.RemoteFlowHolder;
import app.settings.backup.HandwritingSettingsStore;
import app.settings.backup.SettingsRepository;
import app.skin.SkinInstaller;
import app.skin.SkinPackageStore;
import app.skin.download.ImeServiceBridge;

import com.valmetia.newime.feature.home.HomeViewModel;
import com.valmetia.newime.feature.member.MemberViewModel;
import com.valmetia.newime.feature.mine.MinePageViewModel;
import com.valmetia.newime.feature.mine.MineViewModel;
import com.valmetia.newime.feature.mine.PersonalProfileViewModel;
import com.valmetia.newime.feature.settings.SettingsViewModel;
import com.valmetia.newime.feature.tutorial.TutorialViewModel;

import reward.MembershipManager;

public final class ViewModelSupplier implements a3.c_2 {

    /**
     * Source of every dependency. Its providers are read on each get(), not when the supplier is
     * created.
     */
    public final ComponentRegistry container;
    /**
     * Read only for its SavedStateHandle, which index 2 passes to MinePageViewModel.
     */
    public final ViewModelHolder holder;
    /**
     * Set by ViewModelHolder: 0 home, 1 member, 2 mine page, 3 mine, 4 personal profile, 5
     * settings, 6 tutorial.
     */
    public final int index;

    public ViewModelSupplier(ComponentRegistry container, ViewModelHolder holder, int i) {
        this.container = container;
        this.holder = holder;
        this.index = i;
    }

    /**
     * Takes the application context from the registry's context module and passes it to D3.u_2.f
     * before returning it. The home and member view models use it.
     */
    private static Context appContext(ComponentRegistry componentRegistry) {
        Context context = componentRegistry.applicationContextModule.context;
        D3.u_2.f(context);
        return context;
    }

    @Override
    public final Object get() {
        ComponentRegistry componentRegistry = this.container;
        int i = this.index;
        switch (i) {
            case 0:
                // Home gets a new ImeServiceBridge on every call instead of one from the registry.
                return new HomeViewModel((RemoteFlowHolder) componentRegistry.remoteFlowHolderProvider.get(), (PhraseSyncManager) componentRegistry.phraseSyncManagerProvider.get(), (AppConfigRepository) componentRegistry.appConfigRepositoryProvider.get(), (SettingsRepository) componentRegistry.settingsRepositoryProvider.get(), (AuthRepository) componentRegistry.authRepositoryProvider.get(), new ImeServiceBridge(), (SkinInstaller) componentRegistry.skinInstallerProvider.get(), (SkinPackageStore) componentRegistry.skinPackageStoreProvider.get(), appContext(componentRegistry));
            case 1:
                return new MemberViewModel((AppConfigRepository) componentRegistry.appConfigRepositoryProvider.get(), (MemberPurchaseManager) componentRegistry.memberPurchaseManagerProvider.get(), (AuthRepository) componentRegistry.authRepositoryProvider.get(), (AgreementRepository) componentRegistry.agreementRepositoryProvider.get(), appContext(componentRegistry));
            case 2:
                return new MinePageViewModel((AppConfigRepository) componentRegistry.appConfigRepositoryProvider.get(), (AuthRepository) componentRegistry.authRepositoryProvider.get(), (AgreementRepository) componentRegistry.agreementRepositoryProvider.get(), (MembershipManager) componentRegistry.membershipManagerProvider.get(), this.holder.savedState);
            case 3:
                // Uses the same repositories as index 2 but no saved state.
                return new MineViewModel((AppConfigRepository) componentRegistry.appConfigRepositoryProvider.get(), (AuthRepository) componentRegistry.authRepositoryProvider.get(), (AgreementRepository) componentRegistry.agreementRepositoryProvider.get(), (MembershipManager) componentRegistry.membershipManagerProvider.get());
            case 4:
                return new PersonalProfileViewModel((AuthRepository) componentRegistry.authRepositoryProvider.get(), (MembershipManager) componentRegistry.membershipManagerProvider.get());
            case 5:
                return new SettingsViewModel((SettingsRepository) componentRegistry.settingsRepositoryProvider.get(), (AppConfigRepository) componentRegistry.appConfigRepositoryProvider.get(), (HandwritingSettingsStore) componentRegistry.handwritingSettingsStoreProvider.get());
            case 6:
                return new TutorialViewModel((RemoteFlowHolder) componentRegistry.remoteFlowHolderProvider.get());
            default:
                // Reached only when the constructor was given an index outside 0 to 6; the index
                // becomes the error's detail message.
                throw new AssertionError(i);
        }
    }
}
