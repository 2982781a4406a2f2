/*
 * Performs Hilt field injection for one of two activities once a context becomes available. Kind 0
 * fills MainActivity's fields, and any other kind fills PhotoReadActivity's. In both cases the
 * values come from providers on the shared appComponent, reached through the activity's generated
 * component. The injected flag on the activity limits this to once per instance, so any call after
 * the first does nothing.
 */
package app.ui3;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import app.ads.AdController;
import app.config2.AppConfigRepository;
import app.config2.NetworkMonitor;
import app.config2.StateHolder;
import app.remote.AgreementRepository;
import app.remote.AuthRepository;
import app.remote.MemberPurchaseManager;
import app.remote.OcrUploader;
import app.remote.PhraseRepository;
import app.remote.RemoteFlowHolder;
import reward.MembershipManager;
import app.settings.backup.SettingsRepository;
import speech.SpeechController;

import com.valmetia.newime.app.Hilt_MainActivity;
import com.valmetia.newime.app.Hilt_PhotoReadActivity;
import com.valmetia.newime.app.MainActivity;
import com.valmetia.newime.app.PhotoReadActivity;

public final class ActivityInjector implements OnContextAvailableListener {
    public final int kind;
    public final ComponentActivity activity;

    /**
     * kind must match the activity's real type: 0 needs a Hilt_MainActivity and anything else a
     * Hilt_PhotoReadActivity, or the casts in onContextAvailable throw ClassCastException.
     */
    public ActivityInjector(ComponentActivity componentActivity, int kind) {
        this.kind = kind;
        this.activity = componentActivity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (this.kind) {
            case 0:
                Hilt_MainActivity hilt_MainActivity = (Hilt_MainActivity) this.activity;
                if (!hilt_MainActivity.injected) {
                    // The flag is set before any provider is read, so a get() that throws still
                    // prevents a second attempt on a later call.
                    hilt_MainActivity.injected = true;
                    // The component must be castable both to HiltInterface and to ViewModelModule
                    // in order to reach appComponent.
                    HiltInterface hiltInterface = (HiltInterface) hilt_MainActivity.generatedComponent();
                    MainActivity mainActivity = (MainActivity) hilt_MainActivity;
                    // Each get() asks its provider at injection time, and the object is stored
                    // directly rather than as a lazy handle.
                    RecomposeModifier0 recomposeModifier0 = ((ViewModelModule) hiltInterface).appComponent;
                    mainActivity.userSettingsRepository = (SettingsRepository) recomposeModifier0.settingsRepositoryProvider.get();
                    mainActivity.appConfigRepository = (AppConfigRepository) recomposeModifier0.appConfigRepositoryProvider.get();
                    // paywallConfigRepository receives the RemoteFlowHolder instance.
                    mainActivity.paywallConfigRepository = (RemoteFlowHolder) recomposeModifier0.remoteFlowHolderProvider.get();
                    mainActivity.speechCoordinator = (SpeechController) recomposeModifier0.speechControllerProvider.get();
                    mainActivity.agreementRepository = (AgreementRepository) recomposeModifier0.agreementRepositoryProvider.get();
                    // The memberRepository field is filled from the member purchase manager
                    // provider.
                    mainActivity.memberRepository = (MemberPurchaseManager) recomposeModifier0.memberPurchaseManagerProvider.get();
                    mainActivity.authRepository = (AuthRepository) recomposeModifier0.authRepositoryProvider.get();
                    mainActivity.membershipManager = (MembershipManager) recomposeModifier0.membershipManagerProvider.get();
                    // validatedNetworkMonitor receives the NetworkMonitor, and the next three
                    // lines fill stateHolder, adManager and statsDispatcher.
                    mainActivity.validatedNetworkMonitor = (NetworkMonitor) recomposeModifier0.networkMonitorProvider.get();
                    mainActivity.stateHolder = (StateHolder) recomposeModifier0.stateHolderProvider.get();
                    mainActivity.adManager = (AdController) recomposeModifier0.adControllerProvider.get();
                    // statsDispatcher receives a StatisticsUpdater.
                    mainActivity.statsDispatcher = (StatisticsUpdater) recomposeModifier0.statisticsUpdaterProvider.get();
                }
                break;
            default:
                Hilt_PhotoReadActivity hilt_PhotoReadActivity = (Hilt_PhotoReadActivity) this.activity;
                if (!hilt_PhotoReadActivity.injected) {
                    hilt_PhotoReadActivity.injected = true;
                    // Follows the same path as the MainActivity branch, but goes through
                    // ScreenMarker and fills only six fields.
                    ScreenMarker screenMarker = (ScreenMarker) hilt_PhotoReadActivity.generatedComponent();
                    PhotoReadActivity photoReadActivity = (PhotoReadActivity) hilt_PhotoReadActivity;
                    RecomposeModifier0 recomposeModifier02 = ((ViewModelModule) screenMarker).appComponent;
                    photoReadActivity.userSettingsRepository = (SettingsRepository) recomposeModifier02.settingsRepositoryProvider.get();
                    // dataStore receives the AppConfigRepository, and aiTrialRepository further
                    // down receives the PhraseRepository.
                    photoReadActivity.dataStore = (AppConfigRepository) recomposeModifier02.appConfigRepositoryProvider.get();
                    photoReadActivity.speechCoordinator = (SpeechController) recomposeModifier02.speechControllerProvider.get();
                    photoReadActivity.ocrUploader = (OcrUploader) recomposeModifier02.ocrUploaderProvider.get();
                    photoReadActivity.authRepository = (AuthRepository) recomposeModifier02.authRepositoryProvider.get();
                    photoReadActivity.aiTrialRepository = (PhraseRepository) recomposeModifier02.phraseRepositoryProvider.get();
                }
                break;
        }
    }
}
