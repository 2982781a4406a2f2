package com.valmetia.newime.app;

import dagger.hilt.internal.GeneratedComponentManager;
import app.config2.AppConfigRepository;
import di.ComponentManager;
import app.settings.backup.SettingsRepository;
import app.settings.backup.HandwritingSettingsStore;
import app.skin.SkinPackageStore;
import app.ui3.RecomposeModifier0;

import android.inputmethodservice.InputMethodService;

/**
 * Injection base for {@link ComposeImeService}: creates the component lazily and injects the
 * service's fields once, before {@code onCreate} runs.
 */
public abstract class Hilt_ComposeImeService extends InputMethodService implements GeneratedComponentManager<Object> {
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
            // component is the application's (RecomposeModifier0, the registry of its providers).
            ComposeImeService service = (ComposeImeService) this;
            RecomposeModifier0 registry = (RecomposeModifier0) generatedComponent();
            service.settingsRepository = (SettingsRepository) registry.settingsRepositoryProvider.get();
            service.skinPackageStore = (SkinPackageStore) registry.skinPackageStoreProvider.get();
            service.handwritingSettingsStore = (HandwritingSettingsStore) registry.handwritingSettingsStoreProvider.get();
            // The six lazy repositories (repository, manager, controller, client, store, tracker) have no
            // provider in the component, and the service no such fields.
            service.appConfigRepository = (AppConfigRepository) registry.appConfigRepositoryProvider.get();
        }
        // Injection runs before super.onCreate, so a subclass override that calls super first sees
        // every field already set.
        super.onCreate();
    }
}
