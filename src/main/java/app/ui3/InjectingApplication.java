/*
 * A base Application that owns the Hilt application component, built through
 * ApplicationComponentManager from a RecomposeModifier0 bound to this application. In onCreate, it
 * injects the concrete application's fields before calling super. Some fields receive the provided
 * object immediately. Others receive a DoubleCheck.lazy handle that asks its provider only on the
 * first get and then keeps that value.
 */
package app.ui3;

import android.app.Application;

import com.valmetia.newime.app.ValmetiaNewApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.internal.DoubleCheck;

public abstract class InjectingApplication extends Application implements GeneratedComponentManager<Object> {
    public boolean injected = false;
    /**
     * ApplicationComponentManager creates the component on its first request and returns that same
     * component afterwards.
     */
    public final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(() -> new RecomposeModifier0(this));

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        // Inject the application's dependencies once, before the regular start-up runs
        if (!injected) {
            // Setting the flag first keeps a second onCreate call from injecting again.
            injected = true;
            ApplicationInjector injector = (ApplicationInjector) componentManager.generatedComponent();
            // The cast requires the running instance to be the app's concrete application class;
            // otherwise it throws ClassCastException.
            ValmetiaNewApplication application = (ValmetiaNewApplication) this;
            RecomposeModifier0 component = (RecomposeModifier0) injector;
            // Five fields get lazy handles (auth, membership, speech, memory cache and agreement),
            // while the other five objects are created here during onCreate.
            application.accountRepositoryProvider = DoubleCheck.lazy(component.authRepositoryProvider);
            application.appContentRepository = component.appConfigRepositoryProvider.get();
            application.businessApiRuntime = component.businessApiRuntimeProvider.get();
            application.membershipRepositoryProvider = DoubleCheck.lazy(component.membershipManagerProvider);
            application.userSettingsRepository = component.settingsRepositoryProvider.get();
            application.speechEngineProvider = DoubleCheck.lazy(component.speechControllerProvider);
            application.skinPackageStore = component.skinPackageStoreProvider.get();
            application.resourceCacheRuntime = component.resourceCacheRuntimeProvider.get();
            application.memoryResourceCacheProvider = DoubleCheck.lazy(component.memoryResourceCacheProvider);
            application.subscriptionRepositoryProvider = DoubleCheck.lazy(component.agreementRepositoryProvider);
        }
        // super.onCreate runs after injection, so the fields are already set for any code it
        // reaches.
        super.onCreate();
    }
}
