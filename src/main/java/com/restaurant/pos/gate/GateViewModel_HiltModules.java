/*
 * Registers GateViewModel with Hilt's view model maps through two modules sharing one lazy class
 * key. KeyModule adds the key to the key set, and BindsModule maps that key to the view model as a
 * ViewModel.
 */
package com.restaurant.pos.gate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GateViewModel_HiltModules {
  private GateViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GateViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GateViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GateViewModel vm);
  }
}
