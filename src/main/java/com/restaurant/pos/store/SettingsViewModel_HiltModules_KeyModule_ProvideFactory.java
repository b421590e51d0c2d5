/*
 * Acts as a Dagger Factory for the Boolean that SettingsViewModel_HiltModules.KeyModule.provide
 * returns. Both get and the static provide delegate to that call each time. create always returns
 * the one shared instance.
 */
package com.restaurant.pos.store;

import dagger.internal.Factory;

public final class SettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created on the first call to create(). The factory has no state, so every caller
   * can share the one object.
   */
  private static final class InstanceHolder {
    private static final SettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
