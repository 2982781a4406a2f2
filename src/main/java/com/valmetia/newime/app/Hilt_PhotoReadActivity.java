/*
 * Injecting base for PhotoReadActivity: it lazily creates a single activity component and wraps
 * the default view-model factory. During onCreate it fetches an ExtrasHolder through an
 * ExtrasViewModel and, if the holder is empty, saves the activity's default view-model creation
 * extras into it. onDestroy sets the extras back to null, so the next instance that runs onCreate
 * stores fresh extras.
 */
package com.valmetia.newime.app;

import dagger.hilt.internal.GeneratedComponentManager;
import di.ActivityComponents;
import di.ActivityHolder;
import di.ComponentViewModelFactory;
import di.ExtrasHolder;
import di.ExtrasViewModel;
import viewmodels.ViewModelFactories;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.ui3.ActivityInjector;

/** Injection base for PhotoReadActivity: holds the activity component and the retained view-model creation extras. */
public abstract class Hilt_PhotoReadActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
  /**
   * Assigned once while holding componentLock; volatile so a thread doing the unlocked null check
   * sees the finished instance.
   */
  public volatile ActivityComponents generatedComponentManager;

  public final Object componentLock = new Object();

  /**
   * Assigned in onCreate and read in onDestroy; remains null if onCreate stopped before assigning
   * it, which onDestroy guards against.
   */
  public ExtrasHolder extrasHolder;

  public boolean injected = false;

  public Hilt_PhotoReadActivity() {
    // Added in the constructor so the listener is present before ComponentActivity signals context
    // availability in onCreate.
    addOnContextAvailableListener(new ActivityInjector(this, 1));
  }

  @Override
    public final Object generatedComponent() {
        return generatedComponentManager().generatedComponent();
    }

  @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.wrap(this, super.getDefaultViewModelProviderFactory());
    }

  public final ActivityComponents generatedComponentManager() {
    // Double-checked locking: the lock is entered only while no component exists, and the inner
    // check keeps concurrent callers from building two.
    if (generatedComponentManager == null) {
      synchronized (componentLock) {
        if (generatedComponentManager == null) {
          generatedComponentManager = new ActivityComponents(this);
        }
      }
    }
    return generatedComponentManager;
  }

  @Override
  public void onCreate(
      Bundle savedInstanceState) {
        // The superclass runs first, so the component is requested only after the activity has
        // been created.
        super.onCreate(savedInstanceState);
        ActivityHolder activityHolder = generatedComponentManager().activityHolder;
        ExtrasHolder holder =
            new ViewModelProvider(activityHolder.activity,
                new ComponentViewModelFactory(activityHolder.context))
                .get(ExtrasViewModel.class).holder;
        extrasHolder = holder;
        // Only an empty holder receives extras, and only then is fromComponentActivity checked; if
        // that flag is false an IllegalStateException is thrown.
        if (holder.extras == null) {
          CreationExtras extras = getDefaultViewModelCreationExtras();
          if (!holder.fromComponentActivity) {
            throw new IllegalStateException("setExtras should only be called for an Activity that extends ComponentActivity");
          }
          holder.extras = extras;
        }
    }

  @Override
  public void onDestroy() {
        super.onDestroy();
        ExtrasHolder holder = extrasHolder;
        if (holder != null) {
          holder.extras = null;
        }
    }
}
