/*
 * Registers TablesViewModel for Hilt's view model lookup through two map contributions under the
 * same lazy class key: BindsModule maps the key to the view model itself, and KeyModule maps it to
 * true in the key set map.
 */
package com.restaurant.pos.tables;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TablesViewModel_HiltModules {
  private TablesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TablesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TablesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TablesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
