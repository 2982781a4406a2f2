package com.valmetia.newime.app;

import components.GeneratedComponentProvider;
import app.config2.AppConfigRepository;
import di.ComponentManager;
import lazy.ProviderLazy;
import app.settings.backup.HandwritingSettingsStore;
import app.settings.backup.SettingsRepository;
import app.skin.SkinPackageStore;
import app.ui3.ComponentAdapter;
import app.ui3.ComponentRegistry;
import ui.ImeComponent;

import android.inputmethodservice.InputMethodService;

/**
 * Injection base for {@link ComposeImeService}: creates the component lazily and injects the
 * service's fields once, before {@code onCreate} runs.
 */
public abstract class Hilt_ComposeImeService extends InputMethodService implements GeneratedComponentProvider {
  /**
   * Volatile so the double-checked creation in generatedComponent hands other threads a fully
   * built manager.
   */
  public volatile ComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Guards onCreate so the service's fields are filled at most once per instance.
   */
  public boolean injected = false;

  @Override
    public final Object generatedComponent() {
        // The outer check skips locking once the manager exists. The inner check stops two threads
        // that both saw null from each building one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        if (!injected) {
            injected = true;
            // These casts throw ClassCastException unless this base is a ComposeImeService and the
            // component is an ImeComponent backed by a ComponentAdapter.
            ImeComponent component = (ImeComponent) generatedComponent();
            ComposeImeService service = (ComposeImeService) this;
            ComponentRegistry registry = ((ComponentAdapter) component).registry;
            service.settingsRepository = (SettingsRepository) registry.settingsRepositoryProvider.get();
            service.handwritingSettingsStore = (HandwritingSettingsStore) registry.handwritingSettingsStoreProvider.get();
            service.skinPackageStore = (SkinPackageStore) registry.skinPackageStoreProvider.get();
            // Unlike the fields above, these keep a wrapper over the provider rather than a value
            // fetched from it here.
            service.lazyRepository = ProviderLazy.of(registry.repositoryProvider);
            service.lazyManager = ProviderLazy.of(registry.managerProvider);
            service.appConfigRepository = (AppConfigRepository) registry.appConfigRepositoryProvider.get();
            service.lazyController = ProviderLazy.of(registry.controllerProvider);
            service.lazyClient = ProviderLazy.of(registry.clientProvider);
            service.lazyStore = ProviderLazy.of(registry.storeProvider);
            service.lazyTracker = ProviderLazy.of(registry.trackerProvider);
        }
        // Injection runs before super.onCreate, so a subclass override that calls super first sees
        // every field already set.
        super.onCreate();
    }
}
