/*
 * Contributes MenuManageViewModel to Hilt's view model maps. KeyModule enters its lazy class key
 * into the key set with a true value. BindsModule maps the same key to MenuManageViewModel as a
 * ViewModel, so a lookup by that key finds it.
 */
package com.restaurant.pos.menu;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MenuManageViewModel_HiltModules {
  private MenuManageViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MenuManageViewModel.class)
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
    @LazyClassKey(MenuManageViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MenuManageViewModel vm);
  }
}
