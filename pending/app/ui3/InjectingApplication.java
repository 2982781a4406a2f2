package app.ui3;

import android.app.Application;

import app.config2.AppConfigRepository;
import app.config2.StateHolder;
import app.hilt.ApplicationComponentSupplier;
import app.services.AppService;
import app.settings.backup.SettingsRepository;
import app.storage.AppStore;

import com.valmetia.newime.app.ValmetiaNewApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.internal.DoubleCheck;

/**
 * Base application that injects dependencies from the Hilt application component the first time
 * onCreate runs.
 */
public abstract class InjectingApplication extends Application implements GeneratedComponentManager {
    public boolean injected = false;
    public final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ApplicationComponentSupplier(this));

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // Inject the application's dependencies once, before the regular start-up runs
        if (!injected) {
            // The flag is set before injection starts, so any later onCreate call skips this
            // block.
            injected = true;
            ApplicationInjector injector = (ApplicationInjector) componentManager.generatedComponent();
            ValmetiaNewApplication application = (ValmetiaNewApplication) this;
            RecomposeModifier0 component = (RecomposeModifier0) injector;
            // DoubleCheck.lazy wraps the provider so the repository is created only on first get()
            // and is then reused. Fields assigned with get() are created right away.
            application.authRepository = DoubleCheck.lazy(component.authRepositoryProvider);
            application.appConfigRepository = (AppConfigRepository) component.appConfigRepositoryProvider.get();
            application.stateHolder = (StateHolder) component.stateHolderProvider.get();
            application.agreementRepository = DoubleCheck.lazy(component.agreementRepositoryProvider);
            application.settingsRepository = (SettingsRepository) component.settingsRepositoryProvider.get();
            application.speechController = DoubleCheck.lazy(component.speechControllerProvider);
            application.appService = (AppService) component.appServiceProvider.get();
            application.appStore = (AppStore) component.appStoreProvider.get();
            application.auxiliaryService = DoubleCheck.lazy(component.auxiliaryServiceProvider);
            application.remoteFlowHolder = DoubleCheck.lazy(component.remoteFlowHolderProvider);
            application.secondaryService = DoubleCheck.lazy(component.secondaryServiceProvider);
            application.tertiaryService = DoubleCheck.lazy(component.tertiaryServiceProvider);
            application.memberPurchaseManager = DoubleCheck.lazy(component.memberPurchaseManagerProvider);
            application.networkMonitor = DoubleCheck.lazy(component.networkMonitorProvider);
        }
        // super.onCreate runs only after the fields are set, so start-up code can already use
        // them.
        super.onCreate();
    }
}
