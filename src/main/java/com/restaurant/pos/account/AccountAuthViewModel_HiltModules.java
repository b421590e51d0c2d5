/*
 * Registers AccountAuthViewModel with Hilt in two halves under the same class key. KeyModule puts
 * true into the key-set map, marking the class as a Hilt view model, and BindsModule puts the
 * instance itself into the ViewModel map.
 */
package com.restaurant.pos.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountAuthViewModel_HiltModules {
  private AccountAuthViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(AccountAuthViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
        return true;
    }
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(AccountAuthViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AccountAuthViewModel vm);
  }
}
