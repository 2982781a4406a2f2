/*
 * Injecting base for MainActivity: it lazily builds one activity component and routes default
 * view-model factories through a wrapper. In onCreate it takes an ExtrasHolder from an
 * ExtrasViewModel and stores this activity's default view-model creation extras there when the
 * holder has none. onDestroy empties the holder again, so the next instance that reaches onCreate
 * records its own extras.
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

/** Injection base for MainActivity: holds the activity component and the retained view-model creation extras. */
public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
  /**
   * Written once under componentLock; volatile so the unlocked null check in
   * generatedComponentManager sees a fully built instance created on another thread.
   */
  public volatile ActivityComponents generatedComponentManager;

  public final Object componentLock = new Object();

  /**
   * Set in onCreate and read in onDestroy; stays null if onCreate never got that far, which
   * onDestroy checks before clearing.
   */
  public ExtrasHolder extrasHolder;

  public boolean injected = false;

  public Hilt_MainActivity() {
    // Registered in the constructor so the listener exists before ComponentActivity reports that
    // the context is available during onCreate.
    addOnContextAvailableListener(new ActivityInjector(this, 0));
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
    // Double-checked locking: the lock is taken only while the component is absent, and the second
    // check stops two threads from each building one.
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
        // The superclass runs first, so the component is only requested once the activity is
        // created.
        super.onCreate(savedInstanceState);
        ActivityHolder activityHolder = generatedComponentManager().activityHolder;
        ExtrasHolder holder =
            new ViewModelProvider(activityHolder.activity,
                new ComponentViewModelFactory(activityHolder.context))
                .get(ExtrasViewModel.class).holder;
        extrasHolder = holder;
        // Extras are stored only while the holder is empty, and the fromComponentActivity check
        // runs only then: an empty holder with that flag false throws IllegalStateException.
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
