/*
 * Registers WaitingViewModel with Hilt's view model maps under the same lazy class key:
 * BindsModule maps that key to the injected instance, and KeyModule adds the key to the key set
 * with the value true.
 */
package com.restaurant.pos.waiting;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WaitingViewModel_HiltModules {
  private WaitingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binding the concrete type as ViewModel lets the map store it under its class key without a
     * separate provides method.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WaitingViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WaitingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WaitingViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
